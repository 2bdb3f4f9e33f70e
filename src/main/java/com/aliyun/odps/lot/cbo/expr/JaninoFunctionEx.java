/*
 * Wraps an Object[]-to-Object function so generated Janino code can invoke it through a varargs
 * evaluate call.
 */
package com.aliyun.odps.lot.cbo.expr;

import java.util.function.Function;

public class JaninoFunctionEx {

    private Function<Object[], Object> function;

    public JaninoFunctionEx(Function<Object[], Object> function) {
        this.function = function;
    }

    public static JaninoFunctionEx of(Function<Object[], Object> function) {
        return new JaninoFunctionEx(function);
    }

    /**
     * The varargs array is handed to the function unchanged, so call_0_f.evaluate(a, b) becomes
     * apply(new Object[]{a, b}).
     */
    public Object evaluate(Object... args) {
        return function.apply(args);
    }
}
