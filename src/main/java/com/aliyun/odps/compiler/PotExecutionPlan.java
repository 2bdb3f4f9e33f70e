/*
 * Wraps a Pot execution plan and renders it as text: the extended form prints the whole plan, with
 * security-related data optionally hidden, while the short form comes from PotParser; it also
 * carries an optional PlanDetail.
 */
package com.aliyun.odps.compiler;

import alsario.odps.pot.Pot;

import com.aliyun.odps.compiler.explain.PotParser;
import com.aliyun.odps.optimizer.PlanDetail;

import java.util.List;

public class PotExecutionPlan extends PbExecutionPlan<Pot.ExecutionPlan> {

  private PlanDetail detail;

  PotExecutionPlan(Pot.ExecutionPlan pb, PlanDetail detail) {
    super(pb);
    assert pb != null;
    this.detail = detail;
  }

  @Override
  public String explain(boolean extended, boolean hideSensitive) {
    // The environment key "alsario.odps.mode.public" is searched in order and only its first
    // occurrence counts; a missing key or any value other than true leaves external false, and
    // that flag is what hideSecurityInfo receives.
    if (extended) {
      boolean external = false;
      List<Pot.ExecutionPlan.Environment > envList = pb.getEnvironmentList();
      for (Pot.ExecutionPlan.Environment env : envList) {
        if (env.getKey().equals("alsario.odps.mode.public")) {
          external = Boolean.parseBoolean(env.getValue().toLowerCase());
          break;
        }
      }

      Pot.ExecutionPlan executionPlan = hideSensitive ? (Pot.ExecutionPlan) PbExecutionPlan.PbExplainHelper.hideSecurityInfo(pb, external) : pb;
      return executionPlan.toString();
    } else {
      PotParser potParser = new PotParser(pb);
      return potParser.explain();
    }
  }

  @Override
  public void verify() {

  }

  @Override
  public String getName() {
    return "pot";
  }

  @Override
  public boolean isDdl() {
    return false;
  }

  public PlanDetail getDetail() {
    return detail;
  }

}
