/*
 * Turns a class's simple name into lower camel case, for example DateUtil becomes dateUtil.
 */
package com.alibaba.dt.wuliang.common.util;

public final class ClassHelperUtil {

    private ClassHelperUtil(){

    }

    public static String getFirstLowerCaseSimpleName(Class tarClass){
        return Character.toLowerCase(tarClass.getSimpleName().charAt(0))
                + tarClass.getSimpleName().substring(1);
    }
}
