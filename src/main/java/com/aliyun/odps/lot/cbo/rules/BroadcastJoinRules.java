package com.aliyun.odps.lot.cbo.rules;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.rel.metadata.OdpsRelMdUtils;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsHintMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsJoinItem;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsMultiMapJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalHashJoin;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRel;
import com.aliyun.odps.lot.cbo.trait.OdpsRelDistributions;
import com.aliyun.odps.optimizer.OptimizerConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.plan.Convention;
import org.apache.calcite.plan.RelOptRuleCall;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.JoinRelType;

/**
 * Map joins (broadcast hash joins): the prime input is streamed in place and every other input is
 * broadcast to each instance and held in memory.
 *
 * <p>AUTO picks the prime itself: every other input must fit under the auto map join memory
 * threshold. HINT takes the prime of a map join hint. CONDITIONAL is the runtime choice between a
 * map join and a merge join; it is planned only when the configuration allows it.
 */
public class BroadcastJoinRules extends OdpsRelOptRule {

  public static final BroadcastJoinRules AUTO = new BroadcastJoinRules(Mode.AUTO);
  public static final BroadcastJoinRules HINT = new BroadcastJoinRules(Mode.HINT);
  public static final BroadcastJoinRules CONDITIONAL = new BroadcastJoinRules(Mode.CONDITIONAL);

  private enum Mode {
    AUTO,
    HINT,
    CONDITIONAL
  }

  private final Mode mode;

  private BroadcastJoinRules(Mode mode) {
    // HINT fires only on hinted map joins. AUTO and CONDITIONAL never touch an OdpsHintMultiJoin,
    // so they cannot override a hint.
    super(operandJ(OdpsMultiJoin.class, Convention.NONE,
        join -> mode == Mode.HINT ? join instanceof OdpsMultiMapJoin
            : !(join instanceof OdpsHintMultiJoin),
        any()), "BroadcastJoinRule:" + mode);
    this.mode = mode;
  }

  @Override
  public void onMatch(RelOptRuleCall call) {
    OdpsMultiJoin join = call.rel(0);
    OptimizerConfig config = OdpsRelContext.getInstance(join.getCluster()).getConfig();
    int prime;
    switch (mode) {
      case HINT:
        // The hinted prime is still checked against the join types; if it cannot be streamed,
        // nothing is produced.
        prime = ((OdpsMultiMapJoin) join).getPrime();
        if (!canStream(join, prime)) {
          return;
        }
        break;
      case CONDITIONAL:
        if (!config.isCmjApplicable()) {
          return;
        }
        // Planned like AUTO once the configuration allows it; a lower bound of 0 lets an input of
        // any size be streamed.
        prime = getPrime(join, 0D, config.getAutoMapjoinMemoryThreshold());
        break;
      default:
        prime = getPrime(join, 0D, config.getAutoMapjoinMemoryThreshold());
        break;
    }
    if (prime < 0) {
      return;
    }
    List<RelNode> inputs = new ArrayList<>();
    for (int i = 0; i < join.getInputs().size(); i++) {
      RelNode input = join.getInput(i);
      if (i == prime) {
        // The prime keeps its own distribution and changes only its convention; every other input
        // is broadcast.
        inputs.add(convertRequired(input, OdpsRel.CONVENTION));
      } else {
        inputs.add(convertRequired(input, input.getTraitSet()
            .replace(OdpsRel.CONVENTION)
            .replace(OdpsRelDistributions.BROADCAST_DISTRIBUTED)));
      }
    }
    call.transformTo(OdpsPhysicalHashJoin.create(join.getLeftMostParentJoinKeys(),
        join.getJoinItems(), prime, inputs, join.getRowType(), join.getContext()));
  }

  /**
   * The input to stream in a map join of the multi-join: the largest input that the join types
   * allow to be streamed, whose size is at least lower, while every other input is at most upper
   * bytes. Returns -1 when there is none.
   */
  public static int getPrime(OdpsMultiJoin join, double lower, double upper) {
    List<Double> sizes = OdpsRelMdUtils.getSize(join.getInputs());
    int prime = -1;
    for (int i = 0; i < sizes.size(); i++) {
      if (sizes.get(i) < lower || !canStream(join, i)) {
        continue;
      }
      boolean othersFit = true;
      for (int j = 0; j < sizes.size(); j++) {
        // Written as !(size <= upper) so that a NaN size also counts as not fitting, which a plain
        // > would let through.
        if (j != i && !(sizes.get(j) <= upper)) {
          othersFit = false;
          break;
        }
      }
      // The largest qualifying input wins, and on ties the earlier index stays. With sizes [100,
      // 5, 8] and upper 10, only input 0 has all the others under 10, so it is the prime.
      if (othersFit && (prime < 0 || sizes.get(i) > sizes.get(prime))) {
        prime = i;
      }
    }
    return prime;
  }

  /**
   * Whether input index may be the streamed side: every row of a preserved (outer) side and every
   * row of the left side of a semi or anti join must meet all rows of the other side, so those
   * other sides are broadcast. Join item k joins inputs 0..k with input k + 1.
   */
  private static boolean canStream(OdpsMultiJoin join, int index) {
    List<OdpsJoinItem> items = join.getJoinItems();
    for (int k = 0; k < items.size(); k++) {
      JoinRelType type = items.get(k).getJoinType();
      int right = k + 1;
      switch (type) {
        case INNER:
          break;
        case LEFT:
        case SEMI:
        case ANTI:
          // The left side (inputs 0..k) is preserved, so the right input is broadcast and must not
          // be streamed.
          if (index == right) {
            return false;
          }
          break;
        case RIGHT:
          // The right input is preserved, so all of inputs 0..k are broadcast; only right or later
          // inputs may be streamed.
          if (index < right) {
            return false;
          }
          break;
        default:
          // FULL and any other type rule out a map join entirely.
          return false;
      }
    }
    return index >= 0 && index < join.getInputs().size();
  }
}
