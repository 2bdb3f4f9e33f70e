/*
 * Exposes WEEKOFYEAR and FROM_UNIXTIME as ODPS built-ins. The WEEKOFYEAR overloads widen the
 * parent's Integer week number to Long, and null input gives null throughout.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.MappingTypeTraits;
import com.aliyun.odps.compiler.function.NoConversion;
import com.aliyun.odps.compiler.function.NotNullInferenceStrategy;
import com.aliyun.odps.compiler.function.NullPropagation;

import java.util.Date;

public class OdpsBuiltInDateTimeFunctions extends BuiltInDateTimeFunctions {
    @ODPSFunction
    public Long WEEKOFYEAR (@NullPropagation(notNulls = NotNullInferenceStrategy.ALL) Date date) {
        Integer result = super.weekOfYear(date);
        return result == null ? null : result.longValue();
    }

    @ODPSFunction
    public Long WEEKOFYEAR (@NullPropagation @NoConversion String s) {
        Integer result = super.weekOfYear(s);
        return result == null ? null : result.longValue();
    }

    /**
     * Overload for an untyped null argument, with forceFold set, and its answer is always null.
     */
    @ODPSFunction(forceFold = true)
    public static Long WEEKOFYEAR (Void s) {
        return null;
    }

    @ODPSFunction
    @MappingTypeTraits(isInjective = true, isSurjective = true, isBijective = true)
    public static Date FROM_UNIXTIME(@NullPropagation Long unixtime) {
        if (unixtime == null) {
            return null;
        }
        // Unix seconds become epoch milliseconds, so 86,400 gives 86,400,000 ms, one day after the
        // epoch.
        return new Date(unixtime * 1000);
    }
}
