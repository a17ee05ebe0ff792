/*
 * Returns the name of a class's first declared field by cutting Field.toString() after its last
 * dot, e.g. "private java.lang.Long x.Item.id" gives "id".
 */
package torvarex.util;

import java.lang.reflect.Field;

public class BeanUtils {

    /**
     * 获取主键字段名
     *
     * @param clazz
     * @return 第一个声明字段的名称
     */
    public static String getBeanIdName(Class<?> clazz) {

        // 取第一个声明的字段作为主键
        Field[] field = clazz.getDeclaredFields();
        // A class with no declared fields throws ArrayIndexOutOfBoundsException here.
        return field[0].toString().substring(field[0].toString().lastIndexOf(".") + 1, field[0].toString().length());
    }
}
