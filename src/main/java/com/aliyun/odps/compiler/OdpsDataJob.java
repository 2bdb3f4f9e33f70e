/*
 * Represents a compiled job as one root task plus its properties and detail, and renders, verifies
 * or serializes it. explain walks the task graph from the root twice with visitor scans, first
 * printing each task's dependency list and then each task's plan. Both scans skip task ids already
 * seen, so a task reachable along several paths is printed once. verify uses the same id-guarded
 * walk to check the plans of every task it reaches, and toByteArray and toString both rebuild the
 * protobuf form through PbDataTaskBuilder.
 */
package com.aliyun.odps.compiler;

import com.google.protobuf.Message;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Properties;

public class OdpsDataJob extends SyntaxTreeNode implements DataJob {
  OdpsDataTask root;
  Properties properties;
  public DataTaskDetail detail;
  /**
   * Overwritten with a freshly built message on every toByteArray or toString call; nothing in
   * this class reads it back.
   */
  Message serialized;
  OdpsDataJob(ParseTreeInfo pt, OdpsDataTask root, Properties properties, DataTaskDetail detail) {
    super(pt);
    assert root != null;
    this.root = root;
    this.properties = properties;
    this.detail = detail;
  }
  
  @Override
  public OdpsDataTask getRoot() {
    return root;
  }

  @Override
  public DataTaskDetail getDetail() {
    return detail;
  }

  @Override
  public Properties getProperties() {
    return properties;
  }

  @Override
  public String explain(boolean extended, boolean hideSensitive) {
    StringWriter sw = new StringWriter();
    PrintWriter w = new PrintWriter(sw);
    // The extended form puts the detail text and the job properties, in Properties.list format,
    // ahead of the dependency listing.
    if (extended) {
      w.append("JOB DETAIL: ").append(detail.toString()).println();
      this.getProperties().list(w);
    }
    w.println("TASK DEPENDENCIES:");
    w.println(root.getId() + " is root");
    TreeScanner<Void,Void> dependencyDumper = new TreeScanner<Void,Void>() {
    	// Keyed by task id, so a task shared by several dependents has its dependencies listed
    	// once.
    	HashSet<String> scanned = new HashSet<String>();
    	@Override
    	public Void visit(OdpsDataTask t, Void v) {
	  if (scanned.contains(t.getId()))
    	    return null;
    	  scanned.add(t.getId());
    	  // A task with no dependencies returns without calling super.visit, so the scan goes no
    	  // further below it.
    	  if (t.getDependencies() == null || t.getDependencies().isEmpty()) {
    	    return null;
    	  }
    	  w.println("  " + t.getId() + " depends on tasks: ");
    	  boolean first = true;
    	  for (DataTask dependency : t.getDependencies()) {
    	    // The separator goes before every id except the first, so dependencies a and b print
    	    // as "a, b".
    	    if (first) first = false; else w.print(", ");
    	    w.print(dependency.getId());
    	  }
    	  w.println();
    	  return super.visit(t, v);
    	}
    };
    root.accept(dependencyDumper, null);
    w.println();

    w.println("TASK PLANS:");
    TreeScanner<Void,Void> planDumper = new TreeScanner<Void,Void>() {
      HashSet<String> scanned = new HashSet<String>();
      @Override
      public Void visit(OdpsDataTask t, Void v) {
        if (scanned.contains(t.getId()))
          return null;
        scanned.add(t.getId());
        // Runs the base scan first, so whatever it reaches from this task prints before this
        // task's own plan.
        super.visit(t, v);
        ExecutionPlan plan = t.getPhysicalPlan();
        // Falls back to the logical plan when no physical plan is available.
        if (plan == null)
          plan = t.getLogicalPlan();
        w.println("Task: " + t.getId());
        w.println(plan.explain(extended, hideSensitive));
        return null;
      }
    };
    root.accept(planDumper, null);
    return sw.toString();
  }

  @Override
  public void verify() {
    root.accept(new TreeScanner<Void,Void>() {
      HashSet<String> verified = new HashSet<String>();
      @Override
      public Void visit(OdpsDataTask t, Void v) {
        if (verified.contains(t.getId())) // skip verified
          return null;
        verified.add(t.getId());
        super.visit(t, v);
        ExecutionPlan plan = t.getPhysicalPlan();
        if (plan != null) plan.verify();
        ExecutionPlan logicalPlan = t.getLogicalPlan();
        // The identity check keeps a plan that serves as both physical and logical plan from being
        // verified twice.
        if (logicalPlan != null && logicalPlan != plan) {
          logicalPlan.verify();
        }
        return null;
      }
    }, null);
  }

  @Override
  public byte[] toByteArray() {
    serialized = PbDataTaskBuilder.build(this);
    return serialized.toByteArray();
  }

  @Override
  public String toString() {
    serialized = PbDataTaskBuilder.build(this);
    return serialized.toString();
  }
}
