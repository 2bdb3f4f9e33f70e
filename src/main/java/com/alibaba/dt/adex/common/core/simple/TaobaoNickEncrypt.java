/*
 * Masks a nickname by keeping only its first and last characters and replacing each character
 * between them with an asterisk. Inputs of one or two characters are handled separately.
 */
package com.alibaba.dt.adex.common.core.simple;

import org.apache.commons.lang3.StringUtils;

/**
 * 淘宝昵称加密
 *
 */
public class TaobaoNickEncrypt {


    /**
     * StringUtils.isBlank treats null, empty and whitespace-only input as blank, and blank input
     * returns an empty string. Longer names keep both ends with length minus two asterisks
     * between, so "abc" gives "a*c" and "123@gmail" gives "1*******l".
     */
    public static String encrypt(String taobaoNick){
        if(StringUtils.isBlank(taobaoNick)){
            return "";
        }
        if(taobaoNick.length() == 1){
            return "*";
        }
        if(taobaoNick.length() == 2){
            return taobaoNick.charAt(0)+"*";
        }
        StringBuilder builder = new StringBuilder();
        for(int i = 0;i<taobaoNick.length()-2;i++){
            builder.append("*");
        }
        return taobaoNick.charAt(0)+builder.toString()+taobaoNick.charAt(taobaoNick.length()-1);
    }

    public static void main(String[] args){
        System.out.println(TaobaoNickEncrypt.encrypt(null));
        System.out.println(TaobaoNickEncrypt.encrypt(""));
        System.out.println(TaobaoNickEncrypt.encrypt("1"));
        System.out.println(TaobaoNickEncrypt.encrypt("abc"));
        System.out.println(TaobaoNickEncrypt.encrypt("123@gmail"));
    }
}
