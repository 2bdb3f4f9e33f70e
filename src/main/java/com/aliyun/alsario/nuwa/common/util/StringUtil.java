/*
 * Joins a list with a separator and repeats a string a given number of times.
 */
package com.aliyun.alsario.nuwa.common.util;

import java.util.List;

public class StringUtil {
    /**
     * A null or empty list gives ""; e.g. ["a","b"] with "," builds "a,b," and the trim yields
     * "a,b".
     */
    public static String join(List<String> array, String split){
        if(null == array || array.isEmpty()){
            return "";
        }
       StringBuffer sb = new StringBuffer();
       for(String ele: array){
           sb.append(ele).append(split);
       }
       // 去掉末尾多余的分隔符
       return sb.substring(0, sb.length() - String.valueOf(split).length());
    }
    /**
     * A count of zero or less returns "".
     */
    public static String repeat(String repeat, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i=0; i<count; i++) {
            builder.append(repeat);
        }
        return builder.toString();
    }
}
