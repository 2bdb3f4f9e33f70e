/*
 * Builds HybridColumn objects, the per-column batch holders that read and write row values at a
 * memory address or in a byte buffer, from type strings or parsed Type objects. The list methods
 * parse each type string and make a ConstantColumn for parameters marked null or constant. All
 * other columns go down a chain of create overloads, which fill in defaults for buffer size,
 * memory ownership and forUdf. The chain ends in a type visitor that picks one concrete column
 * class per type. Array, map and struct types become a SerializeColumn sized by the buffer size,
 * while every other type gets a column reading its own layout at the column address.
 */
package com.aliyun.odps.runtime.jni;

import com.aliyun.odps.compiler.type.BinaryType;
import com.aliyun.odps.compiler.type.BooleanType;
import com.aliyun.odps.compiler.type.CharType;
import com.aliyun.odps.compiler.type.DateTimeType;
import com.aliyun.odps.compiler.type.DateType;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.IntervalDayTimeType;
import com.aliyun.odps.compiler.type.IntervalYearMonthType;
import com.aliyun.odps.compiler.type.SimpleStructType;
import com.aliyun.odps.compiler.type.StringType;
import com.aliyun.odps.compiler.type.TimestampType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.VarCharType;
import com.aliyun.odps.compiler.util.TypeUtil;
import com.aliyun.odps.udf.impl.batch.NullIndicatorPolicy;
import com.aliyun.odps.udf.impl.batch.RuntimeTypeVisitor;
import com.aliyun.odps.udf.runtime.ExecutionEngineFlags;

import java.util.List;
import java.util.Map;

public class HybridColumnFactory {

  /**
   * Entry i of every list describes column i. typeStrs fixes the column count, so columnPtrs and
   * bufSizes need at least that many entries, and preferWritables may be null to mean false for
   * every column. A column is constant when its index is in nullParams or is a key of
   * constantParams. For example, nullParams=[1] and constantParams={2:"5"} make column 1 constant
   * with value null and column 2 constant with "5".
   */
  public static HybridColumn[] createInputColumns(List<String> typeStrs,
                                                  List<Boolean> preferWritables,
                                                  boolean writableReused,
                                                  List<Integer> nullParams,
                                                  Map<Integer, String> constantParams,
                                                  List<Long> columnPtrs,
                                                  List<Integer> bufSizes,
                                                  int batchRowCount) {
    HybridColumn[] hybridColumns = new HybridColumn[typeStrs.size()];
    for (int i = 0; i < hybridColumns.length; i++) {
      boolean isConstant = (nullParams != null && nullParams.contains(i))
                           || (constantParams != null && constantParams.containsKey(i));
      String constantValue = constantParams == null ? null : constantParams.get(i);
      boolean preferWritable = preferWritables == null ? false : preferWritables.get(i);
      hybridColumns[i] = createInputColumn(typeStrs.get(i), preferWritable, writableReused, isConstant,
                                           constantValue, columnPtrs.get(i), bufSizes.get(i), batchRowCount);
    }
    return hybridColumns;
  }

  /**
   * Same as the per-column variant, but one preferWritable applies to every column and no
   * addresses are given: the null columnPtr becomes address 0 in the visitor for each non-constant
   * column.
   */
  public static HybridColumn[] createInputColumns(List<String> typeStrs,
                                                  boolean preferWritable,
                                                  boolean writableReused,
                                                  List<Integer> nullParams,
                                                  Map<Integer, String> constantParams,
                                                  List<Integer> bufSizes,
                                                  int batchRowCount) {
    HybridColumn[] hybridColumns = new HybridColumn[typeStrs.size()];
    for (int i = 0; i < hybridColumns.length; i++) {
      boolean isConstant = (nullParams != null && nullParams.contains(i))
                           || (constantParams != null && constantParams.containsKey(i));
      String constantValue = constantParams == null ? null : constantParams.get(i);
      hybridColumns[i] = createInputColumn(typeStrs.get(i), preferWritable, writableReused, isConstant,
                                           constantValue, null, bufSizes.get(i), batchRowCount);
    }
    return hybridColumns;
  }

  /**
   * Constant columns ignore columnPtr, bufSize and batchRowCount entirely. Other columns are built
   * through the full create overload with ownership decided below.
   */
  public static HybridColumn createInputColumn(String typeStr,
                                               boolean preferWritable,
                                               boolean writableReused,
                                               boolean isConstant,
                                               String constantValue,
                                               Long columnPtr,
                                               Integer bufSize,
                                               int batchRowCount) {
    Type type = TypeUtil.fromString(typeStr);
    if (isConstant) {
      return new ConstantColumn(type, preferWritable, writableReused, constantValue);
    } else {
      // Ownership here comes only from the type, not from the pointer: array, map and struct
      // inputs own their memory, and all other input columns are marked as not owning it, even
      // when columnPtr is null.
      boolean ownsMemory = needSerialize(type);
      return create(type, preferWritable, writableReused, columnPtr, bufSize, batchRowCount, ownsMemory);
    }
  }

  /**
   * Output columns always own their memory and get no address (null, so 0), whatever their type.
   */
  public static HybridColumn[] createOutputColumns(List<String> typeStrs,
                                                   boolean preferWritable,
                                                   boolean writableReused,
                                                   List<Integer> bufSizes,
                                                   int batchRowCount) {
    HybridColumn[] hybridColumns = new HybridColumn[typeStrs.size()];
    for (int i = 0; i < hybridColumns.length; i++) {
      Type type = TypeUtil.fromString(typeStrs.get(i));
      hybridColumns[i] = create(type, preferWritable, writableReused, null, bufSizes.get(i),
                                batchRowCount, true);
    }
    return hybridColumns;
  }

  /**
   * Defaults forUdf to true.
   */
  public static HybridColumn create(Type type, int batchSize, boolean ownsMemory) {
    return create(type, batchSize, ownsMemory, true);
  }

  public static HybridColumn create(Type type, int batchSize, boolean ownsMemory, boolean forUdf) {
    // 128 bytes of buffer per row
    int bufferSize = 128 * batchSize;
    // Passes address 0 and turns off writables and writable reuse, leaving ownership to the
    // caller.
    return create(type, false, false, 0L, bufferSize, batchSize, ownsMemory, forUdf);
  }

  /**
   * Reads the batch size from ExecutionEngineFlags and sizes the buffer at 128 bytes per row, so
   * 1024 rows give 131072 bytes. Ownership is then derived from the address by the overload below.
   */
  public static HybridColumn create(Type type, long columnAddress) {
    int batchSize = ExecutionEngineFlags.getBatchRowCount();
    int bufferSize = 128 * batchSize;
    return create(type, false, columnAddress, bufferSize, batchSize);
  }

  /**
   * ownsMemory is true when columnPtr is null or not positive. For example, the 0L passed by
   * HybridRowBatchSerializer gives a column that owns its memory, while a positive address gives
   * one that does not. writableReused is always false on this path.
   */
  public static HybridColumn create(Type type,
                                    boolean preferWritable,
                                    Long columnPtr,
                                    Integer bufferSize,
                                    int batchRowCount) {
    return create(type, preferWritable, false, columnPtr, bufferSize, batchRowCount,
                  columnPtr == null || columnPtr <= 0);
  }

  public static HybridColumn create(Type type,
                                    boolean preferWritable,
                                    boolean writableReused,
                                    Long columnPtr,
                                    Integer bufferSize,
                                    int batchRowCount,
                                    boolean ownsMemory) {
    // Defaults forUdf to true.
    return create(type, preferWritable, writableReused, columnPtr, bufferSize, batchRowCount, ownsMemory, true);
  }

  /**
   * Dispatches on the type through a RuntimeTypeVisitor. Only DateColumn and SerializeColumn
   * receive forUdf, and only SerializeColumn receives bufferSize; the other column classes get the
   * address and the row count instead.
   */
  public static HybridColumn create(Type type,
                                    boolean preferWritable,
                                    boolean writableReused,
                                    Long columnPtr,
                                    Integer bufferSize,
                                    int batchRowCount,
                                    boolean ownsMemory,
                                    boolean forUdf) {
    return type.accept(new RuntimeTypeVisitor<HybridColumn, Void>() {
      // Evaluated once when the visitor is built, turning a null pointer into 0 for every branch.
      long columnAddr = (columnPtr == null) ? 0L : columnPtr;
      @Override
      public HybridColumn visit(StringType stringType, Void arg) {
        return new StringColumn(preferWritable, writableReused, columnAddr, batchRowCount, ownsMemory);
      }

      @Override
      public HybridColumn visit(CharType charType, Void arg) {
        return new CharColumn(charType, preferWritable, writableReused, columnAddr, batchRowCount, ownsMemory);
      }

      @Override
      public HybridColumn visit(VarCharType varCharType, Void arg) {
        return new VarcharColumn(varCharType, preferWritable, writableReused, columnAddr, batchRowCount, ownsMemory);
      }

      @Override
      public HybridColumn visit(BinaryType binaryType, Void arg) {
        return new BinaryColumn(preferWritable, writableReused, columnAddr, batchRowCount, ownsMemory);
      }

      @Override
      public HybridColumn visitBigint(Void arg) {
        return new BigintColumn(preferWritable, writableReused, columnAddr, batchRowCount, ownsMemory);
      }

      @Override
      public HybridColumn visitInt(Void arg) {
        return new IntColumn(preferWritable, writableReused, columnAddr, batchRowCount, ownsMemory);
      }

      @Override
      public HybridColumn visitSmallInt(Void arg) {
        return new SmallintColumn(preferWritable, writableReused, columnAddr, batchRowCount, ownsMemory);
      }

      @Override
      public HybridColumn visitTinyint(Void arg) {
        return new TinyintColumn(preferWritable, writableReused, columnAddr, batchRowCount, ownsMemory);
      }

      @Override
      public HybridColumn visitFloat(Void arg) {
        return new FloatColumn(preferWritable, writableReused, columnAddr, batchRowCount, ownsMemory);
      }

      @Override
      public HybridColumn visitDouble(Void arg) {
        return new DoubleColumn(preferWritable, writableReused, columnAddr, batchRowCount, ownsMemory);
      }

      @Override
      public HybridColumn visit(DateType dateType, Void arg) {
        return new DateColumn(preferWritable, writableReused, columnAddr, batchRowCount, ownsMemory, forUdf);
      }

      @Override
      public HybridColumn visit(DateTimeType dateTimeType, Void arg) {
        return new DatetimeColumn(preferWritable, writableReused, columnAddr, batchRowCount, ownsMemory);
      }

      @Override
      public HybridColumn visit(TimestampType timestampType, Void arg) {
        return new TimestampColumn(preferWritable, writableReused, columnAddr, batchRowCount, ownsMemory);
      }

      @Override
      public HybridColumn visit(IntervalYearMonthType intervalYearMonthType, Void arg) {
        return new IntervalYearMonthColumn(preferWritable, writableReused, columnAddr, batchRowCount, ownsMemory);
      }

      @Override
      public HybridColumn visit(IntervalDayTimeType intervalDayTimeType, Void arg) {
        return new IntervalDayTimeColumn(preferWritable, writableReused, columnAddr, batchRowCount, ownsMemory);
      }

      @Override
      public HybridColumn visit(BooleanType booleanType, Void arg) {
        return new BooleanColumn(preferWritable, writableReused, columnAddr, batchRowCount, ownsMemory);
      }

      @Override
      public HybridColumn visit(DecimalType decimalType, Void arg) {
        // Precision 38 or less, such as decimal(38,18), gives a Decimal2Column that also takes the
        // variable-length decimal flag as read at this moment. Higher precision gives a
        // DecimalColumn, which takes no such flag.
        if (decimalType.getPrecision() <= 38) {
          return new Decimal2Column(decimalType,
              ExecutionEngineFlags.getEnableVariableLengthDecimal(),
              preferWritable, writableReused, columnAddr, batchRowCount, ownsMemory);
        } else {
          return new DecimalColumn(decimalType,
              preferWritable, writableReused, columnAddr, batchRowCount, ownsMemory);
        }
      }

      @Override
      public HybridColumn visit(SimpleStructType simpleStructType, Void arg) {
        // Struct, map and array branches all build the same SerializeColumn from the outer type
        // being created, not from the visited element or field types, with the null flag kept
        // inside the buffer.
        return new SerializeColumn(NullIndicatorPolicy.USE_NULL_FLAG_IN_BUFFER, type, preferWritable,
                                   writableReused, bufferSize, batchRowCount, ownsMemory, forUdf);
      }

      @Override
      public HybridColumn visitMap(Type keyType, Type valType, Void arg) {
        return new SerializeColumn(NullIndicatorPolicy.USE_NULL_FLAG_IN_BUFFER, type, preferWritable,
                                   writableReused, bufferSize, batchRowCount, ownsMemory, forUdf);
      }

      @Override
      public HybridColumn visitArray(Type eleType, Void arg) {
        return new SerializeColumn(NullIndicatorPolicy.USE_NULL_FLAG_IN_BUFFER, type, preferWritable,
                                   writableReused, bufferSize, batchRowCount, ownsMemory, forUdf);
      }
    }, null);

  }

  /**
   * Matches on the upper-cased type name prefix, so a name like "array<int>" or
   * "map<string,bigint>" returns true and "string" or "decimal(10,2)" returns false.
   */
  public static boolean needSerialize(Type type) {
    String typeStr = type.getName().toUpperCase();
    return typeStr.startsWith("ARRAY") ||
           typeStr.startsWith("MAP") ||
           typeStr.startsWith("STRUCT");
  }
}
