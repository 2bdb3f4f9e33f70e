/*
 * Wraps a DDL task protobuf as an execution plan named "ddlpb" that always counts as DDL and skips
 * verification. It explains itself by printing the protobuf, but only in extended mode.
 */
package com.aliyun.odps.compiler;

import alsario.odps.ddltask.Ddltask;

public class DdlExecutionPlan extends PbExecutionPlan<Ddltask.DDLTaskPB> {

  DdlExecutionPlan(Ddltask.DDLTaskPB pb) {
    super(pb);
  }

  @Override
  public String getName() {
    return "ddlpb";
  }

  @Override
  public boolean isDdl() {
    return true;
  }

  @Override
  public void verify() {
    // no need
  }

  @Override
  public String explain(boolean extended, boolean hideSensitive) {
    return extended ? pb.toString() : "Oooops, nothing to explain for this query :(";
  }
}
