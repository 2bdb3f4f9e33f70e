/*
 * Is the producer end of a dynamic-filter pair. It has a single probe input and emits columns
 * describing the filter on its key columns, laid out according to the configured dynamic-filter
 * type. It carries an estimated cardinality (-1 when unknown), isDpp and isLocal flags, and an
 * enforced cardinality (-1 unless given). Both create variants draw a new dfId, while copy keeps
 * it and accepts no filter source. isIdentical and getSignature build on the base checks, with the
 * signature built differently for DPP producers.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.utils.OdpsRexUtil;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelWriter;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactory;
import org.apache.calcite.rel.type.RelDataTypeField;

public class DynamicFilterProducer extends OdpsPhysicalDynamicFilter {

  public long getCardinality() {
    return cardinality;
  }

  public long getEnforcedCardinality() {
    return enforcedCardinality;
  }

  private final long cardinality;

  private final boolean isDpp;

  private final boolean isLocal;

  /**
   * -1 when built through the six-argument create.
   */
  private final long enforcedCardinality;

  /**
   * Prefix of the output column names; a running index is appended across all keys.
   */
  private static final String OUTPUT_NAME = "DynamicFilterPartialOutput";

  /**
   * Carried by copy and settable, but not compared in isIdentical or included in getSignature.
   */
  private boolean canDoBucketPruning = false;

  private DynamicFilterProducer(Integer dfId, Long cardinality, List<Integer> keys,
                        List<RelNode> inputs, boolean isDpp, boolean isLocal, boolean hinted,
                        long enforcedCardinality, boolean canDoBucketPruning) {
    super(dfId, EndPointType.PRODUCER, keys, inputs, hinted);
    // A null estimate becomes -1 so the field can stay a primitive long.
    this.cardinality = cardinality == null ? -1 : cardinality;
    this.isDpp = isDpp;
    this.isLocal = isLocal;
    this.enforcedCardinality = enforcedCardinality;
    this.canDoBucketPruning = canDoBucketPruning;
  }

  public static OdpsPhysicalDynamicFilter create(
      Long cardinality, List<Integer> keys, RelNode input, boolean isDpp, boolean isLocal,
      boolean hinted) {
    return new DynamicFilterProducer(
          OdpsRelContext.getInstance(input.getCluster()).generateNextDfId(),
          cardinality, keys, Lists.newArrayList(input), isDpp, isLocal, hinted, -1, false);
  }

  /**
   * Same as the overload above, but also records an enforced cardinality.
   */
  public static OdpsPhysicalDynamicFilter create(
      Long cardinality, List<Integer> keys, RelNode input, boolean isDpp, boolean isLocal,
      boolean hinted, long enforcedCardinality) {
    return new DynamicFilterProducer(OdpsRelContext.getInstance(input.getCluster())
        .generateNextDfId(), cardinality, keys, Lists.newArrayList(input), isDpp, isLocal, hinted,
        enforcedCardinality, false);
  }

  @Override
  public RelNode copy(RelNode probe, RelNode filterSrc, List<Integer> keys) {
    // A producer has only its probe input.
    assert filterSrc == null;

    return new DynamicFilterProducer(dfId, cardinality, keys, Lists.newArrayList(probe),
                                     isDpp, isLocal, hinted, enforcedCardinality,
                                     canDoBucketPruning);
  }

  @Override
  protected RelDataType deriveRowType() {
    RelDataTypeFactory typeFactory = getInput(0).getCluster().getTypeFactory();
    // The filter type comes from the context's configuration and is matched case-insensitively
    // against the enum constant names.
    String dynamicFilterType = OdpsRelContext.getInstance(getCluster()).getConfig().getDynamicFilterType();
    List<RelDataType> typeList = Lists.newArrayList();
    List<String> fieldNameList = Lists.newArrayList();
    RelDataType stringType = OdpsRexUtil.createStringType(typeFactory);
    int index = 0;
    // ALL emits three columns per key: a string column, then two columns of the key's own type.
    // For keys [2, 5] this gives six columns, named with the prefix plus 0 through 5.
    if (dynamicFilterType.equalsIgnoreCase(OptimizerConfig.DynamicFilterType.ALL.name())) {
      for (int key : getKeys()) {
        typeList.add(stringType);
        RelDataType type = getProbe().getRowType().getFieldList().get(key).getType();
        typeList.add(type);
        typeList.add(type);
        fieldNameList.add(OUTPUT_NAME + (index++));
        fieldNameList.add(OUTPUT_NAME + (index++));
        fieldNameList.add(OUTPUT_NAME + (index++));
      }
    } else if (dynamicFilterType.equalsIgnoreCase(OptimizerConfig.DynamicFilterType.BF.name())) {
      // Only a string column is added per key; the key's own type is not read here.
      for (int key : getKeys()) {
        typeList.add(stringType);
        fieldNameList.add(OUTPUT_NAME + (index++));
      }
    } else if(dynamicFilterType.equalsIgnoreCase(OptimizerConfig.DynamicFilterType.RANGE.name())) {
      // Two columns of the key's own type per key.
      for (int key : getKeys()) {
        RelDataType type = getProbe().getRowType().getFieldList().get(key).getType();
        typeList.add(type);
        typeList.add(type);
        fieldNameList.add(OUTPUT_NAME + (index++));
        fieldNameList.add(OUTPUT_NAME + (index++));
      }
    }

    // If the configured type matches none of the three names, the row type is an empty struct.
    return typeFactory.createStructType(typeList, fieldNameList);
  }

  @Override
  public RelWriter explainTerms(RelWriter pw) {
    return super.explainTerms(pw)
        .item("cardinality", cardinality)
        .itemIf("isDpp", "true", isDpp)
        .itemIf("isLocal", "true", isLocal);
  }

  @Override
  public boolean isIdentical(RelNode rel) {
    if (!(rel instanceof DynamicFilterProducer)) {
      return false;
    }
    // Only cardinality and the two flags are compared here; enforcedCardinality and
    // canDoBucketPruning are not.
    if (this.cardinality != ((DynamicFilterProducer) rel).cardinality) {
      return false;
    }
    if (this.isDpp != ((DynamicFilterProducer) rel).isDpp) {
      return false;
    }
    if (this.isLocal != ((DynamicFilterProducer) rel).isLocal) {
      return false;
    }
    return super.isIdentical(rel);
  }

  @Override
  public int getSignature(boolean denoise) {
    int hashCode;
    // DPP producers fold in the base signature. Other producers hash cardinality, the inherited
    // type's string form and the keys directly.
    if (isDpp) {
      hashCode = Objects.hash(true, cardinality, super.getSignature(denoise));
    } else {
      hashCode = Objects.hash(false, cardinality, type.toString(), keys);
    }

    // XOR with the nonzero hash of true always changes the value, so local and non-local producers
    // that otherwise match get different signatures.
    if (isLocal) {
      hashCode ^= Objects.hashCode(true);
    }

    return hashCode;
  }

  @Override
  public RelNode getProbe() {
    return getInput(0);
  }

  public boolean isDpp() {
    return isDpp;
  }

  public boolean isLocal() {
    return isLocal;
  }

  public boolean canDoBucketPruning() {
    return canDoBucketPruning;
  }

  public void setCanDoBucketPruning(boolean canDoBucketPruning) {
    this.canDoBucketPruning = canDoBucketPruning;
  }
}
