/*
 * Rewrites predicates on the result of a date/time conversion into predicates on its input, with
 * one class per conversion overload, so a filter such as TO_DATE(x) = literal can be tested on x
 * directly. Classes that extend IncreaseFunctionRangeOfInput only supply getValue, which maps the
 * compared literal to the matching input value or returns null for a literal they reject.
 * TODATERangeOfInput builds each rewritten RexCall itself, turning the Calendar literal into date
 * text of the input's string type. Names such as op and tz and the format and parse helpers are
 * inherited from the base types.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.RangeOfInput;
import com.aliyun.odps.data.Char;
import com.aliyun.odps.data.Varchar;
import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.fun.SqlStdOperatorTable;
import org.apache.calcite.util.Pair;

public class BuiltInDateTimeConverterRangeOfInput {

  /**
   * Inverse side of TO_INT: the compared literal is a count of seconds, and getValue turns it into
   * the Timestamp input that would produce it.
   */
  public static class TOINTRangeOfInput
      extends BuiltInFunctionRangeOfInput.IncreaseFunctionRangeOfInput<Timestamp> {

    @Override
    protected Timestamp getValue(RexLiteral literal, List<RexNode> rexNodes) {
      // getValue2 gives the literal's numeric value, and casting through Number accepts any boxed
      // integral type, widened to long.
      long time = ((Number) literal.getValue2()).longValue();
      // A literal above 253402387, or one that is zero or negative, gets null instead of a
      // Timestamp.
      if (time > 253402387 || time <= 0) {
        return null;
      }
      // Seconds become milliseconds in long arithmetic; for example, 86400 gives new
      // Timestamp(86400000).
      return new Timestamp(time * 1000L);
    }
  }

  public static class TOBIGINTRangeOfInput
      extends BuiltInFunctionRangeOfInput.IncreaseFunctionRangeOfInput<Timestamp> {

    @Override
    protected Timestamp getValue(RexLiteral literal, List<RexNode> rexNodes) {
      // Unlike the TO_INT case, the value is cast straight to Long, so getValue2 must yield a Long
      // here; the same bounds follow.
      long time = (Long) literal.getValue2();
      if (time > 253402387 || time <= 0) {
        return null;
      }
      return new Timestamp(time * 1000);
    }
  }

  /**
   * Inverse side of TO_STRING over java.sql.Date: the compared string literal is parsed back into
   * a date, so a comparison on the string result can be tested against the date input.
   */
  public static class TOSTRINGRangeOfInput_sql_Date
      extends BuiltInFunctionRangeOfInput.IncreaseFunctionRangeOfInput<java.sql.Date> {

    @Override
    protected java.sql.Date getValue(RexLiteral literal, List<RexNode> rexNodes) {
      return parseDate(literal.getValueAs(String.class), true);
    }
  }

  /**
   * The same idea for java.util.Date inputs, except that the literal is parsed as a full date-time
   * with parseDateTime.
   */
  public static class TOSTRINGRangeOfInput_util_Date
      extends BuiltInFunctionRangeOfInput.IncreaseFunctionRangeOfInput<Date> {

    @Override
    protected Date getValue(RexLiteral literal, List<RexNode> rexNodes) {
      return parseDateTime(literal.getValueAs(String.class));
    }
  }

  /**
   * Rewrites comparisons on TO_DATE(x), where x is text, into comparisons on x itself; T is the
   * text type of x, and getValue wraps a date string in it. Text such as Y-3-5 and Y-03-05 may
   * name the same date, so equality-style tests expand to every spelling.
   */
  public abstract static class TODATERangeOfInput<T> extends RangeOfInput {

    abstract T getValue(String date);

    /**
     * Lists every spelling of the literal date, with month and day each either padded to two
     * digits or not, and the year left as is. For example, year Y, month 3, day 5 yields Y-3-5,
     * Y-3-05, Y-03-5, Y-03-05 in that order, while a two-digit month and day yield one string.
     */
    private List<String> getAllFormatDate(RexLiteral value) {
      LinkedList<String> date = Lists.newLinkedList();
      // Here a date literal holds a Calendar, so value must be a date literal or this cast throws.
      Calendar calendar = (Calendar) value.getValue();
      // Year, month and day are taken as plain digits; the month field is zero-based.
      String year = String.valueOf(calendar.get(Calendar.YEAR));
      String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
      String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
      date.add(year + '-' + month);
      if (month.length() == 1) {
        date.add(year + "-0" + month);
      }
      // The count is read once because the loop appends to the same queue. Each pass removes one
      // year-month prefix from the head and appends its full dates at the tail, so only full dates
      // remain.
      int size = date.size();
      for (int i = 0; i < size; ++i) {
        String d = date.poll();
        date.add(d + '-' + day);
        if (day.length() == 1) {
          date.add(d + "-0" + day);
        }
      }
      return date;
    }

    /**
     * No rewritten predicate is given for null tests; both IS NOT NULL and IS NULL return null.
     */
    @Override
    public Pair<RexNode, Boolean> applyIsNotNull(RexBuilder rexBuilder, RexCall call) {
      return null;
    }

    @Override
    public Pair<RexNode, Boolean> applyIsNull(RexBuilder rexBuilder, RexCall call) {
      return null;
    }

    /**
     * Builds x IN (...) over every spelling of every literal, so one date can add up to four
     * items; here the spellings go straight into literals of the input's type, without getValue.
     */
    @Override
    public Pair<RexNode, Boolean> applyIN(RexBuilder rexBuilder, RexNode input,
                                          List<RexLiteral> value, List<RexNode> operands) {
      List<RexNode> inOperands = Lists.newArrayList();
      inOperands.add(input);
      for (RexLiteral l : value) {
        inOperands.addAll(getAllFormatDate(l).stream()
                              .map(d -> rexBuilder.makeLiteral(d, input.getType(), false))
                              .collect(Collectors.toList()));
      }
      // The Boolean is false here, as in every multi-spelling case; only the single-spelling EQ
      // and NEQ paths return true.
      return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.IN), inOperands), false);
    }

    @Override
    public Pair<RexNode, Boolean> applyGT(RexBuilder rexBuilder, RexNode input, RexLiteral value,
                                          List<RexNode> operands) {
      // Range tests use a single spelling. GT and LE format the Calendar with dateParseFormat, LT
      // and GE use dateFormat, and getValue wraps the text as a literal of x's type.
      String date = dateParseFormat().format(((Calendar) value.getValue()).getTime());
      return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN), input,
                                         rexBuilder.makeLiteral(getValue(date), input.getType(),
                                                                false)),
                     false);
    }

    @Override
    public Pair<RexNode, Boolean> applyLE(RexBuilder rexBuilder, RexNode input, RexLiteral value,
                                          List<RexNode> operands) {
      String date = dateParseFormat().format(((Calendar) value.getValue()).getTime());
      return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN_OR_EQUAL),
                                         input, rexBuilder.makeLiteral(getValue(date),
                                                                       input.getType(), false)),
                     false);
    }

    @Override
    public Pair<RexNode, Boolean> applyLT(RexBuilder rexBuilder, RexNode input, RexLiteral value,
                                          List<RexNode> operands) {
      String date = dateFormat().format(((Calendar) value.getValue()).getTime());
      return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.LESS_THAN),
                                         input, rexBuilder.makeLiteral(getValue(date),
                                                                       input.getType(), false)),
                     false);
    }

    @Override
    public Pair<RexNode, Boolean> applyNEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value,
                                           List<RexNode> operands) {
      // With one spelling, x <> s is returned with the flag true. With several, x must differ from
      // each, so the spellings are ANDed; for example, Y-3-5 gives four NOT_EQUALS terms.
      List<String> date = getAllFormatDate(value);
      return date.size() == 1 ? Pair.of(rexBuilder.makeCall(op.apply(SqlKind.NOT_EQUALS), input,
                                                            rexBuilder.makeLiteral(getValue(
                                                                date.get(0)), input.getType(),
                                                                                   false)),
                                        true) :
                 Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.AND, date.stream().map(
                     d -> rexBuilder.makeCall(op.apply(SqlKind.NOT_EQUALS), input,
                                              rexBuilder.makeLiteral(getValue(d),
                                                                     input.getType(),
                                                                     false)))
                     .collect(Collectors.toList())),
                         false);
    }

    @Override
    public Pair<RexNode, Boolean> applyGE(RexBuilder rexBuilder, RexNode input, RexLiteral value,
                                          List<RexNode> operands) {
      String date = dateFormat().format(((Calendar) value.getValue()).getTime());
      return Pair.of(rexBuilder.makeCall(op.apply(SqlKind.GREATER_THAN_OR_EQUAL),
                                         input, rexBuilder.makeLiteral(getValue(date),
                                                                       input.getType(), false)),
                     false);
    }

    @Override
    public Pair<RexNode, Boolean> applyEQ(RexBuilder rexBuilder, RexNode input, RexLiteral value,
                                          List<RexNode> operands) {
      // Mirror of NEQ: one spelling gives x = s with the flag true, and several give an OR of
      // equalities, since x matching any spelling names the same date.
      List<String> date = getAllFormatDate(value);
      return date.size() == 1 ? Pair.of(rexBuilder.makeCall(op.apply(SqlKind.EQUALS), input,
                                                            rexBuilder.makeLiteral(getValue(
                                                                date.get(0)), input.getType(),
                                                                                   false)),
                                        true) :
                 Pair.of(rexBuilder.makeCall(SqlStdOperatorTable.OR, date.stream().map(
                     d -> rexBuilder.makeCall(op.apply(SqlKind.EQUALS), input,
                                              rexBuilder.makeLiteral(getValue(d),
                                                                     input.getType(),
                                                                     false)))
                     .collect(Collectors.toList())),
                         false);
    }
  }

  /**
   * String inputs use the formatted date text as is, while the Char and Varchar variants below
   * wrap it in those types.
   */
  public static class TODATERangeOfInput_String extends TODATERangeOfInput<String> {

    @Override
    String getValue(String s) {
      return s;
    }
  }

  public static class TODATERangeOfInput_Char extends TODATERangeOfInput<Char> {

    @Override
    protected Char getValue(String s) {
      return new Char(s);
    }
  }

  public static class TODATERangeOfInput_Varchar extends TODATERangeOfInput<Varchar> {

    @Override
    protected Varchar getValue(String s) {
      return new Varchar(s);
    }
  }

  /**
   * Inverse of TO_DATETIME(Timestamp): the Calendar literal's epoch millis become a Timestamp for
   * the same instant.
   */
  public static class TODATETIMERangeOfInput_java_sql_Timestamp
      extends BuiltInFunctionRangeOfInput.IncreaseFunctionRangeOfInput<Timestamp> {

    @Override
    protected Timestamp getValue(RexLiteral literal, List<RexNode> rexNodes) {
      return new Timestamp(
          ((Calendar) literal.getValue()).getTime().getTime());
    }
  }

  public static class TODATETIMERangeOfInput_String
      extends BuiltInFunctionRangeOfInput.IncreaseFunctionRangeOfInput<String> {

    @Override
    protected String getValue(RexLiteral literal, List<RexNode> rexNodes) {
      Calendar calendar = (Calendar) literal.getValue();
      // A year that dateCanConvert rejects for zone tz gets null instead of formatted text.
      if (!BuiltInDateTimeFunctionRangeOfInput.dateCanConvert(tz, calendar.get(Calendar.YEAR))) {
        return null;
      }
      // Otherwise the literal is rendered with dateTimeFormat, giving text to compare against the
      // string input.
      return dateTimeFormat().format(calendar.getTime());
    }

    @Override
    protected Boolean isEquivalentInUNEExp() {
      return false;
    }
  }

  /**
   * Inverse of TO_TIMESTAMP(java.util.Date): the literal holds a Timestamp whose millis are copied
   * into a Date, so any nanos below a millisecond are dropped.
   */
  public static class TOTIMESTAMPRangeOfInput_java_util_Date
      extends BuiltInFunctionRangeOfInput.IncreaseFunctionRangeOfInput<Date> {

    @Override
    protected Date getValue(RexLiteral literal, List<RexNode> rexNodes) {
      return new Date(((Timestamp) literal.getValue()).getTime());
    }
  }

  /**
   * Inverse of TO_TIMESTAMP(Long): the Timestamp literal maps back to its epoch millis.
   */
  public static class TOTIMESTAMPRangeOfInput_Long
      extends BuiltInFunctionRangeOfInput.IncreaseFunctionRangeOfInput<Long> {

    @Override
    protected Long getValue(RexLiteral literal, List<RexNode> rexNodes) {
      return ((Timestamp) literal.getValue()).getTime();
    }
  }
}
