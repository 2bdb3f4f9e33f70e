/*
 * Builds literals that carry a compute-service value while handing Calcite's RexLiteral a value,
 * type and type name it accepts. Before the super call, the static helpers calciteValue,
 * calciteType and calciteTypeName turn the value into a Calcite form. The original value, type and
 * type name are kept in this class's own fields. The digest is written by appendAsJava, which adds
 * the service's type markers and recurses into ARRAY, MAP and ROW values. getType, getTypeName and
 * getValue answer from the service fields, and getValue2 falls back to the Calcite copy for most
 * type names.
 */
package com.aliyun.odps.lot.cbo.rex;

import com.aliyun.odps.data.Binary;
import com.aliyun.odps.data.Char;
import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.data.IntervalYearMonth;
import com.aliyun.odps.data.Varchar;
import com.aliyun.odps.lot.cbo.type.OdpsRelDataTypeFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.avatica.util.ByteString;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.ExtensibleRexLiteral;
import org.apache.calcite.rex.RexDigestIncludeType;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.sql.SqlCollation;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.DateString;
import org.apache.calcite.util.TimeString;
import org.apache.calcite.util.TimestampString;
import org.apache.calcite.util.NlsString;
import org.apache.calcite.util.Util;

public class OdpsRexLiteral extends ExtensibleRexLiteral implements Comparable<OdpsRexLiteral> {
  /**
   * Source text of the literal; the three-argument constructor stores an empty string here.
   */
  final String originText;
  /**
   * The literal as the compute service sees it. Calcite's RexLiteral accepts fewer value classes
   * and type names (no VARCHAR, DOUBLE as Double, DATE as Calendar, ARRAY, MAP ...), so the
   * RexLiteral part holds a Calcite form of the same value (see calciteValue) and the getters
   * below answer from these fields.
   */
  private final Comparable value;
  private final RelDataType type;
  private final SqlTypeName typeName;
  /**
   * Shared by every instance and not thread-safe, so appendAsJava formats under a lock on it; for
   * example, 1234.5 prints as "1.2345E3" and 0.001 as "1E-3".
   */
  private static final DecimalFormat SCIENTIFIC_NOTATION_FMT =
      new DecimalFormat("0.################E0", DecimalFormatSymbols.getInstance(Locale.US));

  /**
   * Constructor.
   *
   * @param value    Value of literal, in Calcite's internal format. See
   *                 {@link RelDataType#getSqlTypeName()} for the mapping.
   * @param type     An instance of a row, scalar or column type.
   * @param typeName Type name
   */
  public OdpsRexLiteral(Comparable value, RelDataType type, SqlTypeName typeName) {
    this(value,type,typeName,"");
  }
  public OdpsRexLiteral(Comparable value, RelDataType type, SqlTypeName typeName, String originText) {
    // The helpers are static because they run before the instance exists; each one receives the
    // original service value.
    super(calciteValue(value, typeName), calciteType(value, type), calciteTypeName(value, typeName));
    this.originText = originText;
    this.value = value;
    this.type = type;
    this.typeName = typeName;
    // The digest is written in the compute service's literal format.
    this.digest = toJavaString(value, typeName, type, RexDigestIncludeType.NO_TYPE);
  }

  /**
   * Whether Calcite's RexLiteral takes the value under the type name as it is.
   */
  private static boolean calciteAccepts(Comparable value, SqlTypeName typeName) {
    // ANY is never passed through as is, so a value under ANY is always converted by calciteValue.
    if (typeName == SqlTypeName.ANY) {
      return false;
    }
    try {
      // valueMatchesType may fail an assertion or throw for type names it does not handle; either
      // outcome counts as not accepted.
      return RexLiteral.valueMatchesType(value, typeName, true);
    } catch (AssertionError | RuntimeException e) {
      return false;
    }
  }

  private static Comparable calciteValue(Comparable value, SqlTypeName typeName) {
    if (value == null || calciteAccepts(value, typeName)) {
      return value;
    }
    // A finite Double or Float becomes a BigDecimal built from its decimal text, so 0.1 stays 0.1
    // instead of its binary expansion; NaN and infinities fall through to the text form, e.g.
    // "DOUBLE:NaN".
    if (value instanceof Double || value instanceof Float) {
      double d = ((Number) value).doubleValue();
      if (!Double.isNaN(d) && !Double.isInfinite(d)) {
        return new BigDecimal(value.toString());
      }
    }
    if (value instanceof Calendar && typeName == SqlTypeName.DATE) {
      return DateString.fromCalendarFields((Calendar) value);
    }
    if (value instanceof Calendar && typeName == SqlTypeName.TIME) {
      return TimeString.fromCalendarFields((Calendar) value);
    }
    if (value instanceof Timestamp) {
      Timestamp ts = (Timestamp) value;
      // getTime already includes the milliseconds of the fraction, so they are removed to get
      // whole-second millis before withNanos restores the full fraction; for example, getTime 1500
      // with nanos 500000000 gives 1000 ms plus .5 s.
      return TimestampString.fromMillisSinceEpoch(ts.getTime() - ts.getNanos() / 1000000)
          .withNanos(ts.getNanos());
    }
    if (value instanceof NlsString) {
      NlsString nls = (NlsString) value;
      // An NlsString missing its charset or collation is rebuilt from its text with UTF-16LE and
      // IMPLICIT.
      return nls.getCharset() != null && nls.getCollation() != null
          ? nls : calciteNls(nls.getValue());
    }
    // Everything else is held by Calcite as the text of its digest.
    return calciteNls(toJavaString(value, typeName));
  }

  /**
   * Calcite's RexLiteral takes a CHAR value only with a charset and a collation.
   */
  private static NlsString calciteNls(String text) {
    return new NlsString(text, "UTF-16LE", SqlCollation.IMPLICIT);
  }

  /**
   * Must mirror calciteValue's choices: BigDecimal maps to DOUBLE, DateString to DATE, TimeString
   * to TIME, TimestampString to TIMESTAMP, and any text form to CHAR.
   */
  private static SqlTypeName calciteTypeName(Comparable value, SqlTypeName typeName) {
    if (value == null) {
      // A null under ANY is typed NULL for Calcite; a null under any other name keeps that name.
      return typeName == SqlTypeName.ANY ? SqlTypeName.NULL : typeName;
    }
    if (calciteAccepts(value, typeName)) {
      return typeName;
    }
    Comparable v = calciteValue(value, typeName);
    if (v instanceof BigDecimal) {
      return SqlTypeName.DOUBLE;
    } else if (v instanceof DateString) {
      return SqlTypeName.DATE;
    } else if (v instanceof TimeString) {
      return SqlTypeName.TIME;
    } else if (v instanceof TimestampString) {
      return SqlTypeName.TIMESTAMP;
    }
    return SqlTypeName.CHAR;
  }

  /**
   * Calcite wants a nullable type exactly for the null literal.
   */
  private static RelDataType calciteType(Comparable value, RelDataType type) {
    // Nullability is flipped only when it disagrees with the value: a null value needs a nullable
    // type and a non-null value needs a NOT NULL type.
    if ((value == null) == type.isNullable()) {
      return type;
    }
    return OdpsRelDataTypeFactory.INSTANCE.createTypeWithNullability(type, value == null);
  }

  private static String toJavaString(Comparable value, SqlTypeName typeName) {
    return typeName + ":" + value;
  }

  @Override
  public RelDataType getType() {
    return type;
  }

  @Override
  public SqlTypeName getTypeName() {
    return typeName;
  }

  /** Returns whether value is appropriate for its type. (We have rules about
   * these things!) */
  public static boolean valueMatchesOdpsType(Comparable value, SqlTypeName typeName, boolean strict) {
    // A null value matches every type; the listed names check the service's value classes, and all
    // other names defer to calciteAccepts, which rejects every value under ANY.
    if (value == null) {
      return true;
    }
    switch (typeName) {
      case VARCHAR:
        return value instanceof NlsString;
      case TIMESTAMP:
        return value instanceof Timestamp;
      case FLOAT:
        return value instanceof Float;
      case DOUBLE:
        return value instanceof Double || value instanceof BigDecimal;
      case DATE:
      case TIME:
        return value instanceof Calendar;
      case ARRAY:
        return value instanceof List;
      case MAP:
        return value instanceof Map;
      default:
        return calciteAccepts(value, typeName);
    }
  }

  /**
   * ODPS 需要在各种格式后加表示类型后缀
   */
  protected void appendAsJava(
      Comparable value,
      Appendable pw,
      RelDataType type,
      SqlTypeName typeName,
      boolean javaStyle,
      RexDigestIncludeType includeType) {
    // Forced to NO_TYPE, so the digest and every nested element are printed without type
    // information whatever the caller asks for.
    includeType = RexDigestIncludeType.NO_TYPE;
    try {
      // A null value prints as null followed by the type's text in parentheses, whatever the type
      // name.
      if (value == null) {
        pw.append("null(");
        pw.append(type.toString());
        pw.append(')');
        return;
      }
      switch (typeName) {
        case VARCHAR:
        case CHAR:
          int precision = type.getPrecision();
          // Unbounded precision prints the prefix S with no length; otherwise VC(n) or C(n) comes
          // first, so 'ab' under VARCHAR(10) prints as VC(10)'ab'.
          if (precision == Integer.MAX_VALUE) {
            pw.append("S");
            if (value instanceof Varchar) {
              value = ((Varchar) value).getValue();
            } else if (value instanceof Char) {
              value = ((Char) value).getValue();
            }
          } else {
            if (typeName == SqlTypeName.VARCHAR) {
              pw.append("VC(");
              if (value instanceof Varchar) {
                value = ((Varchar) value).getValue();
              }
            }else if (typeName == SqlTypeName.CHAR){
              pw.append("C(");
              if (value instanceof Char) {
                value = ((Char) value).getValue();
              }
            }
            pw.append(precision + "");
            pw.append(")");
          }


          NlsString nlsString = null;
          // A plain String gets the type's charset and collation; any other value must already be
          // an NlsString for the cast to succeed.
          if (value instanceof String){
            nlsString = new NlsString((String) value, type.getCharset().name(), type.getCollation());
          } else{
            nlsString = (NlsString) value;
          }
          if (javaStyle) {
            // toJavaString always passes javaStyle false, so digests take the asSql branch, which
            // prints the quoted text.
            Util.printJavaString(
                pw,
                nlsString.getValue(),
                true);
          } else {
            pw.append(nlsString.asSql(false, false));
          }
          break;
        case TIMESTAMP:
          pw.append(value.toString());
          break;
        case FLOAT:
          pw.append(value.toString());
          pw.append("F");
          break;
        case DOUBLE:
          synchronized (SCIENTIFIC_NOTATION_FMT) {
            pw.append(SCIENTIFIC_NOTATION_FMT.format(value));
          }
          break;
        case DATE:
          // A java.util.Date is first turned into a Calendar holding the same millisecond instant;
          // DateString then prints yyyy-MM-dd.
          value = normalizeDate(value);
          pw.append(DateString.fromCalendarFields((Calendar)value).toString());
          break;
        case TIME:
          value = normalizeDate(value);
          // The first 19 characters of Timestamp text are the date and hh:mm:ss, so any fraction
          // of a second is dropped.
          pw.append(new Timestamp(((Calendar) value).getTimeInMillis()).toString().substring(0,19));
          break;
        case ARRAY:
          pw.append("ARRAY{");
          boolean first = true;
          RelDataType componentType = type.getComponentType();
          // Each element is printed with the component type, so a BIGINT array of 1 and 2 prints
          // as ARRAY{1L,2L}.
          for (Comparable element : (List<Comparable>) value) {
            if (first) {
              first = false;
            } else {
              pw.append(',');
            }
            appendAsJava(
                element,
                pw,
                componentType,
                componentType.getSqlTypeName(),
                javaStyle,
                includeType);
          }
          pw.append('}');
          break;
        case MAP:
          pw.append("MAP{");
          first = true;
          RelDataType keyType = type.getKeyType();
          RelDataType valueType = type.getValueType();
          // The value must be a ComparableLinkedHashMap for this cast to succeed; each entry
          // prints as (key,value) using the key and value types.
          for (Map.Entry<Comparable, Comparable> kv : (Set<Map.Entry<Comparable, Comparable>>) ((ComparableLinkedHashMap) value).entrySet()) {
            if (first) {
              first = false;
            } else {
              pw.append(',');
            }
            pw.append('(');
            appendAsJava(
                kv.getKey(),
                pw,
                keyType,
                keyType.getSqlTypeName(),
                javaStyle,
                includeType);
            pw.append(',');
            appendAsJava(
                kv.getValue(),
                pw,
                valueType,
                valueType.getSqlTypeName(),
                javaStyle,
                includeType);
            pw.append(')');
          }
          pw.append('}');
          break;
        case BOOLEAN:
          assert value instanceof Boolean;
          pw.append(((Boolean) value).toString());
          break;
        // The suffix distinguishes integer widths in the digest: 5 prints as 5Y for TINYINT, 5S
        // for SMALLINT, 5 for INTEGER, 5L for BIGINT and 5BD for DECIMAL.
        case TINYINT:
          assert value instanceof Number;
          pw.append(value.toString());
          pw.append("Y");
          break;
        case SMALLINT:
          assert value instanceof Number;
          pw.append(value.toString());
          pw.append("S");
          break;
        case INTEGER:
          assert value instanceof Number;
          pw.append(value.toString());
          break;
        case DECIMAL:
          assert value instanceof BigDecimal;
          pw.append(value.toString());
          pw.append("BD");
          break;
        case BIGINT:
          assert value instanceof Number;
          // longValue truncates any fractional part before printing.
          pw.append(((Number) value).longValue() + "");
          pw.append('L');
          break;
        case BINARY:
          // A service Binary is turned into a ByteString so that both forms print as hex inside
          // X'...'.
          value = normalizeBinary(value);
          pw.append("X'");
          pw.append(((ByteString) value).toString(16));
          pw.append("'");
          break;
        case NULL:
          assert value == null;
          pw.append("null");
          break;
        case SYMBOL:
          assert value instanceof Enum;
          pw.append("FLAG(");
          pw.append(value.toString());
          pw.append(")");
          break;
        case INTERVAL_DAY_SECOND:
        case INTERVAL_YEAR_MONTH:
          // Intervals print as a BigDecimal count: total months for year-month, total nanoseconds
          // for day-time.
          value = normalizeInterval(value);
          pw.append(value.toString());
          break;
        case ROW:
          first = true;
          List list = (List) value;
          pw.append('[');
          int i = 0;
          List<RelDataTypeField> fields = type.getFieldList();
          for (Object field : list) {
            if (first) {
              first = false;
            } else {
              pw.append(", ");
            }
            // Fields are matched to values by position, and a field held as a RexLiteral is
            // unwrapped to its value before printing; elements are separated by a comma and a
            // space.
            RelDataType fieldType = fields.get(i).getType();
            appendAsJava(
                (Comparable) (field instanceof RexLiteral ? ((RexLiteral)field).getValue() : field),
                pw,
                fieldType,
                fieldType.getSqlTypeName(),
                javaStyle,
                includeType);
            ++i;
          }
          pw.append(']');
          break;
        default:
          pw.append(String.valueOf(value));
          break;
      }
    } catch (IOException e) {
      // Appendable declares IOException, so it is rethrown unchecked.
      throw new IllegalStateException(
          "The destination Appendable should not incur I/O.", e);
    }
  }

  protected RexDigestIncludeType digestIncludesType() {
    return RexDigestIncludeType.NO_TYPE;
  }


  private static Comparable normalizeBinary(Comparable v){
    if (v instanceof Binary){
      v = fromOdpsBinaryValue((Binary)v);
    }

    return v;
  }

  private static Comparable normalizeDate(Comparable v) {
    if (v instanceof Date){
      Calendar c = Calendar.getInstance();
      c.setTimeInMillis(fromOdpsDateValue((Date)v));
      v = c;
    }
    return v;
  }

  private static Comparable normalizeInterval(Comparable v) {
    if (v instanceof IntervalDayTime){
      v = fromOdpsIntervalValue((IntervalDayTime)v);
    } else if (v instanceof IntervalYearMonth){
      v = fromOdpsIntervalValue((IntervalYearMonth)v);
    }
    return v;
  }

  private static ByteString fromOdpsBinaryValue(Binary b){
    return new ByteString(b.data());
  }

  /**
   * Epoch milliseconds of the date, later loaded into a Calendar by normalizeDate.
   */
  public static Long fromOdpsDateValue(Date d){
    return d.getTime();
  }

  public static BigDecimal fromOdpsIntervalValue(IntervalYearMonth iym){
    return new BigDecimal(iym.getTotalMonths());
  }

  public static BigDecimal fromOdpsIntervalValue(IntervalDayTime idt){
    long seconds = idt.getTotalSeconds();
    int nanos = idt.getNanos();
    // Seconds are scaled to nanoseconds before the fraction is added; 2 s and 300 ns give
    // 2000000300.
    return new BigDecimal(seconds).scaleByPowerOfTen(9).add(new BigDecimal(nanos));
  }

  protected String toJavaString(
      Comparable value,
      SqlTypeName typeName,
      RelDataType type,
      RexDigestIncludeType includeType) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    // The switch uses the RelDataType's own type name, not the typeName argument, so the digest
    // follows the type object when the two differ.
    appendAsJava(
        value,
        pw,
        type,
        type.getSqlTypeName(),
        /* java */ false,
        includeType);
    pw.flush();
    return sw.toString();
  }

  @Override
  public Comparable getValue() {
    // Checked only when assertions are enabled; the service-side value is returned, not the
    // Calcite copy held by the superclass.
    assert valueMatchesOdpsType(value, typeName, true) : value;
    return value;
  }

  public Object getValue2() {
    // Date and time names return the service Calendar rather than Calcite's DateString or
    // TimeString; other names answer from the Calcite copy.
    switch (typeName) {
      case DATE:
      case TIME:
      case TIME_WITH_LOCAL_TIME_ZONE:
        return value;
      default:
        return super.getValue2();
    }
  }

  @Override
  public int compareTo(OdpsRexLiteral other) {
    // Null sorts after any non-null value, and two nulls are equal; non-null values use the
    // value's own compareTo.
    return value == null
            ? (other.value == null
            ? 0       // null == null
            : 1)      // null > not-null
            : (other.value == null
            ? -1      // not-null < null
            : value.compareTo(other.value));
  }

  public String getOriginText() {
    return originText;
  }
}
