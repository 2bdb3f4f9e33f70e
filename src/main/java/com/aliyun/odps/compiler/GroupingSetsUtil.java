/*
 * Builds the helper expressions and grouping-set lists used to lower GROUPING SETS, ROLLUP and
 * CUBE queries. Tags on syntax tree nodes mark a node as a grouping function and carry the group
 * keys and original arguments its replacement needs. The rollup and cube helpers expand key lists
 * into ordered lists of key sets, and getGroupByWithGroupingSets combines several such lists by
 * Cartesian product. The generator methods build IF, BITAND and SHIFTRIGHTUNSIGNED calls through
 * the TreeBuilder that is passed in.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.Type;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.calcite.rex.RexInputRef;

public class GroupingSetsUtil {
  /**
   * The tag value is the string "true", and isGroupingSetsFunction compares against that string,
   * so an absent tag or any other value reads as false.
   */
  private static final String META_GROUPING_SET_REPLACE = "grouping_set_func";

  public static void setGroupingSetsFunction(SyntaxTreeNode t) {
    t.setTag(META_GROUPING_SET_REPLACE, "true");
  }

  public static boolean isGroupingSetsFunction(SyntaxTreeNode t) {
    return "true".equals(t.getTag(META_GROUPING_SET_REPLACE));
  }

  public static void setGroupingSetsReplaceParameter(SyntaxTreeNode t,
                                                     GroupingIdReplaceParameters parameters) {
    // The replacement parameters are kept under their own tag key; the getter casts the tag back,
    // so only GroupingIdReplaceParameters may be stored under this key.
    t.setTag("grouping_set_func_replace_parameter", parameters);
  }

  public static GroupingIdReplaceParameters getGroupingSetsReplaceParameter(SyntaxTreeNode t) {
    return (GroupingIdReplaceParameters) t.getTag("grouping_set_func_replace_parameter");
  }

  /**
   * Carries the group keys and the grouping call's original argument expression between the
   * tagging step and whatever later reads the tag.
   */
  static class GroupingIdReplaceParameters {
    SyntaxTreeNodeList<ColumnVariableFactor> groupKeys;
    Expression originalParameters;
  }

  /**
   * The expression is cloned for both uses, so the result shares no nodes with the caller's tree.
   * The NULL is typed with the expression's own type, so both value arguments of IF carry the same
   * type.
   */
  static FunctionCall generateSelectReplaceFunction(Expression expression, TreeBuilder treeBuilder) {
    // IF(grouping(a) = 1, a, NULL)
    SyntaxTreeNodeList<Expression> exps = new SyntaxTreeNodeList<>();

    exps.add(treeBuilder.eq(
        treeBuilder.functionCall(
            new QualifiedName(expression.pt, "GROUPING"),
            new SyntaxTreeNodeList<Expression>(TreeExt.clone(expression)),
            FunctionCategory.SCALAR,
            true
        ),
        treeBuilder.literal(1L)
    ));
    exps.add(TreeExt.clone(expression));
    exps.add(treeBuilder.nul(expression.pt,
        TreeExt.type(expression)));
    return treeBuilder.functionCall(
        treeBuilder.qName(new Identifier("IF")),
        exps,
        FunctionCategory.SCALAR,
        true
    );
  }

  /**
   * The Integer overload only wraps the constant as a literal before building BITAND(left, right).
   */
  static FunctionCall generateBITAND(Expression left, Integer right, TreeBuilder treeBuilder) {
    return generateBitFunction(
        "BITAND",
        left,
        treeBuilder.literal(right),
        treeBuilder);
  }
  static FunctionCall generateBITAND(Expression left, Expression right, TreeBuilder treeBuilder) {
    return generateBitFunction(
        "BITAND",
        left,
        right,
        treeBuilder);
  }

  /**
   * The shift amount becomes a literal second argument, for example SHIFTRIGHTUNSIGNED(base, 3).
   */
  static FunctionCall generateShiftRightUnsign(Expression base, Long shiftNumber, TreeBuilder treeBuilder){
    return generateShiftFunction("SHIFTRIGHTUNSIGNED", base, shiftNumber, treeBuilder);
  }

  /**
   * Any positive value maps to 1 and zero or negative maps to 0. Unlike
   * generateSelectReplaceFunction, base is used directly and is not cloned.
   */
  static FunctionCall generateBitMap2Grouping(Expression base, TreeBuilder treeBuilder){
    // IF( base > 0, 1, 0)
    SyntaxTreeNodeList<Expression> exps = new SyntaxTreeNodeList<>();

    exps.add(treeBuilder.gt(base,
        treeBuilder.literal(0L)
    ));
    exps.add(treeBuilder.literal(1L));
    exps.add(treeBuilder.literal(0L));

    return treeBuilder.functionCall(
        treeBuilder.qName(new Identifier("IF")),
        exps,
        FunctionCategory.SCALAR,
        true
    );
  }

  /**
   * The caller's nodes become the call arguments as given; they are not cloned here.
   */
  static FunctionCall generateBitFunction(String name, Expression left, Expression right, TreeBuilder treeBuilder){
    SyntaxTreeNodeList<Expression> exps = new SyntaxTreeNodeList<>();
    exps.add(left);
    exps.add(right);
    return treeBuilder.functionCall(
        treeBuilder.qName(new Identifier(name)), exps, FunctionCategory.SCALAR, true);
  }

  static  FunctionCall generateShiftFunction(String name, Expression base, Long shiftNumber, TreeBuilder treeBuilder){
    SyntaxTreeNodeList<Expression> exps = new SyntaxTreeNodeList<>();
    exps.add(base);
    exps.add(treeBuilder.literal(shiftNumber));
    return treeBuilder.functionCall(
        treeBuilder.qName(new Identifier(name)), exps, FunctionCategory.SCALAR, true);
  }

  /**
   * Returns the rank of key among groupByKeys when the keys are ordered by input-ref index, by
   * counting the keys whose index is smaller. Example: keys with indices 5, 2, 7 and a key at
   * index 7 give 2. The key must equal one of the entries, and every entry must resolve to a
   * RexInputRef.
   */
  static Long getGroupByKeyIndexByRelSequence(
      SyntaxTreeNodeList<? extends Expression> groupByKeys,
      Expression key
  ) {
    long ret = 0;
    int keyIndex = -1;
    for (Expression groupByKey : groupByKeys) {
      if (groupByKey.equals(key)) {
        keyIndex = getRexIndex(groupByKey);
        break;
      }
    }
    assert (keyIndex >= 0);
    for (Expression groupByKey : groupByKeys) {
      if (getRexIndex(groupByKey) < keyIndex) {
        ret ++;
      }
    }
    return ret;
  }

  /**
   * The cast holds only for expressions that the builder turns into plain input references.
   */
  private static int getRexIndex(Expression e) {
    RexInputRef rex = (RexInputRef) RelNodeExpressionBuilder.rex(e);
    return rex.getIndex();
  }

  /**
   * Depends on the resolved signature, so a call that has not been resolved yet returns false. The
   * name match is exact and case-sensitive.
   */
  static boolean isGroupingSetsFunction(FunctionCall functionCall) {
    ResolvedFunctionSignature sig = TreeExt.sig(functionCall);
    if (sig != null && sig.getTarget() != null) {
      String functionName = sig.getTarget().getName();
      return (functionName.equals("GROUPING") || functionName.equals("GROUPING_ID"));
    } else {
      return false;
    }
  }

  final static Type groupingIdType = IntegerType.BIGINT;

  /**
   * The grouping id column is recognised by its "virtualcolumn" tag, not by its name or type.
   */
  static boolean isGroupingIdColumn(Expression expression) {
    return Objects.equals(expression.getTag("virtualcolumn"), "grouping__id");
  }

  /**
   * Each key is wrapped in a one-element list, so every key forms its own rollup level.
   */
  static SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>>
  getGroupingSetsForRollupSimple (SyntaxTreeNodeList<Expression> keys) {
    var newKeys = keys.stream().map(
        i -> new SyntaxTreeNodeList<Expression>(i))
        .collect(Collectors.toList());
    return getGroupingSetsForRollup(newKeys);
  }

  // 此处样例为
  // [[key1] [key2]]
  // 生成的分组为
  // key1 key2, key1, <null>
  public static SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>>
  getGroupingSetsForRollup(List<SyntaxTreeNodeList<Expression>> groupByKeys) {
    SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> results = new SyntaxTreeNodeList<>();

    // i counts down from the number of items to 0, so prefixes come out longest first and the
    // empty set comes last. n items give n+1 sets; for example [[a],[b,c]] yields [a,b,c], then
    // [a], then [].
    for (int i = groupByKeys.size(); i >= 0; i--) {
      SyntaxTreeNodeList<Expression> groupSet = new SyntaxTreeNodeList<>();
      for (int index = 0; index < i; index++) {
        groupSet.addAll(groupByKeys.get(index));
      }
      results.add(groupSet);
    }
    return results;
  }

  // 此处样例为
  // [[key1] [key2]]
  // 生成的[key1, key2]全集为
  // key1 key2, key2, key1, <null>
  static SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>>
      getGroupingSetsForCubeSimple (SyntaxTreeNodeList<Expression> keys) {
    var newKeys = keys.stream().map(
        i -> new SyntaxTreeNodeList<Expression>(i))
        .collect(Collectors.toList());
    return getGroupingSetsForCube(newKeys);
  }

  /**
   * LinkedHashSet keeps the first occurrence of each element in input order; duplicates are found
   * through the elements' equals and hashCode.
   */
  static <T extends SyntaxTreeNode> SyntaxTreeNodeList<T> dedupe(List<T> input) {
    return new SyntaxTreeNodeList<>(new LinkedHashSet<>(input));
  }

  public static SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>>
  getGroupingSetsForCube (List<SyntaxTreeNodeList<Expression>> keys) {
    // One set per subset of the key items, so n items give 2^n sets.
    int count = 1 << keys.size();
    SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> results = new SyntaxTreeNodeList<>(count);

    // Counting down puts the full set first and the empty set last. Bit index selects
    // keys.get(index); for example, with three items bitMap 5 (binary 101) picks items 0 and 2.
    for (int bitMap = count - 1; bitMap >= 0; bitMap--) {
      var groupSet = new SyntaxTreeNodeList<Expression>();
      for (int index = 0; index < keys.size(); index++) {
        if ((bitMap & (1 << index)) != 0) {
          groupSet.addAll(keys.get(index));
        }
      }
      results.add(groupSet);
    }
    return results;
  }


  final static int MAX_CUBE_COUNT = 20;
  final static String SQL_SESSION_CUBE_CNT_MAX = "odps.sql.groupingsets.cube.count.max";
  /**
   * The session value is parsed as an int with a default of 13, and anything above MAX_CUBE_COUNT
   * (20) is capped to 20. A non-numeric value throws NumberFormatException, and no lower bound is
   * applied.
   */
  public static int getMaxCubeItemCount(Properties properties) {
    int maxCubeCount = Integer.parseInt(
        properties.getProperty(SQL_SESSION_CUBE_CNT_MAX, "13"));
    if (maxCubeCount > MAX_CUBE_COUNT) {
      maxCubeCount = MAX_CUBE_COUNT;
    }
    return maxCubeCount;
  }

  // 对各项的grouping sets做笛卡尔积，合并为一组grouping sets
  static SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>> getGroupByWithGroupingSets(
      List<SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>>> items) {
    // Recurses on all items but the last. A single item returns a new outer list that holds that
    // item's inner lists.
    assert (items.size() > 0);
    if (items.size() == 1) {
      return new SyntaxTreeNodeList<>(items.get(0));
    }

    var partial = getGroupByWithGroupingSets(items.subList(0, items.size() - 1));
    var last = items.get(items.size() - 1);

    // With a single set in the last item, its keys are appended in place to each of partial's
    // inner lists instead of copying them.
    if (last.size() == 1) {
      for (SyntaxTreeNodeList<Expression> it : partial) {
        it.addAll(last.get(0));
      }
      return partial;
    } else {
      // Full product in partial-major order, giving |partial| x |last| sets. For example, [[a],[]]
      // with [[b],[c]] gives [a,b], [a,c], [b], [c].
      var ret = new SyntaxTreeNodeList<SyntaxTreeNodeList<Expression>>();
      for (SyntaxTreeNodeList<Expression> group : partial) {
        for (SyntaxTreeNodeList<Expression> it : last) {
          var newGroup = new SyntaxTreeNodeList<>(group);
          newGroup.addAll(it);
          ret.add(newGroup);
        }
      }
      return ret;
    }
  }
}
