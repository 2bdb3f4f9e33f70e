/*
 * Checks that the nested JoinTransitiveEncodingVisitor of DictionaryEncodeInjectTransformer
 * carries a disabled encoding across joins that share a streamline read. Each join is modelled as
 * a DistributeKeyEncodeClosure whose reads share one dictionary on key 0. The private visitor is
 * built and driven by reflection: closures go in through addClosure, and
 * getDistributeKeysEncodeInfo is read back as a map keyed by read. The two agreeing closures are
 * added before the disabling one, so the first check proves r3 was encoded before it is shown to
 * lose its encoding.
 */
package com.aliyun.odps.lot.cbo.rules.encoding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.type.OdpsRelDataTypeFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.plan.hep.HepPlanner;
import org.apache.calcite.plan.hep.HepProgramBuilder;
import org.apache.calcite.rel.RelCollations;
import org.apache.calcite.rel.RelDistributions;
import org.apache.calcite.rel.logical.LogicalValues;
import org.apache.calcite.rex.RexBuilder;
import org.junit.Test;

public class DictionaryEncodeInjectTransformerTest {

  /**
   * A planner with an empty program and the ODPS type factory is enough to build the one-row
   * values input that each read wraps.
   */
  private static final RelOptCluster CLUSTER = RelOptCluster.create(
      new HepPlanner(new HepProgramBuilder().build()), new RexBuilder(OdpsRelDataTypeFactory.INSTANCE));

  /**
   * Each call builds a new read over its own one-row values input; the test passes the limits 1, 2
   * and 3 for r1, r2 and r3.
   */
  private static OdpsPhysicalStreamlineRead read(long limit) {
    return (OdpsPhysicalStreamlineRead) OdpsPhysicalStreamlineRead.create(LogicalValues.createOneRow(CLUSTER),
        RelDistributions.SINGLETON, RelCollations.EMPTY, limit, 0);
  }

  /**
   * Every given read goes into one closure with distribute key list [0] and the same dictionary,
   * entries a and b for key index 0, so the reads agree on their encoding.
   */
  private static DistributeKeyEncodeClosure join(OdpsPhysicalStreamlineRead... reads) {
    DistributeKeyEncodeClosure closure = DistributeKeyEncodeClosure.of();
    DictionaryEncodeInfo dict = DictionaryEncodeInfo.of();
    dict.addDictionary(0, Arrays.asList("a", "b"));
    for (OdpsPhysicalStreamlineRead sr : reads) {
      closure.addItem(sr, Collections.singletonList(0), dict);
    }
    return closure;
  }

  /**
   * Joins (r1, r2) and (r2, r3) agree on r2's encoding; a later join over r1 that cannot encode
   * disables the first join, and through r2 the second one too, so r3 is not encoded either.
   */
  @Test
  public void disablingAJoinReachesTheJoinsOfItsOtherReads() throws Exception {
    OdpsPhysicalStreamlineRead r1 = read(1);
    OdpsPhysicalStreamlineRead r2 = read(2);
    OdpsPhysicalStreamlineRead r3 = read(3);
    Class<?> visitorClass = Class.forName(DictionaryEncodeInjectTransformer.class.getName()
        + "$JoinTransitiveEncodingVisitor");
    // The visitor's first declared constructor takes one argument, and null is passed for it;
    // wrapping null in an Object array stops reflection from reading it as the whole argument
    // list.
    Constructor<?> ctor = visitorClass.getDeclaredConstructors()[0];
    ctor.setAccessible(true);
    Object visitor = ctor.newInstance(new Object[] {null});
    Method addClosure = visitorClass.getDeclaredMethod("addClosure", DistributeKeyEncodeClosure.class);
    addClosure.setAccessible(true);
    Method encodeInfo = visitorClass.getDeclaredMethod("getDistributeKeysEncodeInfo");
    encodeInfo.setAccessible(true);

    // r2 and r3 are joined first, and the next closure links r1 through r2, so all three reads end
    // up connected.
    addClosure.invoke(visitor, join(r2, r3));
    addClosure.invoke(visitor, join(r1, r2));
    assertNotNull(((Map<?, ?>) encodeInfo.invoke(visitor)).get(r3));
    // A closure with every read disabled that holds only r1 stands for a later join over r1 that
    // cannot encode.
    DistributeKeyEncodeClosure disabled = DistributeKeyEncodeClosure.of();
    disabled.setAllSrDisableEncode();
    disabled.addItem(r1);
    addClosure.invoke(visitor, disabled);
    assertNull(((Map<?, ?>) encodeInfo.invoke(visitor)).get(r3));
  }
}
