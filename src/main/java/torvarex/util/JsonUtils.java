/*
 * Builds and reads nested JSONObjects addressed by dotted paths such as "a.b.c". arr2Json turns
 * path arrays into objects through the private recursive arr2json helpers, either with one shared
 * value or with a parallel value array. getJSONObject and getJSONObjectValue walk a path one
 * segment at a time, and getKeys flattens an object back into dotted leaf paths.
 * setDataFormat2JAVA changes json-lib's global morpher registry so that later bean conversions
 * parse date strings.
 */
package torvarex.util;

import java.util.Arrays;

import model.Postage;

import net.sf.ezmorph.object.DateMorpher;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.JSONUtils;

public class JsonUtils {

    /**
     * Demonstration: registers the date morphers, builds a flat object from parallel key and value
     * arrays, and converts it to a Postage bean, discarding the result.
     */
    public static void main(String[] args) {
        setDataFormat2JAVA();
        String[] arr = {"storeId", "postTime", "postNum", "postWeight", "postage", "insurance", "packingfee", "aimplace", "placeDescription", "emsCode", "remark"};
        String[] val = {"1", "", "3", "4", "5", "6", "7", "8", "9", "0", "-"};
        JsonConfig config = new JsonConfig();
        config.setHandleJettisonEmptyElement(true);
        config.setRootClass(Postage.class);
        JSONObject obj = arr2Json(arr, val);
        JSONObject.toBean(obj, config);

        System.out.println();
    }

    /**
     * @param jsonarr json格式数组
     * @return 构建json
     */
    public static JSONObject arr2Json(String[] jsonarr, String defaultValue) {
        // Every path in jsonarr gets defaultValue as its leaf.
        JSONObject jo = new JSONObject();
        arr2json(jo, defaultValue, jsonarr);
        return jo;
    }

    public static JSONObject arr2Json(String[] jsonarr, String[] values) {
        JSONObject jo = new JSONObject();
        // 数组判空
        if (jsonarr == null || values == null) {
            return jo;
        }
        // values is read by the same index as jsonarr, so it must be at least as long.
        arr2json(jo, jsonarr, values);

        return jo;
    }

    /**
     * @param json JSONObject
     * @param col  Attritube.obj4.obj3.obj 这样的属性
     * @return 根据obj4.obj3.obj findObj
     */
    public static JSONObject getJSONObject(JSONObject json, String col) {
        if (json == null || json.isNullObject()) {
            return null;
        }
        // Example: "a.b" reads json.a, then recurses with "b" on it to return a.b as a JSONObject.
        int index = col.indexOf('.');
        if (index == -1)
            return json.getJSONObject(col);
        String key = col.substring(0, index);
        String v = col.substring(index + 1);
        // A missing or null segment yields a null JSONObject, which the next call turns into a
        // null return.
        return getJSONObject(json.getJSONObject(key), v);
    }

    public static Object getJSONObjectValue(JSONObject json, String col) {
        if (json == null || json.isNullObject()) {
            return null;
        }
        int index = col.indexOf('.');
        if (index == -1)
            return json.get(col);
        String key = col.substring(0, index);
        String v = col.substring(index + 1);
        // Same descent as getJSONObject, but the last segment returns whatever value is stored
        // there, not only objects.
        return getJSONObjectValue(json.getJSONObject(key), v);
    }

    public static void removeJSONObject(JSONObject json, String col) {
        // Only dotted paths are removed: "a.b" removes key b from object a, while a plain key
        // leaves json unchanged. The parent path must resolve to an existing object.
        if (col.indexOf('.') > -1) {
            JSONObject j = getJSONObject(json, col.substring(0, col.lastIndexOf('.')));

            Object o = j.remove(col.substring(col.lastIndexOf('.') + 1));
            // The removed value is printed to standard output.
            System.out.println(o);
        }
    }

    /**
     * 获得JSONObject节点下 所有非JSONObejct的key组成的数组
     *
     * @param json 待搜索的json
     * @param col  指定的下级节点
     * @return 非子级JSONObejct的节点数组
     */
    public static String[] getKeysNoCacade(JSONObject json, String col) {
        // col must resolve to an existing object; only its direct keys are examined, and nested
        // objects are skipped rather than entered.
        JSONObject obj = getJSONObject(json, col);
        String[] str = new String[0];
        for (Object key : obj.keySet()) {
            Object o = obj.get(key);
            if (!(o instanceof JSONObject)) {
                // The array grows by one slot per matching key, keeping keySet order.
                str = Arrays.copyOf(str, str.length + 1);
                str[str.length - 1] = String.valueOf(key);
            }
        }
        return str;

    }

    /**
     * 获得JSONObject节点及其子节点中所有非JSONobject的key组成的数组
     *
     * @param json
     * @param col  指定的节点 用.来分隔
     * @return 其下所有非JSONobject的节点key组成的数组
     */
    public static String[] getKeys(JSONObject json, String col, String pre) {
        JSONObject obj = getJSONObject(json, col);
        String[] str = new String[0];
        // Example with pre "": {"a":1,"b":{"c":2}} gives ["a","b.c"]; each nested object is
        // searched under its own key, with the prefix extended by that key and a dot.
        for (Object key : obj.keySet()) {
            Object o = obj.get(key);
            if (o instanceof JSONObject) {
                String cpre = "";
                if (pre != null && !"".equals(pre)) {
                    cpre = pre + key + ".";
                } else {
                    cpre = key + ".";
                }
                // The recursion looks the key up in obj, so paths stay relative to the current
                // level while cpre carries the full prefix.
                String[] chlkey = getKeys(obj, String.valueOf(key), cpre);
                if (chlkey.length > 0) {
                    str = Arrays.copyOf(str, str.length + chlkey.length);
                    for (int i = 0; i < chlkey.length; i++) {
                        str[str.length - chlkey.length + i] = chlkey[i];
                    }
                }
            } else {
                // 不是子节点,加进去
                str = Arrays.copyOf(str, str.length + 1);
                // Leaf keys get the accumulated prefix, e.g. "b." plus "c" gives "b.c".
                str[str.length - 1] = pre + String.valueOf(key);
            }
        }
        return str;

    }

    /**
     * 递归解析json格式 通过string数组 value构建 ,只有rear能够有值,其他都是JSONObject
     *
     * @param jo
     * @param defaultValue
     * @param jsonarr
     */
    private static void arr2json(JSONObject jo, String defaultValue, String... jsonarr) {
        // Example: paths "a.b" and "a.c" with default "x" give {"a":{"b":"x","c":"x"}}, because
        // the second path reuses the a object the first one stored.
        for (int i = 0; i < jsonarr.length; i++) {
            String value = jsonarr[i];
            int index = value.indexOf('.');
            if (index != -1) {
                String key = value.substring(0, index);
                String v = value.substring(index + 1);
                JSONObject sub = jo.getJSONObject(key);
                // A null JSONObject marks an absent or null key; it is replaced by a new object so
                // the path can be built.
                if (sub.isNullObject()) {
                    sub = new JSONObject();
                }
                arr2json(sub, defaultValue, v);
                // The sub-object is put back after the recursion, so jo holds it together with the
                // new leaf.
                jo.put(key, sub);
            } else {
                // A plain segment is the leaf, and an existing key with that name is overwritten.
                jo.put(value, defaultValue);
            }
        }
    }

    /**
     * 递归解析json格式 通过string数组 key构建json ， 只有rear能够有值,其他都是JSONObject
     */
    private static void arr2json(JSONObject jo, String[] jsonarr, String[] values) {
        for (int i = 0; i < jsonarr.length; i++) {
            String value = jsonarr[i];
            int index = value.indexOf('.');
            if (index != -1) {
                String key = value.substring(0, index);
                String v = value.substring(index + 1);
                JSONObject sub = jo.getJSONObject(key);
                if (sub.isNullObject()) {
                    sub = new JSONObject();
                }
                // The recursion gets one remaining path and its own value, pairing that path with
                // values[i].
                arr2json(sub, new String[]{v}, new String[]{values[i]});
                jo.put(key, sub);
            } else {
                jo.put(value, values[i]);
            }
        }
    }

    /**
     * 设置JAVA接收日期的类型
     */
    public static void setDataFormat2JAVA() {
        // 设置JAVA接收日期的类型
        JSONUtils.getMorpherRegistry().registerMorpher(
                new DateMorpher(new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd", "yyyy/MM/dd HH:mm:ss"}));
    }
}
