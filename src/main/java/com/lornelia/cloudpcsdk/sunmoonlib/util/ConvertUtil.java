package com.lornelia.cloudpcsdk.sunmoonlib.util;

import java.util.List;

/**
 * 数据转换工具类
 */
public class ConvertUtil {
    /**
     * 将字符串转换为int，如果转换失败返回默认值
     *
     * @param value        将转换的字符串
     * @param defaultValue 当字符串转换失败时返回的值
     * @return 如果字符串转换失败则返回defaultValue
     */
    public static int parseIntOr(String value, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException nex) {
            // 转换失败时保留默认值
        }
        return result;
    }

    /**
     * <p>Unchecked cast of a list to a list of the requested element type, e.g.:<br/>
     * List<Animal> wAnimals = ConvertUtil.<Animal>castList(animals);
     */
    public static <T> List<T> castList(List<?> source) {
        return (List<T>) source;
    }
}
