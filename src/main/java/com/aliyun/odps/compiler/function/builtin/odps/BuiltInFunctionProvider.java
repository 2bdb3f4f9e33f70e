/*
 * Supplies the shared state and helpers that built-in SQL functions inherit. initialize stores the
 * execution context and reads strict mode and Hive compatibility from it. Those two flags then
 * steer how bad data, bigint bounds and decimal overflow are handled. The inner resolvers work out
 * aggregate result types for decimal arguments through the context's type conversion, and the
 * playback helpers derive a timestamp from an instance ID property. initialize must run before any
 * of these, since each reads the context or the flags it sets.
 */
package com.aliyun.odps.compiler.function.builtin.odps;

import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionExecutionContextInsider;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.Type;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.Function;

public class BuiltInFunctionProvider implements FunctionExecutionContextInsider {
  protected static final Charset UTF8 = Charset.forName("UTF8");
  FunctionExecutionContext context;
  boolean isStrict;

  boolean hiveCompatible;

  @Override
  public void initialize(FunctionExecutionContext context) {
    this.context = context;
    this.isStrict = Boolean.parseBoolean(context.getProperties().getProperty("odps.sql.udf.strict.mode"));
    this.hiveCompatible = context.isHiveCompatible();
  }

  /**
   * Returns silently unless strict mode is on and Hive compatibility is off, so callers must still
   * produce a fallback value after calling it.
   */
  protected void handleBadData(String msg) {
    if (!hiveCompatible && isStrict) {
      throw new RuntimeException(msg);
    }
  }

  protected long maxBigint() {
    return Long.MAX_VALUE;
  }

  /**
   * Outside Hive compatibility the range is symmetric, so Long.MIN_VALUE itself counts as out of
   * range.
   */
  protected long minBigint() {
    return hiveCompatible ? Long.MIN_VALUE : -Long.MAX_VALUE;
  }

  /**
   * As an inner class it reads the enclosing provider's context. The first argument's type must
   * already be a DecimalType or the cast throws ClassCastException; the two resolvers below follow
   * the same pattern.
   */
  public class SumAggTypeResolver implements Function<FunctionArgumentsInfo, Type> {

    @Override
    public Type apply(FunctionArgumentsInfo argsInfo) {
      DecimalType argType = (DecimalType) argsInfo.getArguments().get(0).getType();
      return context.getTypeConversion().inferSumDecimalReturnType(argType);
    }
  }

  public class AvgDecimalReturnTypeResolver implements Function<FunctionArgumentsInfo, Type> {

    @Override
    public Type apply(FunctionArgumentsInfo argsInfo) {
      DecimalType argType = (DecimalType) argsInfo.getArguments().get(0).getType();
      return context.getTypeConversion().inferAvgDecimalReturnType(argType);
    }
  }

  public class MedianDecimalReturnTypeResolver implements Function<FunctionArgumentsInfo, Type> {

    @Override
    public Type apply(FunctionArgumentsInfo argsInfo) {
      DecimalType argType = (DecimalType) argsInfo.getArguments().get(0).getType();
      return context.getTypeConversion().inferMedianDecimalReturnType(argType);
    }
  }

  /**
   * createDecimal always permits rounding, while normalizeDecimal permits it only outside Hive
   * compatibility.
   */
  BigDecimal createDecimal(BigDecimal bd, int precision, int scale) {
    return normalizeDecimal(bd, true, precision, scale);
  }

  BigDecimal normalizeDecimal(BigDecimal bd, int precision, int scale) {
    return normalizeDecimal(bd, !hiveCompatible, precision, scale);
  }

  private BigDecimal normalizeDecimal(BigDecimal bd, boolean allowRounding,
                                        int precision, int scale) {
    try {
      return DecimalUtil.normalize(bd, allowRounding, precision, scale, scale);
    } catch (DecimalUtil.DecimalOverflowException ex) {
      // On overflow, Hive-compatible mode yields a SQL null instead of failing the query.
      if (hiveCompatible) {
        return null;
      } else {
        throw new ArithmeticException("Data overflow - " +
            "Convert from " + bd + " to decimal(" + precision + "," + scale + ") overflow");
      }
    }
  }

  protected TimeZone getProjectTimeZone() {
    return this.context.getProjectTimeZone();
  }

  private Date playbackInstanceTime = null;

  public Date getPlaybackOriginalInstanceRunTime() {
    if (context == null) return null;
    // Only a successful parse is cached; a missing or unparsable property is read and parsed again
    // on every call.
    if (playbackInstanceTime != null) return playbackInstanceTime;
    String instanceId = context.getProperties().getProperty("odps.sql.playback.original.instanceid");
    if (instanceId == null || instanceId.length() < 18) {
      return null;
    }
    playbackInstanceTime = getInstanceTime(instanceId);
    return playbackInstanceTime;
  }

  public static Date getInstanceTime(String instanceId) {
    if (instanceId == null || instanceId.length() < 18) {
      return null;
    }
    // Characters 0 to 13 are read as yyyyMMddHHmmss in UTC, and the digits from index 14 up to the
    // first 'g' are added as milliseconds, so a suffix of "123g" adds 123 ms. A 'g' at index 14,
    // no 'g' at all, or any parse failure gives null.
    String timePart = instanceId.substring(0, 14);
    int millisEnd = instanceId.indexOf('g', 14);
    if (millisEnd <= 14) {
      return null;
    }
    String milliPart = instanceId.substring(14, millisEnd);
    try {
      java.text.SimpleDateFormat dateFmt = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
      dateFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
      Date date = dateFmt.parse(timePart);
      long millis = Long.parseLong(milliPart);
      date = new Date(date.getTime() + millis);
      return date;
    } catch (Exception e) {
      return null;
    }
  }
}
