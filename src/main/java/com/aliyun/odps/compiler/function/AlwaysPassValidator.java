/*
 * Validator whose test takes no argument and returns true every time.
 */
package com.aliyun.odps.compiler.function;

public class AlwaysPassValidator {
    public boolean test() {
        return true;
    }
}
