/*
 * Rewrites a comparison between a converted value and a literal into a predicate on the
 * unconverted input, with one nested RangeOfInput subclass per pairing of conversion and input
 * kind. Each apply method receives the input expression and the literal, or a list of literals for
 * IN, and builds the new predicate with the RexBuilder. It returns a Pair of that predicate and a
 * boolean flag, or null when the literal cannot be mapped. The helpers at the top narrow,
 * range-check and parse literals against the four integral SQL types in numberBoundary. That map
 * is the only shared state; it is filled once when the class loads and is only read afterwards.
 * The float and double range rewrites use bounds wider than the literal, such as floor(v) + 1, and
 * pair them with false.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.RangeOfInput;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.Pair;

public class BuiltInConvertersRangeOfInput {

    // min/max value of each integral sql type
    private static Map<SqlTypeName, Pair<Long, Long>> numberBoundary =
            new HashMap<SqlTypeName, Pair<Long, Long>>() {{
                // Bounds are stored as longs so that a single comparison in convertOverBoundary
                // serves all four types; for example, TINYINT maps to (-128, 127). A type with no
                // entry here, such as DECIMAL or DOUBLE, makes convertOverBoundary report out of
                // range and makes value() return null.
                put(SqlTypeName.TINYINT,
                        Pair.of((long)Byte.MIN_VALUE, (long)Byte.MAX_VALUE));
                put(SqlTypeName.SMALLINT,
                        Pair.of((long)Short.MIN_VALUE, (long)Short.MAX_VALUE));
                put(SqlTypeName.INTEGER,
                        Pair.of((long)Integer.MIN_VALUE, (long)Integer.MAX_VALUE));
                put(SqlTypeName.BIGINT,
                        Pair.of(Long.MIN_VALUE, Long.MAX_VALUE));
            }};

    // true if the value does not fit into the origin type, or either type is not integral
    private static boolean convertOverBoundary(Number value, SqlTypeName origin, SqlTypeName convert) {
        // A null value also counts as over the boundary. Only the origin bounds are tested;
        // convert only has to be one of the four mapped types. Example: 300 with origin TINYINT
        // gives true because 300 > 127, while 300 with origin INTEGER and convert BIGINT gives
        // false.
        if (value != null && numberBoundary.containsKey(origin) && numberBoundary.containsKey(convert)) {
            // longValue() drops any fraction, so a value of 3.7 is checked as 3.
            long v = value.longValue();
            return v > numberBoundary.get(origin).right || v < numberBoundary.get(origin).left;
        }
        return true;
    }

    /**
     * Narrows a literal's number to the Java type used for a literal of the input's type: Integer
     * for TINYINT, SMALLINT and INTEGER, Long for BIGINT, and null for any other type or a null
     * number. intValue() truncates and wraps without error, so callers must range-check
     * separately; for example, 3000000000 becomes -1294967296.
     */
    private static Number value(Number value, SqlTypeName kind) {
        if (value == null) {
            return null;
        }
        switch (kind) {
            case TINYINT:
            case SMALLINT:
            case INTEGER:
                // TINYINT and SMALLINT also yield an Integer here, not a Byte or Short.
                return value.intValue();
            case BIGINT:
                return value.longValue();
            default:
                return null;
        }
    }

    /**
     * Parses a string literal's text into a number of the input's integral type. It returns null
     * only for null text or a type outside the four integral ones. Text that does not parse, such
     * as "4.2" for INTEGER or "abc" for any type, throws NumberFormatException instead of
     * returning null.
     */
    private static Number parseValue(String value, SqlTypeName kind) {
        if (value == null) {
            return null;
        }
        switch (kind) {
            // TINYINT is parsed as a Byte, so "200" is rejected like any other text that is not a
            // TINYINT number.
            case TINYINT:
                // The cast widens the parsed byte, so a TINYINT result is a Short; for example,
                // "-5" yields Short -5.
                return (short) Byte.parseByte(value);
            case SMALLINT:
                return Short.parseShort(value);
            case INTEGER:
                return Integer.parseInt(value);
            case BIGINT:
                return Long.parseLong(value);
            default:
                return null;
        }
    }

    /**
     * Handles an integral input compared with a numeric literal. The same comparison is built on
     * the input itself, with the literal narrowed to the input's type by value(). Each method
     * returns null when the literal is null, when the input or literal type is not one of the four
     * integral types, or when the literal lies outside the input type's range. Otherwise the
     * single-literal methods pair the new call with true.
     */
    public static class TO_NUMBERRangeOfInput_Number extends RangeOfInput {
        @Override
        public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // The raw literal is range-checked, not the narrowed originalValue, because narrowing
            // can wrap. For an INTEGER input and a BIGINT literal 3000000000, value() gives
            // -1294967296, but convertOverBoundary sees 3000000000 > 2147483647 and the method
            // returns null.
            Number originalValue = value((Number) value.getValue(), input.getType().getSqlTypeName());
            if (originalValue == null || convertOverBoundary((Number) value.getValue(),
                    input.getType().getSqlTypeName(), value.getType().getSqlTypeName())) {
                return null;
            } else {
                // The new literal is built with input's own type, so both sides of the comparison
                // share that type; for example, a BIGINT literal 5 against a SMALLINT input
                // becomes input < 5 with a SMALLINT literal.
                return Pair.of(
                        rexBuilder.makeCall(
                                op.apply(SqlKind.LESS_THAN),
                                input,
                                rexBuilder.makeLiteral(originalValue, input.getType(), false)),
                        true);
            }
        }

        /**
         * This method uses the same checks as applyLT with LESS_THAN_OR_EQUAL. Literal 127 against
         * a TINYINT input passes and becomes input <= 127, while 128 fails the TINYINT bound and
         * yields null.
         */
        @Override
        public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Number originalValue = value((Number) value.getValue(), input.getType().getSqlTypeName());
            if (originalValue == null || convertOverBoundary((Number) value.getValue(),
                    input.getType().getSqlTypeName(), value.getType().getSqlTypeName())) {
                return null;
            } else {
                return Pair.of(
                        rexBuilder.makeCall(
                                op.apply(SqlKind.LESS_THAN_OR_EQUAL),
                                input,
                                rexBuilder.makeLiteral(originalValue, input.getType(), false)),
                        true);
            }
        }

        /**
         * This method uses the same checks with GREATER_THAN. Literal -40000 against a SMALLINT
         * input is below -32768, so the method yields null.
         */
        @Override
        public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Number originalValue = value((Number) value.getValue(), input.getType().getSqlTypeName());
            if (originalValue == null || convertOverBoundary((Number) value.getValue(),
                    input.getType().getSqlTypeName(), value.getType().getSqlTypeName())) {
                return null;
            } else {
                return Pair.of(
                        rexBuilder.makeCall(
                                op.apply(SqlKind.GREATER_THAN),
                                input,
                                rexBuilder.makeLiteral(originalValue, input.getType(), false)),
                        true);
            }
        }

        /**
         * This method uses the same checks with GREATER_THAN_OR_EQUAL. Literal 0 against a BIGINT
         * input becomes input >= 0, with a Long literal produced by value().
         */
        @Override
        public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Number originalValue = value((Number) value.getValue(), input.getType().getSqlTypeName());
            if (originalValue == null || convertOverBoundary((Number) value.getValue(),
                    input.getType().getSqlTypeName(), value.getType().getSqlTypeName())) {
                return null;
            } else {
                return Pair.of(
                        rexBuilder.makeCall(
                                op.apply(SqlKind.GREATER_THAN_OR_EQUAL),
                                input,
                                rexBuilder.makeLiteral(originalValue, input.getType(), false)),
                        true);
            }
        }

        /**
         * This method uses the same checks with NOT_EQUALS. For example, an INTEGER input and
         * literal 9 give input <> 9 paired with true.
         */
        @Override
        public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Number originalValue = value((Number) value.getValue(), input.getType().getSqlTypeName());
            if (originalValue == null || convertOverBoundary((Number) value.getValue(),
                    input.getType().getSqlTypeName(), value.getType().getSqlTypeName())) {
                return null;
            } else {
                return Pair.of(
                        rexBuilder.makeCall(
                                op.apply(SqlKind.NOT_EQUALS),
                                input,
                                rexBuilder.makeLiteral(originalValue, input.getType(), false)),
                        true);
            }
        }

        /**
         * This method uses the same checks with EQUALS. An INTEGER input and literal 7 give input
         * = 7 with an Integer literal; a DECIMAL-typed literal such as 1.5 has no numberBoundary
         * entry and yields null.
         */
        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Number originalValue = value((Number) value.getValue(), input.getType().getSqlTypeName());
            if (originalValue == null || convertOverBoundary((Number) value.getValue(),
                    input.getType().getSqlTypeName(), value.getType().getSqlTypeName())) {
                return null;
            } else {
                return Pair.of(
                        rexBuilder.makeCall(
                                op.apply(SqlKind.EQUALS),
                                input,
                                rexBuilder.makeLiteral(originalValue, input.getType(), false)),
                        true);
            }
        }

        /**
         * The operand list starts with input, and each narrowed literal is appended to it. A
         * single literal that fails the checks makes the whole method return null; it is not
         * simply dropped. Example: a TINYINT input with literals 1 and 2 gives input IN (1, 2),
         * and adding 300 to the list gives null.
         */
        @Override
        public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> value, List<RexNode> operands) {
            List<RexNode> newValue = Lists.newArrayList();
            newValue.add(input);
            for (RexLiteral v : value) {
                Number originalValue = value((Number) v.getValue(), input.getType().getSqlTypeName());
                if (originalValue == null || convertOverBoundary((Number) v.getValue(),
                        input.getType().getSqlTypeName(), v.getType().getSqlTypeName())) {
                    return null;
                }
                newValue.add(rexBuilder.makeLiteral(originalValue, input.getType(), false));
            }
            // This branch is reached only for an empty literal list, because each literal either
            // appends an element or returns null. In that case the result is EMPTY_RANGE_NODE
            // paired with false.
            if (newValue.size() <= 1) {
                return Pair.of(EMPTY_RANGE_NODE, false);
            }
            return Pair.of(
                    rexBuilder.makeCall(
                            op.apply(SqlKind.IN),
                            newValue),
                    true);
        }
    }

    /**
     * True only for a literal that equals 0 or 1 exactly; 1.5 or 2 is neither.
     */
    private static boolean isZeroOrOne(Number n) {
        // Comparing through BigDecimal with compareTo ignores scale, so 1.0 counts as 1, while 1.5
        // has intValue 1 but compares unequal. A null n throws NullPointerException.
        int b = n.intValue();
        return new BigDecimal(n.toString()).compareTo(BigDecimal.valueOf(b)) == 0 && (b == 1 || b == 0);
    }

    /**
     * Handles a boolean input compared with a numeric literal. Under the mapping used here,
     * literal 1 stands for TRUE, 0 stands for FALSE, and any other number stands for no boolean.
     * Only EQ, NEQ and IN are overridden.
     */
    public static class TO_NUMBERRangeOfInput_Boolean extends RangeOfInput {

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // Takes intValue() of the literal. A literal that is not whole, such as 1.5, does not
            // equal its intValue() and so is treated like any other number.
            Number n = (Number) value.getValue();
            int b = n.intValue();
            // A literal such as 2 or 1.5 has no boolean under the 0/1 mapping, so the result is
            // EMPTY_RANGE_NODE paired with true.
            if (!isZeroOrOne(n)) {
                return Pair.of(EMPTY_RANGE_NODE, true);
            }
            // b has passed isZeroOrOne here, so b == 1 picks the boolean: literal 1 gives input =
            // TRUE and 0 gives input = FALSE.
            return Pair.of(
                    rexBuilder.makeCall(
                            op.apply(SqlKind.EQUALS),
                            input,
                            rexBuilder.makeLiteral(b == 1, input.getType(), false)),
                    true);
        }

        /**
         * The mapping is the same as in applyEQ; only the handling of an unmatched literal
         * differs.
         */
        @Override
        public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Number n = (Number) value.getValue();
            int b = n.intValue();
            // When the literal is outside 0 and 1, every non-null boolean differs from it. The
            // predicate therefore reduces to input IS NOT NULL, for example for literal 5.
            if (!isZeroOrOne(n)) {
                return Pair.of(
                        rexBuilder.makeCall(
                                op.apply(SqlKind.IS_NOT_NULL),
                                input),
                        true);
            }
            // Literal 0 gives input <> FALSE, and literal 1 gives input <> TRUE.
            return Pair.of(
                    rexBuilder.makeCall(
                            op.apply(SqlKind.NOT_EQUALS),
                            input,
                            rexBuilder.makeLiteral(b == 1, input.getType(), false)),
                    true);
        }

        /**
         * A literal other than 0 or 1 is skipped here; it does not fail the whole method. Example:
         * IN (0, 7) gives input IN (FALSE). IN (5, 7) leaves only input in the list and yields
         * EMPTY_RANGE_NODE with true. Duplicates are kept, so IN (1, 1.0) gives input IN (TRUE,
         * TRUE).
         */
        @Override
        public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> value, List<RexNode> operands) {
            List<RexNode> newValue = Lists.newArrayList();
            newValue.add(input);
            for (RexLiteral v : value) {
                Number n = (Number) v.getValue();
                int b = n.intValue();
                if (!isZeroOrOne(n)) {
                    continue;
                }
                newValue.add(rexBuilder.makeLiteral(b == 1, input.getType(), false));
            }
            if (newValue.size() <= 1) {
                return Pair.of(EMPTY_RANGE_NODE, true);
            }
            return Pair.of(
                    rexBuilder.makeCall(
                            op.apply(SqlKind.IN),
                            newValue),
                    true);
        }
    }

    /**
     * Handles a numeric input compared with a string literal. The literal's text is parsed into
     * the input's integral type and compared with input directly. Only EQ, NEQ and IN are
     * overridden. An input type other than TINYINT, SMALLINT, INTEGER or BIGINT makes parseValue
     * return null, so the method returns null.
     */
    public static class TO_STRINGRangeOfInput_Number extends RangeOfInput {
        @Override
        public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // Text that does not parse in the input's type throws NumberFormatException out of
            // this method; for example, "300" against a TINYINT input throws.
            Number n = parseValue(value.getValue().toString(), input.getType().getSqlTypeName());
            if (n == null) {
                return null;
            }
            // For an INTEGER input and text 42, this produces input <> 42 paired with true.
            return Pair.of(
                    rexBuilder.makeCall(
                            op.apply(SqlKind.NOT_EQUALS),
                            input,
                            rexBuilder.makeLiteral(n, input.getType(), false)),
                    true);
        }

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // parseValue yields a Short for TINYINT and SMALLINT, an Integer for INTEGER and a
            // Long for BIGINT. That number is passed to makeLiteral together with input's type.
            Number n = parseValue(value.getValue().toString(), input.getType().getSqlTypeName());
            if (n == null) {
                return null;
            }
            // For a BIGINT input and text -1, this produces input = -1 paired with true.
            return Pair.of(
                    rexBuilder.makeCall(
                            op.apply(SqlKind.EQUALS),
                            input,
                            rexBuilder.makeLiteral(n, input.getType(), false)),
                    true);
        }

        /**
         * Any literal that parses to null stops the whole method with null, and text that fails to
         * parse throws. Example: an INTEGER input with texts 1 and 2 gives input IN (1, 2).
         */
        @Override
        public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> value, List<RexNode> operands) {
            List<RexNode> newValue = Lists.newArrayList();
            newValue.add(input);
            for (RexLiteral v: value) {
                Number n = parseValue(v.getValue().toString(), input.getType().getSqlTypeName());
                if (n == null) {
                    return null;
                }
                newValue.add(rexBuilder.makeLiteral(n, input.getType(), false));
            }
            return Pair.of(
                    rexBuilder.makeCall(
                            op.apply(SqlKind.IN),
                            newValue),
                    true);
        }
    }

    /**
     * Handles a boolean input compared with a string literal. The text is upper-cased, so true,
     * True and TRUE all select TRUE, and any other text stands for no boolean. Only EQ, NEQ and IN
     * are overridden.
     */
    public static class TO_STRINGRangeOfInput_Boolean extends RangeOfInput {
        @Override
        public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            String v = value.getValueAs(String.class).toUpperCase();
            // Text such as yes or 1 is neither TRUE nor FALSE, so every non-null input differs
            // from it. The result is input IS NOT NULL paired with true.
            if (!"TRUE".equals(v) && !"FALSE".equals(v)) {
                return Pair.of (
                        rexBuilder.makeCall(
                                op.apply(SqlKind.IS_NOT_NULL),
                                input),
                        true);
            }
            // This matched comparison is paired with false, unlike the unmatched case above; for
            // example, text false gives input <> FALSE.
            return Pair.of(
                    rexBuilder.makeCall(
                            op.apply(SqlKind.NOT_EQUALS),
                            input,
                            rexBuilder.makeLiteral("TRUE".equals(v), input.getType(), false)),
                    false);
        }

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            String v = value.getValueAs(String.class).toUpperCase();
            // Text that is neither TRUE nor FALSE after upper-casing gives EMPTY_RANGE_NODE paired
            // with true.
            if (!"TRUE".equals(v) && !"FALSE".equals(v)) {
                return Pair.of(EMPTY_RANGE_NODE, true);
            }
            // Text true, in any case, gives input = TRUE, paired with false as in applyNEQ.
            return Pair.of(
                    rexBuilder.makeCall(
                            op.apply(SqlKind.EQUALS),
                            input,
                            rexBuilder.makeLiteral("TRUE".equals(v), input.getType(), false)),
                    false);
        }

        /**
         * Unrecognized texts are skipped and do not fail the method. For example, IN ('true',
         * 'maybe') gives input IN (TRUE). A list with no TRUE or FALSE text, or an empty list,
         * yields EMPTY_RANGE_NODE with true.
         */
        @Override
        public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> value, List<RexNode> operands) {
            List<RexNode> newValue = Lists.newArrayList();
            newValue.add(input);
            for (RexLiteral v: value) {
                String b = v.getValueAs(String.class).toUpperCase();
                if (!"TRUE".equals(b) && !"FALSE".equals(b)) {
                    continue;
                }
                newValue.add(rexBuilder.makeLiteral("TRUE".equals(b), input.getType(), false));
            }
            if (newValue.size() <= 1) {
                return Pair.of(EMPTY_RANGE_NODE, true);
            }
            return Pair.of(
                    rexBuilder.makeCall(
                            op.apply(SqlKind.IN),
                            newValue),
                    true);
        }
    }

    /**
     * Handles a numeric input whose converted boolean is compared with a boolean literal. The
     * conversion is treated as a test of input against zero: TRUE matches a non-zero input and
     * FALSE matches zero. Every result here is paired with true.
     */
    public static class TO_BOOLEANRangeOfInput_Number extends RangeOfInput {

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // Literal TRUE gives input <> 0 and FALSE gives input = 0, with the 0 built in input's
            // type. The cast unboxes the literal's value, so a null value would throw
            // NullPointerException.
            return Pair.of(
                    (boolean) value.getValue() ?
                    rexBuilder.makeCall(
                            op.apply(SqlKind.NOT_EQUALS),
                            input,
                            rexBuilder.makeLiteral(0, input.getType(), false)
                    ) :
                    rexBuilder.makeCall(
                            op.apply(SqlKind.EQUALS),
                            input,
                            rexBuilder.makeLiteral(0, input.getType(), false)
                    ),
                    true);
        }

        @Override
        public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // This is the negation of applyEQ: TRUE gives input = 0 and FALSE gives input <> 0.
            return Pair.of(
                    (boolean) value.getValue() ?
                    rexBuilder.makeCall(
                            op.apply(SqlKind.EQUALS),
                            input,
                            rexBuilder.makeLiteral(0, input.getType(), false)
                    ) :
                    rexBuilder.makeCall(
                            op.apply(SqlKind.NOT_EQUALS),
                            input,
                            rexBuilder.makeLiteral(0, input.getType(), false)
                    ),
                    true);
        }

        /**
         * Rewrites the whole conversion call into operand 0 <> 0, with the 0 typed like that
         * operand, paired with true. Any further operands of the call are not read.
         */
        @Override
        public Pair<RexNode, Boolean> apply(RexBuilder rexBuilder, RexCall call) throws Exception {
            return Pair.of(
                    rexBuilder.makeCall(
                            op.apply(SqlKind.NOT_EQUALS),
                            call.getOperands().get(0),
                            rexBuilder.makeLiteral(0, call.getOperands().get(0).getType(), false)
                    ),
                    true);
        }
    }

    /**
     * Follows the same pattern as TO_BOOLEANRangeOfInput_Number for a string input. The
     * comparisons are made against a literal built from "" in input's type instead of against 0.
     */
    public static class TO_BOOLEANRangeOfInput_String extends RangeOfInput {
        @Override
        public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // Literal TRUE gives input = "" and FALSE gives input <> "", the inverse of applyEQ
            // below.
            return Pair.of(
                    (boolean) value.getValue() ?
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.EQUALS),
                                    input,
                                    rexBuilder.makeLiteral("", input.getType(), false)
                            ) :
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.NOT_EQUALS),
                                    input,
                                    rexBuilder.makeLiteral("", input.getType(), false)
                            ),
                    true);
        }

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // Literal TRUE gives input <> "" and FALSE gives input = "".
            return Pair.of(
                    (boolean) value.getValue() ?
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.NOT_EQUALS),
                                    input,
                                    rexBuilder.makeLiteral("", input.getType(), false)
                            ) :
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.EQUALS),
                                    input,
                                    rexBuilder.makeLiteral("", input.getType(), false)
                            ),
                    true);
        }

        /**
         * Rewrites the call into operand 0 <> "", with the literal typed like that operand, paired
         * with true.
         */
        @Override
        public Pair<RexNode, Boolean> apply(RexBuilder rexBuilder, RexCall call) throws Exception {
            return Pair.of(
                    rexBuilder.makeCall(
                            op.apply(SqlKind.NOT_EQUALS),
                            call.getOperands().get(0),
                            rexBuilder.makeLiteral("", call.getOperands().get(0).getType(), false)
                    ),
                    true);
        }
    }

    /**
     * Follows the same pattern once more, using BigDecimal.ZERO, typed as the input, as the value
     * compared against.
     */
    public static class TO_BOOLEANRangeOfInput_BegDecimal extends RangeOfInput {

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // Literal TRUE gives input <> 0 and FALSE gives input = 0, both with a BigDecimal zero
            // literal.
            return Pair.of(
                    (boolean) value.getValue() ?
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.NOT_EQUALS),
                                    input,
                                    rexBuilder.makeLiteral(BigDecimal.ZERO, input.getType(), false)
                            ) :
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.EQUALS),
                                    input,
                                    rexBuilder.makeLiteral(BigDecimal.ZERO, input.getType(), false)
                            ),
                    true);
        }

        @Override
        public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // This is the negation of applyEQ: TRUE gives input = 0 and FALSE gives input <> 0.
            return Pair.of(
                    (boolean) value.getValue() ?
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.EQUALS),
                                    input,
                                    rexBuilder.makeLiteral(BigDecimal.ZERO, input.getType(), false)
                            ) :
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.NOT_EQUALS),
                                    input,
                                    rexBuilder.makeLiteral(BigDecimal.ZERO, input.getType(), false)
                            ),
                    true);
        }

        /**
         * Rewrites the call into operand 0 <> 0 with a BigDecimal zero typed like that operand.
         */
        @Override
        public Pair<RexNode, Boolean> apply(RexBuilder rexBuilder, RexCall call) throws Exception {
            return Pair.of(
                    rexBuilder.makeCall(
                            op.apply(SqlKind.NOT_EQUALS),
                            call.getOperands().get(0),
                            rexBuilder.makeLiteral(BigDecimal.ZERO, call.getOperands().get(0).getType(), false)
                    ),
                    true);
        }
    }


    /**
     * Handles an INTEGER, BIGINT or DOUBLE input compared with a numeric literal that is first
     * narrowed to float. Integer inputs get exact comparisons for EQ, NEQ and IN, and bounds at
     * floor(v) + 1 or floor(v) - 1 for the range operators. DOUBLE inputs get open intervals built
     * from decreaseDoublePrecision and increaseDoublePrecision. Each method returns null for NaN,
     * for infinity, or for an input type outside these three; NEQ also returns null for DOUBLE.
     */
    public static class TO_FLOATRangeOfInput_Number extends RangeOfInput {

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // floatValue rounds to float precision, so a literal 16777217 is handled as 16777216.
            Float v = ((Number)value.getValue2()).floatValue();
            // NaN and infinity have no finite bound to rewrite to, so the method gives up before
            // the type switch.
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            switch (input.getType().getSqlTypeName()) {
                case INTEGER:
                case BIGINT: {
                    // The exact rewrite paired with true is built only when both isSafeConvert and
                    // isInteger accept v. The float itself becomes the literal, typed as input.
                    if (!isSafeConvert(v) || !isInteger(v)) {
                        return null;
                    }
                    return Pair.of(
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.EQUALS),
                                    input,
                                    rexBuilder.makeLiteral(v, input.getType(), false)),
                            true);
                }
                case DOUBLE: {
                    if (!isSafeConvert(v)) {
                        return null;
                    }
                    // Going through Float.toString keeps the float's shortest decimal form: 0.1f
                    // becomes 0.1 here, while plain widening would give 0.10000000149011612.
                    Double d = Double.valueOf(v.toString());

                    // The value is matched by the open interval between the two adjusted doubles,
                    // and that interval is paired with false.
                    Double decreaseDouble = decreaseDoublePrecision(d);
                    Double increaseDouble = increaseDoublePrecision(d);
                    // When a bound fails isValidDouble, only one side is kept: the lower bound if
                    // it is valid, otherwise the upper bound.
                    if (!isValidDouble(decreaseDouble) || !isValidDouble(increaseDouble)) {
                        return isValidDouble(decreaseDouble) ? Pair.of(
                                rexBuilder.makeCall(
                                        op.apply(SqlKind.GREATER_THAN),
                                        input,
                                        rexBuilder.makeLiteral(decreaseDouble, input.getType(), false)),
                                false) :
                                Pair.of(
                                        rexBuilder.makeCall(
                                                op.apply(SqlKind.LESS_THAN),
                                                input,
                                                rexBuilder.makeLiteral(increaseDouble, input.getType(), false)),
                                        false);
                    }
                    // When both bounds are valid, the result is input > decreaseDouble AND input <
                    // increaseDouble.
                    return Pair.of(
                            rexBuilder.makeCall(
                                    SqlStdOperatorTable.AND,
                                    rexBuilder.makeCall(
                                            op.apply(SqlKind.GREATER_THAN),
                                            input,
                                            rexBuilder.makeLiteral(decreaseDouble, input.getType(), false)),
                                    rexBuilder.makeCall(
                                            op.apply(SqlKind.LESS_THAN),
                                            input,
                                            rexBuilder.makeLiteral(increaseDouble, input.getType(), false))),
                            false);
                }
                default:
                    return null;
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Float v = ((Number)value.getValue2()).floatValue();
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            // Only INTEGER and BIGINT inputs are rewritten; a DOUBLE input falls through to
            // default and yields null.
            switch (input.getType().getSqlTypeName()) {
                case INTEGER:
                case BIGINT: {
                    if (!isSafeConvert(v) || !isInteger(v)) {
                        return null;
                    }
                    // For example, literal 4.0 on a BIGINT input gives input <> 4.0, with the
                    // literal built in input's type and paired with true.
                    return Pair.of(
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.NOT_EQUALS),
                                    input,
                                    rexBuilder.makeLiteral(v, input.getType(), false)),
                            true);
                }
                default:
                    return null;
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Float v = ((Number)value.getValue2()).floatValue();
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            switch (input.getType().getSqlTypeName()) {
                case INTEGER:
                case BIGINT: {
                    // Unlike EQ, isInteger is not required here, because floor handles a
                    // fractional v.
                    if (!isSafeConvert(v)) {
                        return null;
                    }
                    // v = 2.5 gives input <= 3.0, since floor(2.5) + 1 = 3. The bound lies one
                    // past floor(v), which is why the pair is flagged false.
                    return Pair.of(
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.LESS_THAN_OR_EQUAL),
                                    input,
                                    rexBuilder.makeLiteral(Math.floor(v) + 1.0D, input.getType(), false)),
                            false);
                }
                case DOUBLE: {
                    if (!isSafeConvert(v)) {
                        return null;
                    }
                    Double d = Double.valueOf(v.toString());
                    // Both LE and LT on a DOUBLE input use the strict input < increaseDouble. A
                    // bound that fails isValidDouble makes the method return null; no one-sided
                    // fallback is built.
                    Double increaseDouble = increaseDoublePrecision(d);
                    if (!isValidDouble(increaseDouble)) {
                        return null;
                    }
                    return Pair.of(
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.LESS_THAN),
                                    input,
                                    rexBuilder.makeLiteral(increaseDouble, input.getType(), false)),
                            false);
                }
                default:
                    return null;
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Float v = ((Number)value.getValue2()).floatValue();
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            switch (input.getType().getSqlTypeName()) {
                case INTEGER:
                case BIGINT: {
                    if (!isSafeConvert(v)) {
                        return null;
                    }
                    // v = 3.0 gives input < 4.0 and v = 2.5 gives input < 3.0; the bound is
                    // floor(v) + 1, as in applyLE.
                    return Pair.of(
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.LESS_THAN),
                                    input,
                                    rexBuilder.makeLiteral(Math.floor(v) + 1.0D, input.getType(), false)),
                            false);
                }
                case DOUBLE: {
                    if (!isSafeConvert(v)) {
                        return null;
                    }
                    Double d = Double.valueOf(v.toString());
                    Double increaseDouble = increaseDoublePrecision(d);
                    if (!isValidDouble(increaseDouble)) {
                        return null;
                    }
                    return Pair.of(
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.LESS_THAN),
                                    input,
                                    rexBuilder.makeLiteral(increaseDouble, input.getType(), false)),
                            false);
                }
                default:
                    return null;
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Float v = ((Number)value.getValue2()).floatValue();
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            switch (input.getType().getSqlTypeName()) {
                case INTEGER:
                case BIGINT: {
                    if (!isSafeConvert(v)) {
                        return null;
                    }
                    // v = 2.5 gives input > 1.0, since floor(2.5) - 1 = 1.
                    return Pair.of(
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.GREATER_THAN),
                                    input,
                                    rexBuilder.makeLiteral(Math.floor(v) - 1.0D, input.getType(), false)),
                            false);
                }
                case DOUBLE: {
                    if (!isSafeConvert(v)) {
                        return null;
                    }
                    Double d = Double.valueOf(v.toString());

                    // For a DOUBLE input, GT and GE both use the strict input > decreaseDouble.
                    Double decreaseDouble = decreaseDoublePrecision(d);
                    if (!isValidDouble(decreaseDouble)) {
                        return null;
                    }
                    return Pair.of(
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.GREATER_THAN),
                                    input,
                                    rexBuilder.makeLiteral(decreaseDouble, input.getType(), false)),
                            false);
                }
                default:
                    return null;
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Float v = ((Number)value.getValue2()).floatValue();
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            switch (input.getType().getSqlTypeName()) {
                case INTEGER:
                case BIGINT: {
                    if (!isSafeConvert(v)) {
                        return null;
                    }
                    // v = 2.5 gives input >= 1.0. The integer branch keeps >=, while the DOUBLE
                    // branch below uses strict >.
                    return Pair.of(
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.GREATER_THAN_OR_EQUAL),
                                    input,
                                    rexBuilder.makeLiteral(Math.floor(v) - 1.0D, input.getType(), false)),
                            false);
                }
                case DOUBLE: {
                    if (!isSafeConvert(v)) {
                        return null;
                    }
                    Double d = Double.valueOf(v.toString());

                    Double decreaseDouble = decreaseDoublePrecision(d);
                    if (!isValidDouble(decreaseDouble)) {
                        return null;
                    }
                    return Pair.of(
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.GREATER_THAN),
                                    input,
                                    rexBuilder.makeLiteral(decreaseDouble, input.getType(), false)),
                            false);
                }
                default:
                    return null;
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> literals, List<RexNode> operands) {
            // Integer inputs build a single IN list, while DOUBLE inputs build one predicate per
            // literal and join them with OR.
            switch (input.getType().getSqlTypeName()) {
                case INTEGER:
                case BIGINT: {
                    List<RexNode> inOperands = Lists.newArrayList();
                    inOperands.add(input);
                    for (RexLiteral value : literals) {
                        Float v = ((Number)value.getValue2()).floatValue();
                        if (v.isNaN() || v.isInfinite()) {
                            return null;
                        }
                        if (!isSafeConvert(v) || !isInteger(v)) {
                            return null;
                        }
                        // v.longValue() puts Long values in the list; for example, 5.0f becomes 5.
                        // A single unusable literal returns null for the whole list.
                        inOperands.add(rexBuilder.makeLiteral(v.longValue(), input.getType(), false));
                    }
                    // This branch is reached only for an empty literal list, because each literal
                    // either appends or returns null.
                    if (inOperands.size() <= 1) {
                        return Pair.of(EMPTY_RANGE_NODE, true);
                    }
                    return Pair.of(
                            rexBuilder.makeCall(
                                    SqlStdOperatorTable.IN,
                                    inOperands),
                            true);
                }
                case DOUBLE: {
                    List<RexNode> orOperands = Lists.newArrayList();
                    for (RexLiteral value : literals) {
                        Float v = ((Number)value.getValue2()).floatValue();
                        if (v.isNaN() || v.isInfinite()) {
                            return null;
                        }
                        if (!isSafeConvert(v)) {
                            return null;
                        }
                        // Float.toString again fixes the double form of each literal before its
                        // bounds are derived.
                        Double d = Double.valueOf(v.toString());
                        Double decreaseDouble = decreaseDoublePrecision(d);
                        Double increaseDouble = increaseDoublePrecision(d);

                        if (!isValidDouble(decreaseDouble) || !isValidDouble(increaseDouble)) {
                            orOperands.add(isValidDouble(decreaseDouble) ?
                                    rexBuilder.makeCall(
                                            op.apply(SqlKind.GREATER_THAN),
                                            input,
                                            rexBuilder.makeLiteral(decreaseDouble, input.getType(), false)) :
                                    rexBuilder.makeCall(
                                            op.apply(SqlKind.LESS_THAN),
                                            input,
                                            rexBuilder.makeLiteral(increaseDouble, input.getType(), false))
                            );
                        }

                        // Each literal contributes the open interval between its adjusted bounds,
                        // which are recomputed here from d.
                        orOperands.add(
                                rexBuilder.makeCall(
                                        SqlStdOperatorTable.AND,
                                        rexBuilder.makeCall(
                                                op.apply(SqlKind.GREATER_THAN),
                                                input,
                                                rexBuilder.makeLiteral(decreaseDoublePrecision(d), input.getType(), false)),
                                        rexBuilder.makeCall(
                                                op.apply(SqlKind.LESS_THAN),
                                                input,
                                                rexBuilder.makeLiteral(increaseDoublePrecision(d), input.getType(), false)))
                        );
                    }
                    // The list is empty only when the literal list is empty, because each literal
                    // either adds at least one predicate or returns null.
                    if (orOperands.isEmpty()) {
                        return Pair.of(EMPTY_RANGE_NODE, true);
                    }
                    // When operands has one element, the first predicate is returned alone with
                    // true; otherwise all predicates are joined with OR and paired with false.
                    return operands.size() == 1 ?
                            Pair.of(orOperands.get(0), true) :
                            Pair.of(
                                    rexBuilder.makeCall(
                                            SqlStdOperatorTable.OR,
                                            orOperands),
                                    false);
                }
                default:
                    return null;
            }
        }
    }

    /**
     * Follows the same pattern as TO_FLOATRangeOfInput_Number, but keeps the literal as a double
     * and passes the input's type to isSafeConvert. Only INTEGER and BIGINT inputs are rewritten;
     * any other input type, DOUBLE included, returns null.
     */
    public static class TO_DOUBLERangeOfInput_Number extends RangeOfInput {
        @Override
        public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            // doubleValue keeps more precision than the float path, so a literal 16777217 stays
            // exact.
            Double v = ((Number)value.getValue2()).doubleValue();
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            switch (input.getType().getSqlTypeName()) {
                case INTEGER:
                case BIGINT: {
                    if (!isSafeConvert(v, input.getType().getSqlTypeName())) {
                        return null;
                    }
                    // v = 7.9 gives input <= 8.0, since floor(7.9) + 1 = 8, paired with false.
                    return Pair.of(
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.LESS_THAN_OR_EQUAL),
                                    input,
                                    rexBuilder.makeLiteral(Math.floor(v) + 1.0D, input.getType(), false)),
                            false);
                }
                default:
                    return null;
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Double v = ((Number)value.getValue2()).doubleValue();
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            switch (input.getType().getSqlTypeName()) {
                case INTEGER:
                case BIGINT: {
                    if (!isSafeConvert(v, input.getType().getSqlTypeName())) {
                        return null;
                    }
                    // v = -2.5 gives input < -2.0, because floor(-2.5) is -3 and -3 + 1 = -2.
                    return Pair.of(
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.LESS_THAN),
                                    input,
                                    rexBuilder.makeLiteral(Math.floor(v) + 1.0D, input.getType(), false)),
                            false);
                }
                default:
                    return null;
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Double v = ((Number)value.getValue2()).doubleValue();
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            switch (input.getType().getSqlTypeName()) {
                case INTEGER:
                case BIGINT: {
                    if (!isSafeConvert(v, input.getType().getSqlTypeName())) {
                        return null;
                    }
                    // v = -2.5 gives input > -4.0, since floor(-2.5) - 1 = -4.
                    return Pair.of(
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.GREATER_THAN),
                                    input,
                                    rexBuilder.makeLiteral(Math.floor(v) - 1.0D, input.getType(), false)),
                            false);
                }
                default:
                    return null;
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Double v = ((Number)value.getValue2()).doubleValue();
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            switch (input.getType().getSqlTypeName()) {
                case INTEGER:
                case BIGINT: {
                    if (!isSafeConvert(v, input.getType().getSqlTypeName())) {
                        return null;
                    }
                    // v = 10.0 gives input >= 9.0, one below floor(v), paired with false.
                    return Pair.of(
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.GREATER_THAN_OR_EQUAL),
                                    input,
                                    rexBuilder.makeLiteral(Math.floor(v) - 1.0D, input.getType(), false)),
                            false);
                }
                default:
                    return null;
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input, List<RexLiteral> literals, List<RexNode> operands) {
            switch (input.getType().getSqlTypeName()) {
                case INTEGER:
                case BIGINT: {
                    List<RexNode> inOperands = Lists.newArrayList();
                    inOperands.add(input);
                    for (RexLiteral value : literals) {
                        // Unlike the other IN rewrites here, a literal with a null value is
                        // skipped instead of stopping the method.
                        if (value.getValue() == null)
                            continue;
                        Double v = ((Number)value.getValue2()).doubleValue();
                        if (v.isNaN() || v.isInfinite()) {
                            return null;
                        }
                        if (!isSafeConvert(v, input.getType().getSqlTypeName()) || !isInteger(v)) {
                            return null;
                        }
                        // The Double itself is passed to makeLiteral, typed as input; for example,
                        // 5.0 for an INTEGER input.
                        inOperands.add(rexBuilder.makeLiteral(v, input.getType(), false));
                    }
                    // This branch is reached when the literal list is empty or every literal had a
                    // null value.
                    if (inOperands.size() <= 1) {
                        return Pair.of(EMPTY_RANGE_NODE, true);
                    }
                    return Pair.of(
                            rexBuilder.makeCall(
                                    SqlStdOperatorTable.IN,
                                    inOperands),
                            true);
                }
                default:
                    return null;
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Double v = ((Number)value.getValue2()).doubleValue();
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            switch (input.getType().getSqlTypeName()) {
                case INTEGER:
                case BIGINT: {
                    // The exact rewrite, paired with true, needs isSafeConvert for input's type
                    // and isInteger to accept v.
                    if (!isSafeConvert(v, input.getType().getSqlTypeName()) || !isInteger(v)) {
                        return null;
                    }
                    // For example, 42.0 on a BIGINT input gives input = 42.0, with the literal
                    // built in input's type.
                    return Pair.of(
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.EQUALS),
                                    input,
                                    rexBuilder.makeLiteral(v, input.getType(), false)),
                            true);
                }
                default:
                    return null;
            }
        }

        @Override
        public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value, List<RexNode> operands) {
            Double v = ((Number)value.getValue2()).doubleValue();
            if (v.isNaN() || v.isInfinite()) {
                return null;
            }
            switch (input.getType().getSqlTypeName()) {
                case INTEGER:
                case BIGINT: {
                    // This method applies the same two checks as applyEQ; a value either check
                    // rejects, or a DOUBLE input, yields null.
                    if (!isSafeConvert(v, input.getType().getSqlTypeName()) || !isInteger(v)) {
                        return null;
                    }
                    // For example, 3.0 on an INTEGER input gives input <> 3.0, paired with true.
                    return Pair.of(
                            rexBuilder.makeCall(
                                    op.apply(SqlKind.NOT_EQUALS),
                                    input,
                                    rexBuilder.makeLiteral(v, input.getType(), false)),
                            true);
                }
                default:
                    return null;
            }
        }
    }

}
