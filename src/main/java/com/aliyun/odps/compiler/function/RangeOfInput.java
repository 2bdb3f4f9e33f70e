/*
 * Base class for range-of-input rules over Calcite expressions, named through RangeOfInputTraits.
 * The static init installs shared sentinel literals for full and empty ranges, plus the operator
 * lookup and trait lookup functions. The instance init sets the per-instance white list, black
 * list, time zone and mode flags, which validFunction uses to decide whether a rule may apply.
 * applyIsNull and applyIsNotNull build predicates on the call's first operand, while apply and the
 * comparison hooks yield nothing here. The remaining helpers parse dates, check numeric
 * conversions and count or nudge double digits.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.function.builtin.odps.BuiltInDateTimeFunctionProvider;
import com.google.common.base.Splitter;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.Pair;
import org.apache.commons.lang3.tuple.Triple;

public class RangeOfInput {
    /**
     * Shared by all instances and null until the static init first runs.
     */
    public static RexNode FULL_RANGE_NODE;
    public static RexNode EMPTY_RANGE_NODE;

    /**
     * Both lookups must be set before applyIsNull or applyIsNotNull runs, because those
     * dereference op directly and would throw NullPointerException.
     */
    protected static java.util.function.Function<SqlKind, SqlOperator> op = null;
    protected static java.util.function.Function<RexNode, RangeOfInputTraits> getRangeOfInputOfNode = null;

    /**
     * isSafeConvert accepts a float only within ±999999, and a double bound for BIGINT only within
     * ±99999999999999.
     */
    private final static float FLOAT_MAX_CONVERT_WITHOUT_LOSS_PRECISION = 999999.0f;
    private final static float FLOAT_MIN_CONVERT_WITHOUT_LOSS_PRECISION = -999999.0f;
    private final static double DOUBLE_MAX_CONVERT_WITHOUT_LOSS_PRECISION = 99999999999999.0;
    private final static double DOUBLE_MIN_CONVERT_WITHOUT_LOSS_PRECISION = -99999999999999.0;

    protected TimeZone tz = null;
    protected Boolean isHiveCompatible = false;
    protected Boolean isStrict = false;
    /**
     * Digit budgets compared with the integer-plus-fraction character counts from decimalLength;
     * mutable statics shared by every instance.
     */
    protected static int FLOAT_KEEP_PRECISION = 6;
    protected static int DOUBLE_KEEP_PRECISION = 14;
    protected static float FLOAT_DELTA = (float) 0.00001;
    protected static double DOUBLE_DELTA = 0.0000000000001;

    // whiteList and blackList control rangeOfInput inference:
    // a rule listed in blackList is never applied,
    // a rule not marked available is applied only when listed in whiteList or when allFunctionValid is set.

    protected Set<String> whiteList = Sets.newHashSet();
    protected Set<String> blackList = Sets.newHashSet();

    // set to true to treat the input range rules of all functions as valid
    protected boolean allFunctionValid = false;

    /**
     * Splits comma lists, trims each entry and drops empty ones, so "a, ,b" yields a and b.
     */
    protected static Splitter splitter = Splitter.on(",").trimResults().omitEmptyStrings();

    public static void init(RexBuilder rexBuilder,
                            java.util.function.Function<SqlKind, SqlOperator> op,
                            java.util.function.Function<RexNode, RangeOfInputTraits> getRangeOfInputOfNode) {
        // The null checks make this idempotent: only the first call's builder and functions take
        // effect, and later calls change nothing.
        if (FULL_RANGE_NODE == null) {
            FULL_RANGE_NODE = rexBuilder.makeLiteral("odps_full_range_of_input");
        }
        if (EMPTY_RANGE_NODE == null) {
            EMPTY_RANGE_NODE = rexBuilder.makeLiteral("odps_empty_range_of_input");
        }
        if (RangeOfInput.op == null) {
            RangeOfInput.op = op;
        }
        if (RangeOfInput.getRangeOfInputOfNode == null) {
            RangeOfInput.getRangeOfInputOfNode = getRangeOfInputOfNode;
        }
    }

    public void init(boolean allFunctionValid, Set<String> whiteList, Set<String> blackList,
                     String timezone, Boolean isHiveCompatible, Boolean isStrict) {
        this.allFunctionValid = allFunctionValid;
        this.whiteList = whiteList;
        this.blackList = blackList;
        this.isHiveCompatible = isHiveCompatible;
        // TimeZone.getTimeZone falls back to GMT for an unrecognised ID. Formats already built by
        // the lazy getters keep their earlier zone, because they are cached.
        this.tz = TimeZone.getTimeZone(timezone);
        this.isStrict = isStrict;
    }

    protected boolean validFunction(String name, RangeOfInputTraits traits) {
        // Names are upper-cased before lookup, so list entries match only when stored in upper
        // case.
        String n = name.toUpperCase();
        if (blackList.contains(n)) {
            return false;
        }
        // The black list overrides everything. Otherwise a rule passes if its trait is marked
        // available, if all functions are allowed, or if it is on the white list.
        if (!traits.available() && !allFunctionValid && !whiteList.contains(n)) {
            return false;
        }
        return true;
    }

    private SimpleDateFormat dateTimeParseFormat;

    protected SimpleDateFormat dateTimeParseFormat() {
        if (dateTimeParseFormat == null) {
            // Single-letter fields also accept unpadded numbers.
            dateTimeParseFormat = new SimpleDateFormat("yyyy-M-d H:m:s");
            dateTimeParseFormat.setTimeZone(tz);
        }
        return dateTimeParseFormat;
    }

    private SimpleDateFormat dateTimeFormat;

    /**
     * Date-only formats are pinned to UTC whatever tz is, unlike the date-time formats.
     */
    protected SimpleDateFormat dateParseFormat() {
        if (dateParseFormat == null) {
            dateParseFormat = new SimpleDateFormat("yyyy-M-d");
            dateParseFormat.setTimeZone(BuiltInDateTimeFunctionProvider.UTC_TIMEZONE);
        }
        return dateParseFormat;
    }

    private SimpleDateFormat dateParseFormat;

    protected SimpleDateFormat dateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateFormat.setTimeZone(BuiltInDateTimeFunctionProvider.UTC_TIMEZONE);
        }
        return dateFormat;
    }

    private SimpleDateFormat dateFormat;

    protected SimpleDateFormat dateTimeFormat() {
        if (dateTimeFormat == null) {
            dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // While tz is unset, the JVM default zone stays in effect.
            if (tz != null) {
                dateTimeFormat.setTimeZone(tz);
            }
        }
        return dateTimeFormat;
    }

    public Date parseDateTime(String s) {
        if (s == null) {
            return null;
        }
        // parse with a ParsePosition reports failure through the position instead of throwing.
        ParsePosition pos = new ParsePosition(0);
        Date parse = dateTimeFormat().parse(s, pos);
        // Null unless the whole non-empty string was consumed, so trailing text fails.
        // SimpleDateFormat's default leniency still lets out-of-range fields roll over.
        if (pos.getIndex() == s.length() && pos.getIndex() != 0) {
            return parse;
        } else {
            return null;
        }
    }

    public java.sql.Date parseDate(String s, boolean strict) {
        if (s == null) {
            return null;
        }
        ParsePosition pos = new ParsePosition(0);
        Date parsed = dateFormat().parse(s, pos);
        // Index 0 means nothing parsed and parsed is null, so this check must come before getTime.
        // Non-strict mode accepts a valid prefix and ignores the rest.
        if (pos.getIndex() == 0 || (strict && pos.getIndex() != s.length())) {
            return null;
        }

        java.sql.Date date = new java.sql.Date(parsed.getTime());

        // A date rejected by checkDateRange also yields null.
        return BuiltInDateTimeFunctionProvider.checkDateRange(date) ? date : null;
    }

    /**
     * Operand 0 is the input node, and getOperands returns the remaining arguments as a sublist of
     * the call's operands. Both return null for a call with no operands.
     */
    public RexNode getInputNode(RexCall call) {
        if (call.getOperands().isEmpty()) {
            return null;
        }
        return call.getOperands().get(0);
    }

    public List<RexNode> getOperands(RexCall call) {
        if (call.getOperands().isEmpty()) {
            return null;
        }
        return call.getOperands().subList(1, call.getOperands().size());
    }

    public Pair<RexNode, Boolean> apply(RexBuilder rexBuilder, RexCall call) throws Exception {
        // The base version only throws, so a result needs an override.
        throw new UnsupportedOperationException();
    }

    // applyIsNotNull does not care about op in call
    public Pair<RexNode, Boolean> applyIsNotNull(RexBuilder rexBuilder, RexCall call) {
        RexNode input = null;
        if ((input = getInputNode(call)) == null) {
            // unlikely here
            return null;
        }

        // Any non-literal extra argument blocks inference. With no extra arguments the check
        // passes and IS NOT NULL is applied to the input, paired with false.
        if (getOperands(call).stream().anyMatch(r -> !(r instanceof RexLiteral))) {
            return null;
        }

        //in other case, just get the input range for currentNode
        return Pair.of(rexBuilder.makeCall(RangeOfInput.op.apply(SqlKind.IS_NOT_NULL), input), false);
    }

    // applyIsNull does not care about op in call
    public Pair<RexNode, Boolean> applyIsNull(RexBuilder rexBuilder, RexCall call) {
        RexNode input = null;
        if ((input = getInputNode(call)) == null) {
            // unlikely here
            return null;
        }

        // Unlike applyIsNotNull, a literal whose value is null also blocks inference.
        if (getOperands(call).stream().anyMatch(r -> !(r instanceof RexLiteral) || ((RexLiteral) r).getValue() == null)) {
            return null;
        }

        //in other case, just get the input range for currentNode
        return Pair.of(rexBuilder.makeCall(RangeOfInput.op.apply(SqlKind.IS_NULL), input), false);
    }

    /*
    * there are a series of functions which infer the result range from function args
    * suppose:
    * A: the range of input column
    * B: the result of function
    * C: the arguments except input
    * R: the inferred result range
    * */
    public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
        // These comparison and IN hooks all return null in the base class, so no range comes from
        // them here.
        return null;
    }
    public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
        return null;
    }
    public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
        return null;
    }
    public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
        return null;
    }
    public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
        return null;
    }
    public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
        return null;
    }
    public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> value, List<RexNode> operands) {
        return null;
    }
    protected static boolean isValidFloat (Float n) {
        return !(n.isInfinite() || n.isNaN());
    }
    protected static boolean isValidDouble (Double n) {
        return !(n.isInfinite() || n.isNaN());
    }
    protected static boolean isInteger (Float d) {
        if (d.isInfinite () || d.isNaN()) {
            return false;
        }
        // Compares against the truncated long value: 3.0 is integral and 3.5 is not. Magnitudes
        // far beyond the long range saturate and report false.
        return Float.compare(d, d.longValue()) == 0;
    }
    protected static boolean isInteger (Double d) {
        if (d.isInfinite () || d.isNaN()) {
            return false;
        }
        return Double.compare(d, d.longValue()) == 0;
    }
    protected static boolean isSafeConvert (Float n) {
        return !n.isNaN()
                && !n.isInfinite()
                && Float.compare(n, FLOAT_MAX_CONVERT_WITHOUT_LOSS_PRECISION) <= 0
                && Float.compare(n, FLOAT_MIN_CONVERT_WITHOUT_LOSS_PRECISION) >= 0;
    }
    /**
     * For INTEGER, the int range is narrowed by one at each end. For BIGINT, the fixed 14-digit
     * bound applies. Any other target type is rejected.
     */
    protected static boolean isSafeConvert (Double n, SqlTypeName convertType) {
        if (convertType == SqlTypeName.INTEGER) {
            return !n.isNaN()
                    && !n.isInfinite()
                    && Double.compare(n, Integer.MAX_VALUE - 1) <= 0
                    && Double.compare(n, Integer.MIN_VALUE + 1) >= 0;
        } else if (convertType == SqlTypeName.BIGINT) {
            return !n.isNaN()
                    && !n.isInfinite()
                    && Double.compare(n, DOUBLE_MAX_CONVERT_WITHOUT_LOSS_PRECISION) <= 0
                    && Double.compare(n, DOUBLE_MIN_CONVERT_WITHOUT_LOSS_PRECISION) >= 0;
        } else {
            return false;
        }
    }
    /**
     * Returns (characters before '.', fraction digits, length of the exponent text). "1.25" gives
     * (1, 2, 0), "1.0E10" gives (1, 1, 2), and a leading minus counts in the first value. The
     * third value is a character count, not the exponent itself, which exponentOf reads.
     */
    protected static Triple<Integer, Integer, Integer> decimalLength(String s) {
        int end = s.toUpperCase().indexOf('E');
        int start = s.indexOf('.');
        int exp = end == -1 ? 0 : s.length() - end - 1;
        // Fraction digits run from after the '.' to the end of the string or the 'E'.
        return start == -1
                ? Triple.of(end == -1 ? s.length() : end + 1, 0, exp)
                : Triple.of(start, end == -1 ? s.length() - start - 1 : end - start - 1, exp);
    }
    protected static boolean overFloatPrecision(Double d) {
        // For "1234.567" the count is 4 + 3 = 7, which exceeds 6, so this returns true.
        String s = d.toString();
        Triple<Integer, Integer, Integer> length = decimalLength(s);
        int decimalLength = length.getLeft() + length.getMiddle();
        return decimalLength > FLOAT_KEEP_PRECISION;
    }
    protected static boolean overDoublePrecision(Double d) {
        String s = d.toString();
        Triple<Integer, Integer, Integer> length = decimalLength(s);
        int decimalLength = length.getLeft() + length.getMiddle();
        return decimalLength > DOUBLE_KEEP_PRECISION;
    }
    protected static double cutDouble(Double d) {
        // The scale is 14 minus the characters before '.', truncated toward zero. A value with 3
        // integer characters keeps 11 decimal places.
        Triple<Integer, Integer, Integer> length = decimalLength(d.toString());
        // when a double has large decimalLength, limit its decimalLength
        int decimalLength = DOUBLE_KEEP_PRECISION - length.getLeft();
        return BigDecimal.valueOf(d.doubleValue()).setScale(decimalLength, RoundingMode.DOWN).doubleValue();
    }
    /**
     * Adds one unit in the last kept digit, e.g. 1.25 becomes 1.26. The exponent value feeds the
     * power of ten.
     */
    protected static Double increaseDoublePrecision(Double d) {
        // For 1.25 the step is 10^0 / 10^2 = 0.01. For "1.5E10" the step is 10^10 / 10^1, which
        // gives 1.6E10. Once the digit count passes 14, the step is capped at 14 minus the integer
        // characters.
        Triple<Integer, Integer, Integer> length = decimalLength(d.toString());
        // when a double has large decimalLength, limit its decimalLength
        int decimalLength = length.getMiddle();
        if (length.getLeft() + length.getMiddle() > DOUBLE_KEEP_PRECISION) {
            decimalLength = DOUBLE_KEEP_PRECISION - length.getLeft();
        }
        int exp = exponentOf(d.toString());
        return d + 1.0 * Math.pow(10, exp)/Math.pow(10, decimalLength);
    }
    /**
     * Mirror of increaseDoublePrecision that subtracts one unit in the last kept digit, so 1.25
     * becomes about 1.24.
     */
    protected static double decreaseDoublePrecision(Double d) {
        Triple<Integer, Integer, Integer> length = decimalLength(d.toString());
        // when a double has large decimalLength, limit its decimalLength
        int decimalLength = length.getMiddle();
        if (length.getLeft() + length.getMiddle() > DOUBLE_KEEP_PRECISION) {
            decimalLength = DOUBLE_KEEP_PRECISION - length.getLeft();
        }
        int exp = exponentOf(d.toString());
        return d - 1.0 * Math.pow(10, exp)/Math.pow(10, decimalLength);
    }

    private static int exponentOf(String s) {
        int e = s.toUpperCase().indexOf('E');
        // Parses the signed exponent after 'E', so "1.0E-5" gives -5. Without an 'E' the result is
        // 0.
        return e == -1 ? 0 : Integer.parseInt(s.substring(e + 1));
    }
}
