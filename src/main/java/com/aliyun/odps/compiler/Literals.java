/*
 * Converts literal values to a compact string per type and back again, choosing the format by the
 * literal's type through two TypeVisitor implementations. toString uses one shared, stateless
 * visitor. fromString builds a new FromStringVisitor on each call; its date-time function provider
 * is initialized from the given context and handed to the date, datetime and timestamp literals it
 * creates. For integer, double, decimal, date, datetime, timestamp, interval, string and boolean
 * values the two formats mirror each other. Binary values are only written, never read back.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInDateTimeFunctionProvider;
import com.aliyun.odps.compiler.type.AnyType;
import com.aliyun.odps.compiler.type.BinaryType;
import com.aliyun.odps.compiler.type.BooleanType;
import com.aliyun.odps.compiler.type.BuiltInArrayTypeDefinition;
import com.aliyun.odps.compiler.type.BuiltInMapTypeDefinition;
import com.aliyun.odps.compiler.type.CharType;
import com.aliyun.odps.compiler.type.DateTimeType;
import com.aliyun.odps.compiler.type.DateType;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.ErrorType;
import com.aliyun.odps.compiler.type.FloatingPointType;
import com.aliyun.odps.compiler.type.InstantiatedGenericType;
import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.IntervalDayTimeType;
import com.aliyun.odps.compiler.type.IntervalYearMonthType;
import com.aliyun.odps.compiler.type.SimpleStructType;
import com.aliyun.odps.compiler.type.StringType;
import com.aliyun.odps.compiler.type.TimestampType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeParameter;
import com.aliyun.odps.compiler.type.TypeVisitor;
import com.aliyun.odps.compiler.type.VarCharType;
import com.aliyun.odps.compiler.type.VoidType;
import com.aliyun.odps.data.Binary;
import com.aliyun.odps.data.IntervalDayTime;
import com.aliyun.odps.data.IntervalYearMonth;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Date;

/**
 * 常量的helper类。
 */
public final class Literals {
  /**
   * Maps a literal's Java value to its string form. Each method casts the value to the class its
   * type implies, e.g. a DateType value must be a java.util.Date, or a ClassCastException is
   * thrown.
   */
  private static final TypeVisitor<String, Object> ToStringVisitor =
      new TypeVisitor<String, Object>() {
        @Override
        public String visit(IntegerType t, Object o) {
          return o.toString();
        }

        @Override
        public String visit(FloatingPointType t, Object o) {
          return o.toString();
        }

        @Override
        public String visit(DecimalType t, Object o) {
          return o.toString();
        }

        @Override
        public String visit(DateType t, Object o) {
          // Dates and datetimes are written as epoch milliseconds, the same number fromString
          // passes back to the Date constructor.
          return String.valueOf(((Date) o).getTime());
        }

        @Override
        public String visit(DateTimeType t, Object o) {
          return String.valueOf(((Date) o).getTime());
        }

        @Override
        public String visit(TimestampType t, Object o) {
          Timestamp ts = (Timestamp) o;
          // Timestamp nanos are never negative, so the seconds are rounded down: 1500 ms gives
          // "1.500000000", and -500 ms gives floorDiv -1 with nanos 500000000, i.e.
          // "-1.500000000". The fraction is the raw nanosecond count, not a decimal fraction.
          return String.format("%s.%s", Math.floorDiv(ts.getTime(), 1000L), ts.getNanos());
        }

        @Override
        public String visit(IntervalYearMonthType t, Object o) {
          // Year-month intervals are written as one total month count, e.g. 1 year 2 months
          // becomes "14".
          return String.valueOf(((IntervalYearMonth) o).getTotalMonths());
        }

        @Override
        public String visit(IntervalDayTimeType t, Object o) {
          IntervalDayTime ts = (IntervalDayTime) o;
          // Day-time intervals use the same seconds.nanos layout as timestamps, and fromString
          // splits them apart the same way.
          return String.format("%s.%s", ts.getTotalSeconds(), ts.getNanos());
        }

        @Override
        public String visit(StringType t, Object o) {
          return o.toString();
        }

        @Override
        public String visit(CharType t, Object o) {
          // With assertions enabled, CHAR and VARCHAR values fail here; with assertions off they
          // fall back to plain toString.
          assert false;
          return o.toString();
        }

        @Override
        public String visit(VarCharType t, Object o) {
          assert false;
          return o.toString();
        }

        @Override
        public String visit(BooleanType t, Object o) {
          // Booleans become "1" or "0"; fromString checks only the first character.
          return (Boolean) o ? "1" : "0";
        }

        @Override
        public String visit(BinaryType t, Object o) {
          // Binary data is Base64-encoded; fromString does not accept BinaryType.
          return Base64.getEncoder().encodeToString(((Binary) o).data());
        }

        @Override
        public String visit(VoidType t, Object o) {
          // Types without a scalar string form give null when assertions are disabled.
          assert false;
          return null;
        }

        @Override
        public String visit(AnyType t, Object o) {
          assert false;
          return null;
        }

        @Override
        public String visit(SimpleStructType t, Object o) {
          assert false;
          return null;
        }

        @Override
        public String visit(TypeParameter t, Object o) {
          assert false;
          return null;
        }

        @Override
        public String visit(BuiltInArrayTypeDefinition t, Object o) {
          assert false;
          return null;
        }

        @Override
        public String visit(BuiltInMapTypeDefinition t, Object o) {
          assert false;
          return null;
        }

        @Override
        public String visit(InstantiatedGenericType t, Object o) {
          assert false;
          return null;
        }

        @Override
        public String visit(ErrorType t, Object o) {
          assert false;
          return null;
        }
      };

  /**
   * 把常量的值转成字符串表示
   */
  public static String toString(Literal literal) {
    // A missing literal and a literal holding no value both map to null rather than to a string.
    if (literal == null || literal.value() == null) {
      return null;
    }

    Type type = literal.type();
    // The type tag chooses the visitor method, so a literal without one cannot be converted.
    if (type == null) {
      assert false;
      throw new IllegalArgumentException("literal should have type tag");
    }

    return type.accept(ToStringVisitor, literal.value());
  }

  /**
   * Parses strings in the layout ToStringVisitor writes back into literal nodes. The provider is
   * initialized once, in the constructor, with the context passed in, so each instance is tied to
   * that context.
   */
  private static class FromStringVisitor implements TypeVisitor<Literal, String> {

    BuiltInDateTimeFunctionProvider provider = new BuiltInDateTimeFunctionProvider();

    FromStringVisitor(FunctionExecutionContext ctx) {
      provider.initialize(ctx);
    }

    @Override
    public Literal visit(IntegerType t, String s) {
      // Only the four known integer widths are handled; any other IntegerType instance returns
      // null. Parsing follows the width, so "300" for TINYINT throws NumberFormatException from
      // Byte.valueOf.
      Literal l;
      if (t == IntegerType.BIGINT) {
        l = new BigintLiteral(Token.EOF, Long.parseLong(s));
      } else if (t == IntegerType.INT) {
        l = new IntLiteral(Token.EOF, Integer.valueOf(s));
      } else if (t == IntegerType.SMALLINT) {
        l = new SmallintLiteral(Token.EOF, Short.valueOf(s));
      } else if (t == IntegerType.TINYINT) {
        l = new TinyintLiteral(Token.EOF, Byte.valueOf(s));
      } else {
        return null;
      }
      TreeExt.setType(l, t);
      return l;
    }

    @Override
    public Literal visit(FloatingPointType type, String s) {
      // Only DOUBLE is read back; any other floating-point type returns null.
      if (type == FloatingPointType.DOUBLE) {
        DoubleLiteral l = new DoubleLiteral(Token.EOF, Double.parseDouble(s));
        TreeExt.setType(l, type);
        return l;
      }
      return null;
    }

    @Override
    public Literal visit(DecimalType t, String s) {
      BigDecimal bigDecimal = new BigDecimal(s);
      // The string may not carry more fractional digits than the type's scale. "1.234" has scale 3
      // and is rejected for a scale-2 decimal, while "1.2" is accepted as is, with no padding.
      if (t.getScale() < bigDecimal.scale()) {
        assert false;
        throw new IllegalArgumentException(s + " is not a " + t.toString());
      }
      DecimalLiteral l = new DecimalLiteral(Token.EOF, bigDecimal);
      TreeExt.setType(l, t);
      return l;
    }

    @Override
    public Literal visit(DateType type, String s) {
      // Rebuilds the value from epoch milliseconds; the literal gets the provider, and no type is
      // set on it here.
      java.sql.Date d = new java.sql.Date(Long.parseLong(s));
      return new DateLiteral(Token.EOF, d, provider);
    }

    @Override
    public Literal visit(DateTimeType type, String s) {
      Date d = new Date(Long.parseLong(s));
      return new DateTimeLiteral(Token.EOF, d, provider);
    }

    @Override
    public Literal visit(TimestampType type, String s) {
      // Splits "seconds.nanos", scales the seconds to milliseconds, then setNanos supplies the
      // sub-second part, so "-1.500000000" rebuilds -500 ms. A string without '.' fails on
      // split[1].
      String[] split = s.split("\\.");
      Timestamp value = new Timestamp(Long.parseLong(split[0]) * 1000);
      value.setNanos(Integer.parseInt(split[1]));
      return new TimestampLiteral(Token.EOF, value, provider);
    }

    @Override
    public Literal visit(IntervalYearMonthType type, String s) {
      return new IntervalYearMonthLiteral(Token.EOF,
                                          new IntervalYearMonth(Integer.parseInt(s)));
    }

    @Override
    public Literal visit(IntervalDayTimeType type, String s) {
      String[] split = s.split("\\.");
      IntervalDayTime interval = new IntervalDayTime(Long.parseLong(split[0]),
                                                     Integer.parseInt(split[1]));
      IntervalDayTimeLiteral l = new IntervalDayTimeLiteral(Token.EOF, interval);
      TreeExt.setType(l, type);
      return l;
    }

    @Override
    public Literal visit(StringType t, String s) {
      StringLiteral l = new StringLiteral(s);
      TreeExt.setType(l, t);
      return l;
    }

    @Override
    public Literal visit(CharType t, String s) {
      assert false;
      return null;
    }

    @Override
    public Literal visit(VarCharType t, String s) {
      assert false;
      return null;
    }

    @Override
    public Literal visit(BooleanType t, String s) {
      // Only the first character counts: "1" is true and anything else is false; an empty string
      // throws from charAt.
      BooleanLiteral l = new BooleanLiteral(Token.EOF, s.charAt(0) == '1');
      TreeExt.setType(l, t);
      return l;
    }

    @Override
    public Literal visit(BinaryType t, String s) {
      assert false;
      return null;
    }

    @Override
    public Literal visit(VoidType t, String s) {
      assert false;
      return null;
    }

    @Override
    public Literal visit(AnyType t, String s) {
      assert false;
      return null;
    }

    @Override
    public Literal visit(SimpleStructType t, String s) {
      assert false;
      return null;
    }

    @Override
    public Literal visit(TypeParameter t, String s) {
      assert false;
      return null;
    }

    @Override
    public Literal visit(BuiltInArrayTypeDefinition t, String s) {
      assert false;
      return null;
    }

    @Override
    public Literal visit(BuiltInMapTypeDefinition t, String s) {
      assert false;
      return null;
    }

    @Override
    public Literal visit(InstantiatedGenericType t, String s) {
      assert false;
      return null;
    }

    @Override
    public Literal visit(ErrorType t, String s) {
      assert false;
      return null;
    }
  }

  /**
   * Returns null when the string or the type is absent. Otherwise it dispatches on the type with a
   * visitor whose provider is initialized from ctx for this call only.
   */
  public static Literal fromString(String str, Type type, FunctionExecutionContext ctx) {
    if (str == null || type == null) {
      return null;
    }

    return type.accept(new FromStringVisitor(ctx), str);
  }
}
