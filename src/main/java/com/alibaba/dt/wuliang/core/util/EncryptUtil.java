/*
 * Contract for encrypting a value under a key, optionally for SQL.
 */
package com.alibaba.dt.wuliang.core.util;

public interface EncryptUtil {
    String encrypt(Object object, String key);
    String encrypt(Object object, String key, Boolean isSQL);
}
