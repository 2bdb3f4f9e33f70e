/*
 * Builds small tasks with protobuf builders and asks OperatorCreator to create or judge an
 * operator by its id. A merge join between two values inputs, L and R, becomes a CogroupOperator
 * only as a two-way user-defined join on column equality. Other join types, extra non-equal
 * filters, missing equal expressions and keys absent from the input schema are each refused with
 * an exact message. For an Apply, isSupported is checked against property keys read by reflection
 * from the descriptor class.
 */
package com.aliyun.odps.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import alsario.odps.ExpressionProtos;
import alsario.odps.JoinTypeProtos;
import alsario.odps.TypeInfoProtos;
import alsario.odps.pot.ApplyProtos;
import alsario.odps.pot.Expression;
import alsario.odps.pot.MergeJoinProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.SchemaProtos;
import alsario.odps.pot.ValuesProtos;

import org.junit.Test;

import java.lang.reflect.Field;

/**
 * Which plan operators the runtime builds, and the join and apply forms it refuses.
 */
public class OperatorCreatorTest {

  private static ExpressionProtos.Reference ref(String from, String name) {
    return ExpressionProtos.Reference.newBuilder().setFrom(from).setName(name).build();
  }

  /**
   * Every column is BIGINT, so schema("L", "k", "v") gives two bigint columns referenced from L.
   */
  private static SchemaProtos.Schema schema(String from, String... names) {
    SchemaProtos.Schema.Builder s = SchemaProtos.Schema.newBuilder();
    for (String n : names) {
      s.addColumns(SchemaProtos.Schema.Columns.newBuilder().setReference(ref(from, n))
          .setTypeInfo(TypeInfoProtos.TypeInfo.newBuilder()
              .setCategory(TypeInfoProtos.TypeInfo.Category.BIGINT)));
    }
    return s.build();
  }

  private static Pot.PhysicalOperator input(String id) {
    return Pot.PhysicalOperator.newBuilder().setValues(
        ValuesProtos.Values.newBuilder().setId(id).setSchema(schema(id, "k", "v"))).build();
  }

  /**
   * Returns a user-defined join item with R as its parent, joining L.leftKey to R.k. A name that
   * is not in L's schema makes the equality refer to no input column.
   */
  private static MergeJoinProtos.MergeJoin.JoinItems.Builder udj(String leftKey) {
    return MergeJoinProtos.MergeJoin.JoinItems.newBuilder().setClassName("my.Join")
        .setJoinType(JoinTypeProtos.JoinType.UserDefinedJoin).setParentId("R")
        .addEqualExprs(MergeJoinProtos.MergeJoin.JoinItems.EqualExprs.newBuilder()
            .setLeftReference(ref("L", leftKey)).setRightReference(ref("R", "k")));
  }

  /**
   * Each call builds a new creator over L, R and the merge join J, whose left-most parent is L, so
   * no two checks share state.
   */
  private static OperatorCreator creator(MergeJoinProtos.MergeJoin.JoinItems.Builder item) {
    return new OperatorCreator(Pot.Task.newBuilder().addOperatorTree(input("L"))
        .addOperatorTree(input("R"))
        .addOperatorTree(Pot.PhysicalOperator.newBuilder().setMergeJoin(
            MergeJoinProtos.MergeJoin.newBuilder().setId("J").addJoinItems(item)
                .setLeftMostParent(MergeJoinProtos.MergeJoin.LeftMostParent.newBuilder()
                    .setParentId("L"))
                .setSchema(schema("J", "k", "v", "w"))))
        .build());
  }

  /**
   * Either exception type counts as a refusal, but the message must match exactly, so changing a
   * message text breaks these checks.
   */
  private static void refused(MergeJoinProtos.MergeJoin.JoinItems.Builder item, String message) {
    try {
      creator(item).create("J");
      fail("accepted " + item);
    } catch (IllegalArgumentException | UnsupportedOperatorException e) {
      assertEquals(message, e.getMessage());
    }
  }

  @Test
  public void buildsOnlyTwoWayEqualUserDefinedJoins() throws Exception {
    // Separate creators are used, so create and isSupported are checked independently of each
    // other.
    assertTrue(creator(udj("k")).create("J") instanceof CogroupOperator);
    // joins are built but not reported as supported
    assertFalse(creator(udj("k")).isSupported("J"));

    // valueOf(0) is the join type numbered 0. The expected message shows it is reported as invalid
    // rather than built.
    refused(udj("k").setJoinType(JoinTypeProtos.JoinType.valueOf(0)), "Invalid join type: "
        + JoinTypeProtos.JoinType.valueOf(0));
    // One left filter, even an empty expression, makes the join non-equal.
    refused(udj("k").addLeftFilters(Expression.ScalarExpression.getDefaultInstance()),
        "Non-equal join not supported");
    refused(udj("k").clearEqualExprs(), "Cartesian product not supported");
    refused(udj("nosuch"), "Column reference in equal expression mismatch with input schema");
    try {
      // Asking for L, which is a values operator and not a join, is refused with
      // IllegalArgumentException.
      creator(udj("k")).create("L");
      fail("built a values operator");
    } catch (IllegalArgumentException e) {
      assertEquals("Invalid operator L", e.getMessage());
    }
  }

  /**
   * Reads a static String constant by name from the Magic class, making it accessible first, so
   * the tests use the same property keys as the runtime without copying their values.
   */
  private static String magic(String name) throws Exception {
    Field f = Class.forName("com.aliyun.odps.runtime.descriptor.Magic").getDeclaredField(name);
    f.setAccessible(true);
    return (String) f.get(null);
  }

  /**
   * Builds a task with a single Apply A whose table function names my.Udtf through the class-name
   * property, plus one extra property when key is non-null. Returns isSupported for A.
   */
  private static boolean applySupported(String key, String value) throws Exception {
    Expression.TableValuedFunction.Builder tvf = Expression.TableValuedFunction.newBuilder()
        .addProperties(Expression.TableValuedFunction.Properties.newBuilder()
            .setKey(magic("PROPERTY_CLASS_NAME")).setValue("my.Udtf"))
        .setSchema(schema("A", "out"));
    if (key != null) {
      tvf.addProperties(Expression.TableValuedFunction.Properties.newBuilder()
          .setKey(key).setValue(value));
    }
    return new OperatorCreator(Pot.Task.newBuilder().addOperatorTree(Pot.PhysicalOperator
        .newBuilder().setApply(ApplyProtos.Apply.newBuilder().setId("A")
            .setSchema(schema("A", "out")).addUdtfs(tvf))).build()).isSupported("A");
  }

  @Test
  public void appliesOnlyPlainJavaTableFunctions() throws Exception {
    // A function with no extra property, or with language JAVA, stays supported; each of the other
    // four settings makes it unsupported.
    assertTrue(applySupported(null, null));
    assertTrue(applySupported(magic("PROPERTY_LANGUAGE"), "JAVA"));
    assertFalse(applySupported(magic("PROPERTY_LANGUAGE"), "PYTHON"));
    assertFalse(applySupported(magic("PROPERTY_PREFER_WRITABLE"), "true"));
    assertFalse(applySupported(magic("PROPERTY_IS_STANDALONE"), "false"));
    assertFalse(applySupported(magic("UDT_CODEGEN_KEY"), "EXPLODE:ARRAY,UDT"));
  }
}
