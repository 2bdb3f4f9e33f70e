/*
 * Estimates the memory, in bytes, that each operator of a plan needs, and sums those estimates
 * over an execution phase. Calcite's reflective dispatch picks the memory overload whose first
 * parameter best matches the node's class, falling back to the RelNode overload. Most estimates
 * multiply the average row size by EXPANSION_RATE and BATCH_ROW_COUNT, then add fixed buffer
 * sizes. A result of -1 marks an operator whose memory cannot be estimated. For a RelSubset, both
 * methods go through OdpsRelMetadataQuery to the subset's best node, and
 * cumulativeMemoryWithinPhase recurses into inputs until a phase transition.
 */
package com.aliyun.odps.lot.cbo.rel.metadata;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.core.AdhocSink;
import com.aliyun.odps.lot.cbo.rel.core.Spool;
import com.aliyun.odps.lot.cbo.rel.core.TableSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashAggregate;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.optimizer.OptimizerConfig;

import org.apache.calcite.linq4j.tree.Types;
import org.apache.calcite.plan.volcano.RelSubset;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Filter;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.core.TableScan;
import org.apache.calcite.rel.core.Union;
import org.apache.calcite.rel.core.Values;
import org.apache.calcite.rel.metadata.MetadataDef;
import org.apache.calcite.rel.metadata.MetadataHandler;
import org.apache.calcite.rel.metadata.ReflectiveRelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataProvider;
import org.apache.calcite.rel.metadata.RelMetadataQuery;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.util.ImmutableBitSet;

public class OdpsRelMdMemory implements MetadataHandler<OdpsMetadata.Memory> {

  /**
   * Registers this handler for both the memory and the cumulativeMemoryWithinPhase methods of
   * OdpsMetadata.Memory.
   */
  public static final RelMetadataProvider SOURCE =
      ReflectiveRelMetadataProvider.reflectiveSource(
          new OdpsRelMdMemory(),
          Types.lookupMethod(OdpsMetadata.Memory.class, "memory"),
          Types.lookupMethod(OdpsMetadata.Memory.class, "cumulativeMemoryWithinPhase"));

  /**
   * 数据在内存中的膨胀系数
   */
  private static final double EXPANSION_RATE = 4;

  /**
   * 批处理数量
   */
  private static final double BATCH_ROW_COUNT = 1000;

  /**
   * 每一个 TemporaryVariable 占用的内存大小
   */
  private static final double TEMPORARY_VARIABLE_SIZE = 10 * 1024D;

  /**
   * 输出压缩缓冲区大小
   */
  private static final double COMPRESS_SIZE = 1024 * 1024D;

  /**
   * 单次聚合时最多存放的 HASH TABLE 的记录条数
   */
  private static final int MAX_ROW_COUNT_IN_AGGREGATE = 100000;

  /**
   * ORC 文件默认的 STRIPE 大小 128M
   */
  private static final double STORAGE_ORC_STRIPE_SIZE = 128 * 1024 * 1024D;

  /**
   * 写入 ORC 文件时，每一个动态分区的 STRIP SIZE 固定为 16M
   */
  private static final double STORAGE_ORC_DYNAMIC_PARTITION_STRIP_SIZE = 16 * 1024 * 1024;

  /**
   * 存储字符串类型时, 需要额外的开销内存空间
   */
  private static final double STORAGE_ORC_WRITER_MEMORY_BLOCK_SIZE_PER_STRING_COL = 3 * 64 * 1024;

  /**
   * 存储压缩内存的最大 BufferSize
   */
  private static final double STORAGE_COMPRESSION_PAGE_SIZE = 3 * 1024 * 1024;

  /**
   * ORC 字典压缩中的 字典缓存大小
   */
  private static final double STORAGE_ORC_DICTIONARY_SIZE_THRESHOLD = 4 * 1024 * 1024;

  /**
   * One batch of expanded rows plus fixed buffers. For example, an average row size of 100 gives
   * 100*4*1000 = 400000, plus 10240, plus 256000, plus 157286400, which is 157952640 bytes.
   */
  public Double memory(TableScan rel, RelMetadataQuery mq) {
    // 最后两项为 IO 缓冲区
    return mq.getAverageRowSize(rel) * EXPANSION_RATE * BATCH_ROW_COUNT
        + TEMPORARY_VARIABLE_SIZE
        + 256000D
        + 150 * 1024 * 1024D;
  }

  /**
   * Values holds all of its literal rows, so this uses the full row count with no expansion factor
   * or batch size: 20 rows of 50 bytes give 1000 + 10240 bytes.
   */
  public Double memory(Values rel, RelMetadataQuery mq) {
    return mq.getAverageRowSize(rel) * mq.getRowCount(rel) + TEMPORARY_VARIABLE_SIZE;
  }

  public Double memory(Project rel, RelMetadataQuery mq) {
    // 含非内置函数时无法估算，返回 -1
    for (RexNode node : rel.getProjects()) {
      // A single non-builtin expression is enough to make the whole projection unknown.
      if (!OdpsRelOptUtils.onlyBuiltinFunction(node)) {
        return -1D;
      }
    }

    return mq.getAverageRowSize(rel) * EXPANSION_RATE * BATCH_ROW_COUNT;
  }

  public Double memory(Filter rel, RelMetadataQuery mq) {
    // 含非内置函数时无法估算，返回 -1
    if (!OdpsRelOptUtils.onlyBuiltinFunction(rel.getCondition())) {
      return -1D;
    }
    // Sizes come from the row type through OdpsRelMdUtils rather than from the average-row-size
    // metadata.
    return OdpsRelMdUtils.getTypeValueSizeOfFilter(rel.getRowType()) * EXPANSION_RATE
        * BATCH_ROW_COUNT
        + TEMPORARY_VARIABLE_SIZE;
  }

  public Double memory(OdpsPhysicalStreamlineWrite rel, RelMetadataQuery mq) {
    OptimizerConfig config = OdpsRelContext.getInstance(rel.getCluster()).getConfig();

    // Scales with the configured streamline-write output setting in units of 512 KiB, so a setting
    // of 4 gives 2 MiB.
    return config.getSwOutput() * 512 * 1024D;
  }

  /**
   * 因为 HASH 算法实际上使用的 HASH TABLE 使用的是 HASH_MAP 的数据结构，因此占用的内存大小不好准确的量化，暂时使用一个 BigTable 来反映内存实际使用的大小
   *
   * <p>
   * TODO: 应当根据实际的 Distinct 的数量来计算 ROW SIZE
   * TODO: 注意 COMBINER 产生的对齐内存 Aligned
   */
  public Double memory(OdpsPhysicalHashAggregate rel, RelMetadataQuery mq) {
    // The cardinality of this bit set multiplies the hash table size; a null or empty set counts
    // as 1.
    ImmutableBitSet requiredColumns = rel.requiredCollation();

    int maxTableSize =
        requiredColumns == null ? 1 : Math.max(1, requiredColumns.cardinality());

    // The row count is capped at MAX_ROW_COUNT_IN_AGGREGATE. For example, 250000 rows of 50 bytes
    // with a cardinality of 2 give 10240 + 4*50*100000*2 = 40010240 bytes.
    double currRowCount = mq.getRowCount(rel);

    return TEMPORARY_VARIABLE_SIZE + EXPANSION_RATE * mq.getAverageRowSize(rel)
        * (currRowCount <= MAX_ROW_COUNT_IN_AGGREGATE ?
           currRowCount : MAX_ROW_COUNT_IN_AGGREGATE)
        * maxTableSize;
  }

  public Double memory(AdhocSink rel, RelMetadataQuery mq) {
    // Like TableSink but with no ORC storage buffers, only the batch, temporary-variable and
    // compression buffers.
    return OdpsRelMdUtils.getTypeValueSizeOfSink(rel.getRowType()) * EXPANSION_RATE * BATCH_ROW_COUNT
        + TEMPORARY_VARIABLE_SIZE +
        COMPRESS_SIZE;
  }

  public Double memory(TableSink rel, RelMetadataQuery mq) {
    // Every output column, string or not, is charged a compression page plus a string-writer
    // block, which is 3 MiB + 192 KiB per column.
    double memory = OdpsRelMdUtils.getTypeValueSizeOfSink(rel.getRowType()) * EXPANSION_RATE * BATCH_ROW_COUNT
        + TEMPORARY_VARIABLE_SIZE +
        COMPRESS_SIZE +
        (STORAGE_COMPRESSION_PAGE_SIZE + STORAGE_ORC_WRITER_MEMORY_BLOCK_SIZE_PER_STRING_COL)
            * rel.getRowType().getFieldCount();

    // Dynamic partitioning applies only when a non-empty dynamic partition spec is present;
    // otherwise the sink is sized as one static partition.
    if (rel.getPartition() != null
        && rel.getPartition().getDynamicPartitionSpec() != null
        && rel.getPartition().getDynamicPartitionSpec().size() >= 1) {

      // dynamic-partitions
      ImmutableBitSet.Builder builder = ImmutableBitSet.builder();

      for (Object key : rel.getPartition().getDynamicPartitionSpec().values()) {
        // Each dynamic partition value must be an input reference; with assertions off, any other
        // value fails at the cast.
        assert key instanceof RexInputRef;
        builder.set(((RexInputRef)key).getIndex());
      }
      // Each distinct combination of the partition columns in the input opens its own 16 MiB
      // stripe, so 10 distinct partitions add 160 MiB.
      Double aligns = mq.getDistinctRowCount(rel.getInput(), builder.build(), null);

      // An unknown distinct count makes the whole sink unknown rather than leaving out the
      // partition term.
      if (aligns == null) {
        return -1D;
      }

      memory +=
          aligns * STORAGE_ORC_DYNAMIC_PARTITION_STRIP_SIZE;

    } else {
      // static-partition
      memory += STORAGE_ORC_STRIPE_SIZE + dictionaryEncodingBuffer(rel, mq.getAverageRowSize(rel));
    }

    return memory;
  }

  /**
   * Only CHAR and VARCHAR columns count as dictionary-encoded.
   */
  private static boolean useDictionaryEncoding(RelDataType relDataType) {
    switch (relDataType.getSqlTypeName()) {
      case CHAR:
      case VARCHAR:
        return true;
      default:
        return false;
    }
  }

  /**
   * Each dictionary column buffers a stripe's worth of rows, expanded, plus the dictionary
   * threshold. The total is capped at one stripe. For example, a row size of 1024 with 2 VARCHAR
   * columns gives 2*(131072*4 + 4194304) = 9437184 bytes, which is under the 128 MiB cap.
   */
  private double dictionaryEncodingBuffer(TableSink rel, double rowsize) {

    int columns = 0;
    for (RelDataTypeField field : rel.getRowType().getFieldList()) {
      if (useDictionaryEncoding(field.getType())) {
        columns += 1;
      }
    }
    return Math.min(columns * (
            (STORAGE_ORC_STRIPE_SIZE / rowsize) * EXPANSION_RATE + STORAGE_ORC_DICTIONARY_SIZE_THRESHOLD),
        STORAGE_ORC_STRIPE_SIZE);
  }

  // 未知算子无法估算，返回 -1
  public Double memory(RelNode rel, RelMetadataQuery mq) {
    // This is also the answer used for a RelSubset that has no best node yet.
    return -1D;
  }

  public Double memory(Spool rel, RelMetadataQuery mq) {
    // SPOOL 仅起到一个标号的作用，不会将数据缓存在内存
    return 0D;
  }

  public Double memory(Union rel, RelMetadataQuery mq) {
    // Hash BucketTable

    return mq.getAverageRowSize(rel) * mq.getRowCount(rel) * EXPANSION_RATE +
        512 * 1024D + 1024 * 1024D;
  }

  public Double memory(RelSubset rel, RelMetadataQuery mq) {
    // getBest is null until the planner has picked a best node for the subset.
    RelNode best = rel.getBest();

    assert mq instanceof OdpsRelMetadataQuery;

    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery)mq;

    if (best != null) {
      return omq.memory(best);
    }
    // With no best node this falls to the generic overload and returns -1.
    return memory((RelNode)rel, mq);
  }

  public Double cumulativeMemoryWithinPhase(RelSubset rel, RelMetadataQuery mq) {
    RelNode best = rel.getBest();
    assert mq instanceof OdpsRelMetadataQuery;
    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery)mq;
    if (best != null) {
      return omq.cumulativeMemoryWithinPhase(best);
    }
    // With no best node this sums the subset's own memory and any inputs it reports.
    return cumulativeMemoryWithinPhase((RelNode)rel, mq);
  }

  public Double cumulativeMemoryWithinPhase(RelNode rel, RelMetadataQuery mq) {
    assert mq instanceof OdpsRelMetadataQuery;

    OdpsRelMetadataQuery omq = (OdpsRelMetadataQuery)mq;

    // The node's own estimate is taken first; inputs are added only while the same phase
    // continues.
    double memory = omq.memory(rel);

    // A phase transition stops the recursion, so memory in an upstream phase is not charged to
    // this one. A -1 from any node is added in like any other value.
    if (rel.getInputs() != null && !rel.getInputs().isEmpty() && !mq.isPhaseTransition(rel)) {
      for (RelNode n : rel.getInputs()) {
        memory += omq.cumulativeMemoryWithinPhase(n);
      }
    }

    return memory;
  }

  @Override
  public MetadataDef<OdpsMetadata.Memory> getDef() {
    return OdpsMetadata.Memory.DEF;
  }
}
