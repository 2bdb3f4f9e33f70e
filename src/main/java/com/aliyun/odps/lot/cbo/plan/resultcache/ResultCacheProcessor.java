/*
 * Decides whether a query's result can come from a result cache. Both the session and result-cache
 * flags must be on, and both checkers must find the plan deterministic in computation and in data.
 * The plan digest, followed by the sorted result-affecting flags, is hashed with MD5 and stored on
 * the shared OdpsRelContext as "<task major version>/<hex>/". If the ODPS client reports a cache
 * at that location, local mode is set and the plan becomes an adhoc sink over an empty values
 * node. Otherwise the plan is returned unchanged.
 */
package com.aliyun.odps.lot.cbo.plan.resultcache;

import com.aliyun.odps.lot.cbo.MetaManagerWrapper;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.logical.LogicalAdhocSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalAdhocSink;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalValues;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.optimizer.FlagFactory;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

import org.apache.calcite.rel.RelNode;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResultCacheProcessor {

  private static final Log LOG = LogFactory.getLog(ResultCacheProcessor.class);

  public static RelNode process(RelNode plan) {
    OdpsRelContext context = OdpsRelContext.getInstance(plan.getCluster());
    OptimizerConfig config = context.getConfig();
    if (!config.enableSession2()) {
      return plan;
    }
    if (!config.enableResultCache()) {
      return plan;
    }
    if (!isComputeDeterministic(plan)) {
      LOG.info("give up result cache since there is non-deterministic computation");
      return plan;
    }
    if (!isDataDeterministic(plan)) {
      LOG.info("give up result cache since there is non-deterministic data-source");
      return plan;
    }

    // The flags are appended so that one plan run under different result-affecting settings gets a
    // different key.
    String planDigest = ResultCacheDigestGenerator.digest(plan) + getImpactResultFlagsInOrder(config);
    String encodedDigest = "";
    try {
      encodedDigest = Hex.encodeHexString(MessageDigest.getInstance("MD5")
        .digest(planDigest.getBytes()));
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
    assert !encodedDigest.isEmpty();
    // MD5 gives 16 bytes, so the hex part is always 32 characters, for example "3/<32 hex chars>/"
    // for major version 3.
    String resultCacheLoation =  config.getTaskMajorVersion() + "/" + encodedDigest + "/";
    context.setResultCacheLocation(resultCacheLoation);
    LOG.info("result cache location : " + resultCacheLoation);


    if (MetaManagerWrapper.getInstance().getOdps().hasResultCache(resultCacheLoation)) {
      LOG.info("hit the result cache : " + resultCacheLoation);
      // The empty values input means the sink gets no computed rows. The sink keeps the original
      // fields and sequence, so the output shape stays the same.
      context.setLocalMode(true);
      OdpsPhysicalValues empty = OdpsPhysicalValues
          .create(plan.getCluster(), plan.getRowType(), ImmutableList.of(),
                  plan.getCluster().traitSet().replace(OdpsRel.CONVENTION));
      // On a cache hit the plan root must be a LogicalAdhocSink; any other root throws
      // ClassCastException here.
      LogicalAdhocSink logicalAdhocSink = (LogicalAdhocSink) plan;
      OdpsPhysicalAdhocSink adhocSink =
        OdpsPhysicalAdhocSink.create(plan.getCluster().traitSet().replace(OdpsRel.CONVENTION),
                                     empty, logicalAdhocSink.getFields(), logicalAdhocSink.getSeq());
      plan = adhocSink;
    }
    return plan;
  }

  /**
   * Builds "key=value" for each result-affecting flag, using the config value or else the flag's
   * default. The strings are sorted so map iteration order can't change the digest; for example,
   * entries b=1 and a=2 join to "a=2;b=1".
   */
  private static String getImpactResultFlagsInOrder(OptimizerConfig config) {
    List<String> flags = Lists.newArrayList();
    FlagFactory.IMPACT_RESULT_INSTANCE.getTargetFlagsWithDefaultValue().entrySet().stream().forEach(
      e -> {
        String key = e.getKey();
        flags.add(key + "=" + config.getOrDefault(key, e.getValue()));
      }
    );
    Collections.sort(flags);
    return StringUtils.join(flags, ';');
  }

  /**
   * Runs the computation checker from the root over the whole plan.
   */
  private static boolean isComputeDeterministic(RelNode plan) {
    DeterministicQueryChecker deterministicChecker = new DeterministicQueryChecker();
    deterministicChecker.go(plan);
    return deterministicChecker.isDeterministic();
  }

  /**
   * Runs the data-source checker from the root over the whole plan.
   */
  private static boolean isDataDeterministic(RelNode plan) {
    DeterministicDataChecker deterministicChecker = new DeterministicDataChecker();
    deterministicChecker.go(plan);
    return deterministicChecker.isDeterministic();
  }

}
