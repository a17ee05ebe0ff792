/*
 * Upper-cases the first character, so "abc" gives "Abc"; an empty or null string throws.
 */
package torvarex.util;

public class StringUtils {

    /**
     * @param iString 首字母大写
     */
    public static String upperCaseFirstChar(String iString) {
        return iString.substring(0, 1).toUpperCase() + iString.substring(1);
    }
}
