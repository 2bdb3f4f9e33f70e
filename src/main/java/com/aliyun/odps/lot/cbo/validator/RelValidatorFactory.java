/*
 * Builds the rel-tree validator: on each call the returned lambda reads the config from the root
 * node's cluster and assembles the validators. The chain is the call validator, the
 * partition-count and hash-join-warning validators when enabled, and the table-scan validator. The
 * chain runs on every node top-down, each node getting all validators in that order before its
 * children. The chain is rebuilt per call, so it always reflects the current config.
 */
package com.aliyun.odps.lot.cbo.validator;

import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.RelVisitor;

/**
 * Generate {@code RelValidator} and visit {@code RelNode} like below:
 *
 * <pre>
 * {@code
 * RelNode -> RelVisitor(RelValidator(Call Validator,
 *                                    NumPartitions Validator (optional),
 *                                    HashJoinWarning Validator (optional),
 *                                    TableScan Validator)),
 * }
 * </pre>
 */
public class RelValidatorFactory {
  private static final class RelValidateVisitor extends RelVisitor {

    RelValidator validator;

    public RelValidateVisitor(RelValidator validator) {
      this.validator = validator;
    }

    @Override
    public void visit(RelNode node, int ordinal, RelNode parent) {
      // Validating before descending means an exception stops the walk at the first failing node.
      validator.validate(node);
      super.visit(node, ordinal, parent);
    }
  }

  private static class CompositeRelValidator implements RelValidator {

    Iterable<RelValidator> validators;

    public CompositeRelValidator(Iterable<RelValidator> validators) {
      this.validators = validators;
    }

    public static RelValidator of(RelValidator first, RelValidator... rest) {
      // Keeps the first validator ahead of the rest, fixing the order of checks.
      return new CompositeRelValidator(Lists.asList(first, rest));
    }

    @Override
    public void validate(RelNode node) throws ValidationException {
      for (RelValidator v : validators) {
        v.validate(node);
      }
    }
  }

  /**
   * get RelValidator according to {@code OdpsRelContext}/{@code OptimizerConfig}
   */
  public static RelValidator get() {
    return node -> {
      RelValidator callValidator = new CallRelValidator();
      List<RelValidator> rest = new ArrayList<>();
      OptimizerConfig env = OdpsRelContext.getInstance(node.getCluster()).getConfig();

      // The default of -1 disables the partition check; zero disables it too.
      int threshold = env.getInteger("odps.select.strict.mode.ppr.count", -1);
      if (threshold > 0) {
        rest.add(new NumPartitionsRelValidator(threshold));
      }

      double mem = env.getMapjoinMemoryThreshold();
      // A non-positive mapjoin threshold disables the hash-join warning.
      if (mem > 0) {
        rest.add(new HashJoinWarningRelValidator(mem));
      }

      rest.add(new TableScanValidator());
      RelValidator validator = CompositeRelValidator.of(callValidator, rest.toArray(new RelValidator[rest.size()]));
      new RelValidateVisitor(validator).go(node);
    };
  }
}
