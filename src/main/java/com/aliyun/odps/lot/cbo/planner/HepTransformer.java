/*
 * Runs a list of HepPrograms in order, each in a fresh planner built by the factory, and feeds
 * each program's output plan into the next.
 */
package com.aliyun.odps.lot.cbo.planner;

import java.util.List;

import org.apache.calcite.plan.RelOptPlanner;
import org.apache.calcite.plan.hep.HepProgram;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.sql.SqlExplainLevel;

public class HepTransformer extends AbstractTransformer {

  protected List<HepProgram> programs;
  protected PlannerFactory factory;

  public HepTransformer(List<HepProgram> programs, PlannerFactory factory) {
    // No planner exists yet, because one is installed before each program runs.
    super(null);
    this.programs = programs;
    this.factory = factory;
  }

  @Override
  public RelNode transform(RelNode orig) {
    for (HepProgram program : programs) {
      RelOptPlanner hepPlanner = factory.createHepPlanner(program);
      setPlanner(hepPlanner);
      orig = super.transform(orig);
    }
    return orig;
  }

  @Override
  public void log(RelNode opt, SqlExplainLevel level) {
    // The level passed in is ignored, and plans are always logged with attributes.
    super.log(opt, SqlExplainLevel.EXPPLAN_ATTRIBUTES);
  }
}
