/*
 * Checks how JsonUtils handles dotted property paths. It covers building nested JSONObjects from
 * parallel name and value arrays or from one shared value, reading a value or sub-object by path,
 * and listing the keys under a path.
 */
package torvarex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import net.sf.json.JSONObject;

import org.junit.Test;

public class JsonUtilsTest {

    @Test
    public void buildsNestedObjectsFromDottedPaths() {
        JSONObject filled = JsonUtils.arr2Json(new String[]{"code", "store.name", "store.city"}, new String[]{"P1", "S1", "C1"});
        assertEquals(JSONObject.fromObject("{\"code\":\"P1\",\"store\":{\"name\":\"S1\",\"city\":\"C1\"}}"), filled);
        // The single-value overload puts the same string at every path, creating owner inside
        // store.
        assertEquals(JSONObject.fromObject("{\"code\":\"-\",\"store\":{\"owner\":{\"name\":\"-\"}}}"),
                JsonUtils.arr2Json(new String[]{"code", "store.owner.name"}, "-"));
    }

    @Test
    public void readsByDottedPath() {
        JSONObject json = JSONObject.fromObject("{\"code\":\"P1\",\"store\":{\"name\":\"S1\",\"owner\":{\"name\":\"O1\"}}}");
        assertEquals("O1", JsonUtils.getJSONObjectValue(json, "store.owner.name"));
        assertEquals("S1", JsonUtils.getJSONObject(json, "store").get("name"));
        // getKeys flattens the keys under store into dotted paths such as owner.name, while
        // getKeysNoCacade leaves out the nested owner.
        assertArrayEquals(new String[]{"name", "owner.name"}, JsonUtils.getKeys(json, "store", ""));
        assertArrayEquals(new String[]{"name"}, JsonUtils.getKeysNoCacade(json, "store"));
    }

    @Test
    public void mainConvertsARowIntoPostage() {
        // Passes as long as main runs without throwing; nothing it prints is checked.
        JsonUtils.main(new String[0]);
    }
}
