/*
 * Holds one task of an execution plan: its operations keyed by id in insertion order, plus parent
 * and child task links forming a DAG. Operations are added through addOperation, which also
 * records the owning task and, for a "TS" operation with a table scan, a data source description.
 * process() then prunes "StreamlineRead" operations that feed joins or aggregates, and
 * getRootOperations reports the operations left with no parent. The parent and child sets are
 * created lazily on first add.
 */
package com.aliyun.odps.compiler.explain;

import alsario.odps.pot.DataSourceProtos;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public class Task implements Dependency<Task> {
  public String name;
  public String dataSource;
  public boolean hasMapJoin;
  private Map<String, Operation> operations; //id -> Operation
  private Set<Task> parents; //parent in DAG
  private Set<Task> children; //children in DAG

  public Task(String name) {
    this.name = name;
    this.operations = new LinkedHashMap<>();
    hasMapJoin = false;
  }

  /**
   * Parents go in a HashSet, so their order is not kept, while children use a LinkedHashSet and
   * keep insertion order.
   */
  public void addParent(Task parent) {
    if (this.parents == null) {
      this.parents = new HashSet<>();
    }
    this.parents.add(parent);
  }

  public void addChild(Task child) {
    if (this.children == null) {
      this.children = new LinkedHashSet<>();
    }
    this.children.add(child);
  }

  /**
   * A task with no parents added, or an emptied set, counts as a root of the DAG.
   */
  public boolean isRootTask() {
    return this.parents == null || this.parents.isEmpty();
  }

  /**
   * Roots are operations whose parent list is empty, returned in the order they were added.
   */
  public List<Operation> getRootOperations() {
    List<Operation> ret = operations.values().stream()
        .filter(op -> op.parent.size() == 0)
        .collect(Collectors.toList());

    return ret;
  }

  /**
   * Removes each "StreamlineRead" operation that has at least one child named JOIN, AGGREGATE or
   * MAPJOIN, unlinking it from its first child's parent list; removal goes through the iterator so
   * the loop over the key set can continue.
   */
  public void process() {
    Iterator<String> iterator = operations.keySet().iterator();
    while(iterator.hasNext()) {
      String name = iterator.next();
      Operation op = operations.get(name);
      if(op.displayName.equals("StreamlineRead")) {
        int needDelete = 0;
        for(String child: op.children) {
          Operation childOp = operations.get(child);
          if(childOp.displayName.equals("JOIN") || childOp.displayName.equals("AGGREGATE") || childOp.displayName.equals("MAPJOIN")) {
            needDelete++;
          }
        }
        if(needDelete>0) {
          operations.get(op.children.get(0)).parent.remove(name);
          iterator.remove();
        }
      }
    }

  }

  /**
   * Operations without an id are skipped entirely and never get a container.
   */
  public void addOperation(Operation op) {
    if (op.id == null) {
      return;
    }

    op.container = this;
    operations.put(op.id, op);
    // A later "TS" operation with a table scan replaces the data source set by an earlier one.
    if(Objects.equals("TS",op.displayName)){
      DataSourceProtos.DataSource ds =(op.operator.getDataSource());
      if(ds.hasTableScan()){
        dataSource = ProtocolBufHelper.getDataSourceDesc(ds.getTableScan());
      }
    }
  }
  public void addOperations(Set<Operation> ops) {
    for (Operation op : ops){
      addOperation(op);
    }
  }

  public Set<String> keySet() {
    return operations.keySet();
  }

  public Collection<Operation> values() {
    return operations.values();
  }

  public Operation get(Object key) {
    return operations.get(key);
  }

  /**
   * Returns null when no parent was ever added, unlike getChildren, which returns an empty list;
   * callers must handle both.
   */
  @Override
  public List<Task> getParents() {
    if (this.parents == null) {
      return null;
    }

    return new ArrayList<>(parents);
  }

  @Override
  public List<Task> getChildren() {
    if (this.children == null) {
      return Collections.EMPTY_LIST;
    }
    return new ArrayList<>(children);
  }

}
