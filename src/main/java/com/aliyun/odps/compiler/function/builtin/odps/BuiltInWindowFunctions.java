/*
 * Declares the signatures of built-in window functions: each static method's name, parameter
 * types, return type and annotations describe one overload. The window-specific rules sit in
 * WindowFunctionTraits: whether DISTINCT, a star argument, a windowing clause or ORDER BY is
 * forbidden, optional or mandatory, and whether the result is deterministic. No body computes a
 * result. Every body either throws UnsupportedOperationException or forwards to a longer overload
 * that throws, so the shorter LAG, LEAD, FIRST_VALUE, LAST_VALUE and NTH_VALUE forms only record
 * their default argument values.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.IsComparable;
import com.aliyun.odps.compiler.function.IsConstant;
import com.aliyun.odps.compiler.function.IsNumber;
import com.aliyun.odps.compiler.function.IsRange;
import com.aliyun.odps.compiler.function.NoConversion;
import com.aliyun.odps.compiler.function.NotNull;
import com.aliyun.odps.compiler.function.NotVoid;
import com.aliyun.odps.compiler.function.RequirementLevel;
import com.aliyun.odps.compiler.function.TypeResolver;
import com.aliyun.odps.compiler.function.WindowFunctionTraits;

import java.math.BigDecimal;

@SuppressWarnings("unused")
public class BuiltInWindowFunctions extends BuiltInFunctionProvider {

    @WindowFunctionTraits(distinct = RequirementLevel.FORBIDDEN, star = RequirementLevel.MANDATORY)
    @NotNull
    public static Long COUNT() {
        throw new UnsupportedOperationException();
    }

    /**
     * COUNT of one expression of any type, with default traits and a result also declared
     * non-null.
     */
    @WindowFunctionTraits
    @NotNull
    public static Long COUNT(Object arg) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits
    public static Double AVG(@NotNull Double expr) {
        throw new UnsupportedOperationException();
    }

    /**
     * The declared BigDecimal return only selects this overload; the actual decimal result type
     * comes from AvgDecimalReturnTypeResolver.
     */
    @WindowFunctionTraits
    @TypeResolver(AvgDecimalReturnTypeResolver.class)
    public static BigDecimal AVG(@NotNull BigDecimal expr) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits
    public static <@IsComparable T extends Comparable<T>> T MAX(T expr) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits
    public static <@IsComparable T extends Comparable<T>> T MIN(T expr) {
        throw new UnsupportedOperationException();
    }

    /**
     * MEDIAN forbids DISTINCT, windowing and ORDER BY, so it only applies over a plain partition;
     * the BigDecimal overload below gets its result type from MedianDecimalReturnTypeResolver.
     */
    @WindowFunctionTraits(
        distinct = RequirementLevel.FORBIDDEN,
        windowing = RequirementLevel.FORBIDDEN,
        orderBy = RequirementLevel.FORBIDDEN
    )
    public static Double MEDIAN(Double number) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits(
        distinct = RequirementLevel.FORBIDDEN,
        windowing = RequirementLevel.FORBIDDEN,
        orderBy = RequirementLevel.FORBIDDEN
    )
    @TypeResolver(MedianDecimalReturnTypeResolver.class)
    public static BigDecimal MEDIAN(BigDecimal number) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits
    public static Double STDDEV(Double expr) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits
    public static Double STDDEV_SAMP(Double expr) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits
    public static Double STDDEV_POP(Double number) {
        throw new UnsupportedOperationException();
    }

    /**
     * SUM keeps the integer type for Long input and Double for Double input, while decimal input
     * takes its type from SumAggTypeResolver.
     */
    @WindowFunctionTraits
    public static Long SUM(Long expr) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits
    public static Double SUM(Double expr) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits
    @TypeResolver(SumAggTypeResolver.class)
    public static BigDecimal SUM(BigDecimal expr) {
        throw new UnsupportedOperationException();
    }

    /**
     * RANK and DENSE_RANK are marked nondeterministic, forbid DISTINCT and windowing, leave ORDER
     * BY at its default, and declare a non-null Long.
     */
    @WindowFunctionTraits(
        isDeterministic = false,
        distinct = RequirementLevel.FORBIDDEN,
        windowing = RequirementLevel.FORBIDDEN
    )
    @NotNull
    public static Long RANK() {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits(
        isDeterministic = false,
        distinct = RequirementLevel.FORBIDDEN,
        windowing = RequirementLevel.FORBIDDEN
    )
    @NotNull
    public static Long DENSE_RANK() {
        throw new UnsupportedOperationException();
    }

    /**
     * The offset must be a non-null BigInt constant, taken without type conversion and at least 1;
     * the default value must be a constant of the same type T as expr.
     */
    @WindowFunctionTraits(
        isDeterministic = false,
        distinct = RequirementLevel.FORBIDDEN,
        windowing = RequirementLevel.FORBIDDEN,
        orderBy = RequirementLevel.MANDATORY
    )
    public static <T> T LAG(T expr, @NotNull @IsConstant(expect = "BigInt") @NoConversion @IsRange(minValue = 1) Long offset,
        @IsConstant T defaultValue) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits(
        isDeterministic = false,
        distinct = RequirementLevel.FORBIDDEN,
        windowing = RequirementLevel.FORBIDDEN,
        orderBy = RequirementLevel.MANDATORY
    )
    public static <T> T LAG(T expr, @NotNull @IsConstant(expect = "BigInt") @NoConversion @IsRange(minValue = 1) Long offset) {
        // LAG(expr, offset) is declared as LAG(expr, offset, null), so the default value is null.
        return LAG(expr, offset, null);
    }

    @WindowFunctionTraits(
        isDeterministic = false,
        distinct = RequirementLevel.FORBIDDEN,
        windowing = RequirementLevel.FORBIDDEN,
        orderBy = RequirementLevel.MANDATORY
    )
    public static <T> T LAG(T expr) {
        // LAG(expr) is declared as LAG(expr, 1, null): look one row back, null default.
        return LAG(expr, 1L, null);
    }

    /**
     * LEAD takes the same constraints and defaults as the LAG overloads above.
     */
    @WindowFunctionTraits(
        isDeterministic = false,
        distinct = RequirementLevel.FORBIDDEN,
        windowing = RequirementLevel.FORBIDDEN,
        orderBy = RequirementLevel.MANDATORY
    )
    public static <T> T LEAD(T expr, @NotNull @IsConstant(expect = "BigInt") @NoConversion @IsRange(minValue = 1) Long offset,
        @IsConstant T defaultValue) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits(
        isDeterministic = false,
        distinct = RequirementLevel.FORBIDDEN,
        windowing = RequirementLevel.FORBIDDEN,
        orderBy = RequirementLevel.MANDATORY
    )
    public static <T> T LEAD(T expr, @NotNull @IsConstant(expect = "BigInt") @NoConversion @IsRange(minValue = 1) Long offset) {
        return LEAD(expr, offset, null);
    }

    @WindowFunctionTraits(
        isDeterministic = false,
        distinct = RequirementLevel.FORBIDDEN,
        windowing = RequirementLevel.FORBIDDEN,
        orderBy = RequirementLevel.MANDATORY
    )
    public static <T> T LEAD(T expr) {
        return LEAD(expr, 1L, null);
    }

    /**
     * Unlike PERCENT_RANK below, CUME_DIST keeps the default deterministic flag and states ORDER
     * BY as OPTIONAL.
     */
    @WindowFunctionTraits(
        distinct = RequirementLevel.FORBIDDEN,
        windowing = RequirementLevel.FORBIDDEN,
        orderBy = RequirementLevel.OPTIONAL
    )
    public static Double CUME_DIST() {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits(
        isDeterministic = false,
        distinct = RequirementLevel.FORBIDDEN,
        windowing = RequirementLevel.FORBIDDEN
    )
    public static Double PERCENT_RANK() {
        throw new UnsupportedOperationException();
    }

    /**
     * ROW_NUMBER makes ORDER BY OPTIONAL and declares a non-null Long.
     */
    @WindowFunctionTraits(
        isDeterministic = false,
        distinct = RequirementLevel.FORBIDDEN,
        windowing = RequirementLevel.FORBIDDEN,
        orderBy = RequirementLevel.OPTIONAL
    )
    @NotNull
    public static Long ROW_NUMBER() {
        throw new UnsupportedOperationException();
    }

    /**
     * CLUSTER_SAMPLE returns a Boolean, forbids ORDER BY as well as windowing and DISTINCT, and
     * takes a Long of at least 1 with no conversion.
     */
    @WindowFunctionTraits(
        isDeterministic = false,
        distinct = RequirementLevel.FORBIDDEN,
        orderBy = RequirementLevel.FORBIDDEN,
        windowing = RequirementLevel.FORBIDDEN
    )
    public static Boolean CLUSTER_SAMPLE(@NoConversion @IsRange(minValue = 1) Long x) {
        throw new UnsupportedOperationException();
    }

    /**
     * In the two-argument form, both Long arguments carry the same rule of no conversion and a
     * minimum of 1.
     */
    @WindowFunctionTraits(
        isDeterministic = false,
        distinct = RequirementLevel.FORBIDDEN,
        orderBy = RequirementLevel.FORBIDDEN,
        windowing = RequirementLevel.FORBIDDEN
    )
    public static Boolean CLUSTER_SAMPLE(@NoConversion @IsRange(minValue = 1) Long x,
                                         @NoConversion @IsRange(minValue = 1) Long y) {
        throw new UnsupportedOperationException();
    }

    /**
     * NTILE takes a Long of at least 1 with no conversion.
     */
    @WindowFunctionTraits(
        isDeterministic = false,
        distinct = RequirementLevel.FORBIDDEN,
        windowing = RequirementLevel.FORBIDDEN
    )
    public static Long NTILE(@NoConversion @IsRange(minValue = 1) Long x) {
        throw new UnsupportedOperationException();
    }

    /**
     * The two arguments have independent type variables M and N, so different numeric types may be
     * mixed; strings are not accepted as numbers, and the result is Double, as in the covariance
     * functions below.
     */
    @WindowFunctionTraits
    public static <@IsNumber(allowString=false) M, @IsNumber(allowString=false) N> Double CORR(M a, N b) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits
     public static <@IsNumber(allowString=false) M, @IsNumber(allowString=false) N> Double COVARIANCE(M a, N b) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits
    public static <@IsNumber(allowString=false) M, @IsNumber(allowString=false) N> Double COVAR_POP(M a, N b) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits
    public static <@IsNumber(allowString=false) M, @IsNumber(allowString=false) N> Double COVAR_SAMP(M a, N b) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits
    public static Double VARIANCE(@NotVoid Double value) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits
    public static Double VARIANCE(@NotVoid BigDecimal value) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits
    public static Double VAR_POP(@NotVoid Double value) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits
    public static Double VAR_POP(@NotVoid BigDecimal value) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits
    public static Double VAR_SAMP(@NotVoid Double value) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits
    public static Double VAR_SAMP(@NotVoid BigDecimal value) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits(
        isDeterministic = false
    )
    public static <T> T FIRST_VALUE(T exp) {
        // FIRST_VALUE(exp) is declared as FIRST_VALUE(exp, false), so nulls are not skipped;
        // LAST_VALUE below does the same.
        return FIRST_VALUE(exp, false);
    }

    @WindowFunctionTraits(
        isDeterministic = false
    )
    public static <T> T FIRST_VALUE(T exp, Boolean skipNulls) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits(
        isDeterministic = false
    )
    public static <T> T LAST_VALUE(T exp) {
        return LAST_VALUE(exp, false);
    }

    @WindowFunctionTraits(
        isDeterministic = false
    )
    public static <T> T LAST_VALUE(T exp, Boolean skipNulls) {
        throw new UnsupportedOperationException();
    }

    @WindowFunctionTraits(
        isDeterministic = false
    )
    public static <T> T NTH_VALUE(T exp, @IsConstant @IsRange(minValue = 1) Long off) {
        // The offset must be a constant of at least 1, but unlike LAG it is not required to be
        // non-null, BigInt or unconverted; the two-argument form passes skipNulls as false.
        return NTH_VALUE(exp, off, false);
    }

    @WindowFunctionTraits(
        isDeterministic = false
    )
    public static <T> T NTH_VALUE(T exp, @IsConstant @IsRange(minValue = 1) Long off, Boolean skipNulls) {
        throw new UnsupportedOperationException();
    }
}
