// Stand-in for the compute-service SDK's factory of primitive object inspectors (outside code):
// one inspector per primitive category, over the io Writables (BOOLEAN BooleanWritable, LONG
// LongWritable, DOUBLE DoubleWritable, STRING Text, DATETIME DatetimeWritable, DECIMAL BigDecimalWritable).
package com.aliyun.odps.serde.objectinspector.primitive;

import java.math.BigDecimal;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import com.aliyun.odps.io.BigDecimalWritable;
import com.aliyun.odps.io.BooleanWritable;
import com.aliyun.odps.io.DatetimeWritable;
import com.aliyun.odps.io.DoubleWritable;
import com.aliyun.odps.io.LongWritable;
import com.aliyun.odps.io.Text;
import com.aliyun.odps.serde.objectinspector.PrimitiveObjectInspector;
import com.aliyun.odps.serde.objectinspector.PrimitiveObjectInspector.PrimitiveCategory;

public final class PrimitiveObjectInspectorFactory {

  private static final Map<PrimitiveCategory, PrimitiveObjectInspector> WRITABLE =
      new EnumMap<PrimitiveCategory, PrimitiveObjectInspector>(PrimitiveCategory.class);

  static {
    for (PrimitiveCategory c : PrimitiveCategory.values()) {
      WRITABLE.put(c, new WritableInspector(c));
    }
  }

  private PrimitiveObjectInspectorFactory() {
  }

  public static PrimitiveObjectInspector getPrimitiveWritableObjectInspector(PrimitiveCategory category) {
    PrimitiveObjectInspector oi = WRITABLE.get(category);
    if (oi == null) {
      throw new IllegalArgumentException("Unknown primitive category: " + category);
    }
    return oi;
  }

  private static final class WritableInspector implements PrimitiveObjectInspector {
    private final PrimitiveCategory category;

    WritableInspector(PrimitiveCategory category) {
      this.category = category;
    }

    @Override
    public String getTypeName() {
      switch (category) {
        case BOOLEAN:
          return "boolean";
        case LONG:
          return "bigint";
        case DOUBLE:
          return "double";
        case STRING:
          return "string";
        case DATETIME:
          return "datetime";
        default:
          return "decimal";
      }
    }

    @Override
    public Category getCategory() {
      return Category.PRIMITIVE;
    }

    @Override
    public PrimitiveCategory getPrimitiveCategory() {
      return category;
    }

    @Override
    public Class<?> getJavaPrimitiveClass() {
      switch (category) {
        case BOOLEAN:
          return Boolean.class;
        case LONG:
          return Long.class;
        case DOUBLE:
          return Double.class;
        case STRING:
          return String.class;
        case DATETIME:
          return Date.class;
        default:
          return BigDecimal.class;
      }
    }

    @Override
    public Class<?> getPrimitiveWritableClass() {
      switch (category) {
        case BOOLEAN:
          return BooleanWritable.class;
        case LONG:
          return LongWritable.class;
        case DOUBLE:
          return DoubleWritable.class;
        case STRING:
          return Text.class;
        case DATETIME:
          return DatetimeWritable.class;
        default:
          return BigDecimalWritable.class;
      }
    }

    @Override
    public Object getPrimitiveJavaObject(Object o) {
      if (o == null) {
        return null;
      }
      switch (category) {
        case BOOLEAN:
          return ((BooleanWritable) o).get();
        case LONG:
          return ((LongWritable) o).get();
        case DOUBLE:
          return ((DoubleWritable) o).get();
        case STRING:
          return o.toString();
        case DATETIME:
          return ((DatetimeWritable) o).getDatetime();
        default:
          return ((BigDecimalWritable) o).get();
      }
    }

    @Override
    public Object getPrimitiveWritableObject(Object o) {
      return o;
    }

    @Override
    public boolean preferWritable() {
      return true;
    }

    @Override
    public Object copyObject(Object o) {
      if (o == null) {
        return null;
      }
      switch (category) {
        case BOOLEAN:
          return new BooleanWritable(((BooleanWritable) o).get());
        case LONG:
          return new LongWritable(((LongWritable) o).get());
        case DOUBLE:
          return new DoubleWritable(((DoubleWritable) o).get());
        case STRING:
          return new Text(o.toString());
        case DATETIME:
          return new DatetimeWritable(((DatetimeWritable) o).get());
        default:
          return new BigDecimalWritable(((BigDecimalWritable) o).get());
      }
    }

    @Override
    public String toString() {
      return getTypeName();
    }
  }
}
