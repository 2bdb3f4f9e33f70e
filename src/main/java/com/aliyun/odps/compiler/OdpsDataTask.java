/*
 * Models one task of a compiled job: its output sink operations, its DDL operations and the tasks
 * it depends on. It acts both as a DataTask node, sending visitors to their visit(OdpsDataTask)
 * overload, and as an ExecutionPlan whose explain prints each sink and then each DDL on its own
 * line. Logical, physical and relation plans and the run mode are looked up through TreeExt rather
 * than stored on the task.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.optimizer.RunMode;
import com.google.protobuf.Message;

import java.util.List;

public class OdpsDataTask extends SyntaxTreeNode implements DataTask,ExecutionPlan {
  String id;
  int seqId;
  SyntaxTreeNodeList<? extends DataOp> sinks;
  SyntaxTreeNodeList<? extends DataOp> ddls;
  SyntaxTreeNodeList<OdpsDataTask> dependencies;
  DataTaskViewScope viewScope;
  Message serialized;

  OdpsDataTask(ParseTreeInfo pt, String id, int seqId, SyntaxTreeNodeList<? extends DataOp> sinks
      , SyntaxTreeNodeList<? extends DataOp> ddls, SyntaxTreeNodeList<OdpsDataTask> dependencies
      ) {
    super(pt);
    // A task must carry at least one sink or one DDL.
    assert !sinks.isEmpty() || !ddls.isEmpty();
    this.id = id;
    this.seqId = seqId;
    this.sinks = sinks;
    this.ddls = ddls;
    this.dependencies = dependencies;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public int getSeqId() {
    return seqId;
  }
  
  @Override
  public String getName() {
    return "datatask";
  }
  
  @Override
  public boolean isDdl() {
    // True only for a task with no sinks and at least one DDL; a null list counts as empty.
    return (null == sinks || sinks.isEmpty()) 
            &&  ((null != ddls && !ddls.isEmpty()));
  }

  public SyntaxTreeNodeList<? extends DataOp> getSinks() {
    return sinks;
  }

  public SyntaxTreeNodeList<? extends DataOp> getDdls() {
    return ddls;
  }

  @Override
  public String explain(boolean extended, boolean hideSensitive) {
    StringBuilder buf = new StringBuilder();
    for (DataOp sink : sinks) {
      buf.append(sink.toString());
      buf.append('\n');
    }
    for (DataOp ddl : ddls) {
      buf.append(ddl.toString());
      buf.append('\n');
    }
    return buf.toString();
  }

  @Override
  public void verify() {
  }

  @Override
  public byte[] toByteArray() {
    return new byte[0];
  }

  @Override
  public List<? extends DataTask> getDependencies() {
    return dependencies;
  }

  @Override
  public <R, P> R accept(TreeVisitor<R, P> v, P p) {
    // Double dispatch: the visitor's overload for OdpsDataTask receives this task, which is what
    // the scans in OdpsDataJob override.
    return v.visit(this, p);
  }

  @Override
  public ExecutionPlan getLogicalPlan() {
    return TreeExt.logicalPlan(this);
  }

  @Override
  public ExecutionPlan getPhysicalPlan() {
    return TreeExt.physicalPlan(this);
  }

  @Override
  public ExecutionPlan getRelPlan(String target) {
    return TreeExt.relPlan(this, target);
  }

  public RunMode getRunMode() {
    return TreeExt.runMode(this);
  }
}
