/*
 * Builds a single-entity HQL query and its positional parameter list, and returns both in a Page
 * so they can be bound by index later.
 */
package torvarex.util;

import torvarex.vo.Page;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class HibernateUtils {

    /**
     * 构造较合理的单表查询语句
     *
     * @param cls 通过此cls构造
     * @param o   对象数据
     */
    public static Page buildQuerybyObject(Class cls, JSONObject o, String[] unique, String[] select)
            throws IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException,
            NoSuchMethodException {
        Page page = new Page();
        List list = new ArrayList();
        StringBuilder sb = new StringBuilder();
        // select must be non-null; when it is empty, the HQL starts with " from" and selects whole
        // entities.
        if (select.length > 0) {
            sb.append("select ");
        }
        for (String sel : select) {
            sb.append(sel).append(",");
        }
        if (select.length > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        // "where 1=1" lets every condition start with " and". Example: select {id,name}, unique
        // {code} and class Item give "select id,name from Item where 1=1 and code= ?".
        sb.append(" from ").append(cls.getSimpleName()).append(" where 1=1");
        if (unique != null) {
            for (String col : unique) {
                sb.append(" and ").append(col).append("= ?");
                // Values join the list in the same order as the ? markers; a dotted col is looked
                // up through nested objects in o.
                list.add(JsonUtils.getJSONObjectValue(o, col));
            }
        }
        page.setHql(sb.toString());
        // Prints the HQL to standard output on each call.
        System.out.println(sb.toString());
        page.setQueryList(list);

        return page;
    }

}
