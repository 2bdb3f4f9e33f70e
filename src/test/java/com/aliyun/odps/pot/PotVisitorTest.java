/*
 * Builds a plan with three operators in one task: a table scan, a filter on it, and a hash join
 * over both. The plan is serialized and parsed back, then walked by a recording subclass of
 * PotVisitor. The recorder logs each operator's parent ids, every column reference it reaches
 * tagged with the operator being visited, and the ids of the previous and next operators. The
 * tests check the task index, the parent lists, the references and the neighbour order.
 */
package com.aliyun.odps.pot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alsario.odps.ExpressionProtos;
import alsario.odps.TypesProtos;
import alsario.odps.pot.DataSourceProtos;
import alsario.odps.pot.Expression;
import alsario.odps.pot.FilterProtos;
import alsario.odps.pot.HashJoinProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.SchemaProtos;
import alsario.odps.pot.Tablescan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * A serialized execution plan, read back, walked by the tree's reflective POT visitor: operators are
 * indexed by their Id, parents are found through ParentId and the join's LeftMostParent/JoinItems,
 * and nested messages (down to the column references) are dispatched by their generated class.
 */
public class PotVisitorTest {

  /**
   * Every reference is a ColumnReference whose from names the producing operator, which is how the
   * recorded strings show where each column comes from.
   */
  static ExpressionProtos.Reference column(String from, String name) {
    return ExpressionProtos.Reference.newBuilder().setFrom(from).setName(name)
        .setType(ExpressionProtos.Reference.ReferenceType.ColumnReference).build();
  }

  /**
   * Makes one integer column per name, each a reference from the given operator; for example
   * schema("DataSource_1", "a", "b") yields two columns.
   */
  static SchemaProtos.Schema schema(String from, String... names) {
    SchemaProtos.Schema.Builder b = SchemaProtos.Schema.newBuilder();
    for (String n : names) {
      b.addColumns(SchemaProtos.Schema.Columns.newBuilder().setReference(column(from, n))
                       .setType(TypesProtos.Type.Integer));
    }
    return b.build();
  }

  /**
   * Operators are added in the order scan, filter, join, which fixes the neighbour order the
   * second test expects. The filter names its parent through ParentId. The join names DataSource_1
   * as its left-most parent and Filter_2 through its single join item.
   */
  static Pot.ExecutionPlan plan() {
    Pot.PhysicalOperator scan = Pot.PhysicalOperator.newBuilder().setDataSource(
        DataSourceProtos.DataSource.newBuilder().setId("DataSource_1").setSchema(schema("DataSource_1", "a", "b"))
            .setTableScan(Tablescan.TableScan.newBuilder().setProject("p").setTable("t").addNeededIndexes(0)))
        .build();
    Pot.PhysicalOperator filter = Pot.PhysicalOperator.newBuilder().setFilter(
        FilterProtos.Filter.newBuilder().setId("Filter_2").setParentId("DataSource_1")
            .setSchema(schema("Filter_2", "a"))
            .setCondition(Expression.ScalarExpression.newBuilder().setType(TypesProtos.Type.Bool)
                              .setReference(column("DataSource_1", "b"))))
        .build();
    Pot.PhysicalOperator join = Pot.PhysicalOperator.newBuilder().setHashJoin(
        HashJoinProtos.HashJoin.newBuilder().setId("HashJoin_3").setSchema(schema("HashJoin_3", "a"))
            .setLeftMostParent(HashJoinProtos.HashJoin.LeftMostParent.newBuilder().setParentId("DataSource_1")
                                   .addHashKeys(column("DataSource_1", "a")))
            .addJoinItems(HashJoinProtos.HashJoin.JoinItems.newBuilder().setParentId("Filter_2")
                              .addHashKeys(column("Filter_2", "a"))))
        .build();
    return Pot.ExecutionPlan.newBuilder()
        .addEnvironment(Pot.ExecutionPlan.Environment.newBuilder().setKey("odps.sql.type.system.odps2").setValue("true"))
        .setPot(Pot.TaskTree.newBuilder()
                    .addTasks(Pot.Task.newBuilder().setId("M1").addOperatorTree(scan).addOperatorTree(filter)
                                  .addOperatorTree(join)))
        .build();
  }

  /**
   * Insertion order is kept throughout: parents is a LinkedHashMap and both lists only append, so
   * every record follows the visiting order.
   */
  static class Recorder extends PotVisitor {
    final Map<String, List<String>> parents = new LinkedHashMap<>();
    final List<String> references = new ArrayList<>();
    final List<String> neighbours = new ArrayList<>();

    public void visit(Pot.PhysicalOperator op) {
      // prev and next are read before super.visit descends. idOf turns them into ids, or into null
      // at either end of the task's operator list.
      neighbours.add(idOf(prev()) + "<" + getFieldInOp(op, "ID") + ">" + idOf(next()));
      List<String> ids = new ArrayList<>();
      List<Pot.PhysicalOperator> ops = getParentOps(op);
      // A null from getParentOps leaves ids empty, so an operator with no parents, such as the
      // scan, is recorded with an empty list.
      if (ops != null) {
        for (Pot.PhysicalOperator p : ops) {
          ids.add((String) getFieldInOp(p, "ID"));
        }
      }
      parents.put((String) getFieldInOp(op, "ID"), ids);
      // The call to super carries the walk into this operator's nested messages; the reference
      // visits below depend on it.
      super.visit(op);
    }

    String idOf(Object op) {
      return op == null ? null : getFieldInOp((Pot.PhysicalOperator) op, "ID");
    }

    /**
     * getCurrentOp is the operator being walked when the reference is reached. For example, the
     * filter's condition is recorded as "Filter_2:DataSource_1.b".
     */
    public void visit(ExpressionProtos.Reference ref) {
      references.add(getFieldInOp(getCurrentOp(), "ID") + ":" + ref.getFrom() + "." + ref.getName());
    }
  }

  @Test
  public void walksAPlanReadBackFromItsBytes() throws Exception {
    Pot.ExecutionPlan sent = plan();
    // Parsing the bytes back makes the visitor walk a plan as read from its serialized form, not
    // the builder's object.
    Pot.ExecutionPlan read = Pot.ExecutionPlan.parseFrom(sent.toByteArray());
    assertEquals(sent, read);

    Recorder recorder = new Recorder();
    recorder.handle(read.getPot());

    // id2Task is filled by handle and maps each operator id to the id of its task.
    assertEquals("M1", recorder.id2Task.get("HashJoin_3"));
    assertEquals(List.of(), recorder.parents.get("DataSource_1"));
    assertEquals(List.of("DataSource_1"), recorder.parents.get("Filter_2"));
    assertEquals(List.of("DataSource_1", "Filter_2"), recorder.parents.get("HashJoin_3"));
    // every reference is reached, in schemas, conditions and join keys, with its operator known
    assertTrue(recorder.references.contains("Filter_2:DataSource_1.b"));
    assertTrue(recorder.references.contains("HashJoin_3:DataSource_1.a"));
    assertTrue(recorder.references.contains("HashJoin_3:Filter_2.a"));
    // The seven references are the scan schema's a and b, the filter schema's a, the filter
    // condition's b, the join schema's a, and one hash key each from LeftMostParent and JoinItems.
    assertEquals(7, recorder.references.size());
  }

  @Test
  public void prevAndNextAreTheNeighboursOfTheCurrentItem() {
    Recorder recorder = new Recorder();
    recorder.handle(plan().getPot());

    assertEquals(List.of("null<DataSource_1>Filter_2", "DataSource_1<Filter_2>HashJoin_3",
                         "Filter_2<HashJoin_3>null"), recorder.neighbours);
  }
}
