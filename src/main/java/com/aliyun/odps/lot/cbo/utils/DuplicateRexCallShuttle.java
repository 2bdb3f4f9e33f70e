/*
 * Scans an expression tree for calls that appear more than once, so each can be computed once and
 * reused. visitCall keys every call by its string form. For each call it records the first and
 * later occurrences, a count, the enclosing calls on the current path, and whether the call runs
 * on every evaluation. visitOperands clears that last flag inside the later operands of
 * conditional operators. After the visit, needReuse prunes the candidates and reports whether any
 * remain; the getters are meaningful only after a visit, and getReplaceableCalls only after
 * needReuse.
 */
package com.aliyun.odps.lot.cbo.utils;

import com.aliyun.odps.lot.cbo.rel.LambdaParamRef;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.optimizer.OptimizerConfig;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexDynamicParam;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.rex.RexShuttle;
import org.apache.calcite.rex.RexUtil;
import org.apache.calcite.rex.RexVisitorImpl;
import org.apache.calcite.sql.SqlKind;
import org.apache.calcite.sql.SqlOperator;

public class DuplicateRexCallShuttle extends RexShuttle {

  private static final String GET_JSON_OBJECT = "GET_JSON_OBJECT";
  /**
   * Maps the first-operand string of each built-in GET_JSON_OBJECT call to the string of every
   * such call seen, one entry per occurrence.
   */
  private ArrayListMultimap<String, String> getJsonObjectCacheMap =
      ArrayListMultimap.create();
  /**
   * First call object seen for each call string; a later call with the same string becomes a reuse
   * candidate.
   */
  private HashMap<String, RexNode> uniqueCalls;
  /**
   * Reuse candidates: call strings seen at least twice, each mapped to its latest occurrence;
   * needReuse removes entries from this map in place.
   */
  private HashMap<String, RexNode> replaceableCalls;
  /**
   * For each call string, every enclosing call string seen on any path to it, merged across
   * occurrences without repeats.
   */
  private HashMap<String, List<String>> parentCalls;
  /**
   * Occurrences of each reusable call string; a(x) under two different parents counts 2.
   */
  private HashMap<String, Integer> callRefCnt;
  private Set<RexNode> inputRefSet;
  /**
   * Strings of the calls currently being visited, outermost first, pushed and popped around each
   * non-cast call.
   */
  private List<String> stackList;
  /**
   * Whether each call string is reached on an unconditional path at least once; a true is never
   * overwritten by a later false.
   */
  private HashMap<String, Boolean> callMustExecute;
  /**
   * Whether the operand now being visited is always evaluated; visitOperands lowers it temporarily
   * and restores it.
   */
  private boolean mustExecute = true;
  private OptimizerConfig config;

  public DuplicateRexCallShuttle(OptimizerConfig optimizerConfig) {
    this.uniqueCalls = Maps.newHashMap();
    this.replaceableCalls = Maps.newHashMap();
    this.parentCalls = Maps.newHashMap();
    this.callRefCnt = Maps.newHashMap();
    this.inputRefSet = Sets.newLinkedHashSet();
    this.stackList = new ArrayList<>();
    this.callMustExecute = Maps.newHashMap();
    this.config = optimizerConfig;
  }


  @Override
  public RexNode visitCall(RexCall call) {
    RexNode newCall;
    // A cast is neither recorded nor pushed; its operand's result takes the cast's place in the
    // returned tree, and the operand's ancestors do not include the cast.
    if (call.isA(SqlKind.CAST)) {
      newCall = call.getOperands().get(0).accept(this);
    } else {
      String callString = call.toString();
      if (RexUtil.isDeterministic(call) ||
          // non-builtin functions are reused only when UDF reuse is enabled
          !isBuiltIn(call.getOperator()) && config.enableUdfReuse()) {

        if (call.getOperator().getName().equals(GET_JSON_OBJECT) &&
            isBuiltIn(call.getOperator())) {
          getJsonObjectCacheMap.put(call.getOperands().get(0).toString(), callString);
        }

        // Keeps true once any occurrence runs unconditionally; otherwise stores the current flag.
        Boolean value = callMustExecute.get(callString);
        if (value != Boolean.TRUE) {
          callMustExecute.put(callString, mustExecute);
        }

        // The second and later occurrences each overwrite the candidate entry, so it holds the
        // last one seen.
        if (!uniqueCalls.keySet().contains(callString)) {
          uniqueCalls.put(callString, call);
        } else {
          replaceableCalls.put(callString, call);
        }

        if (callRefCnt.get(callString) == null) {
          callRefCnt.put(callString, 1);
        } else {
          callRefCnt.put(callString, callRefCnt.get(callString) + 1);
        }

        if (parentCalls.get(callString) == null) {
          // The path is copied because stackList keeps changing after this call returns.
          parentCalls.put(callString, ImmutableList.copyOf(stackList));
        } else {
          // Later occurrences merge the current path with the ancestors from earlier ones.
          List<String> parentList = Lists.newArrayList(stackList);
          for (String tmpParent : parentCalls.get(callString)) {
            if (!parentList.contains(tmpParent)) {
              parentList.add(tmpParent);
            }
          }
          parentCalls.put(callString, parentList);
        }
      }
      // Every non-cast call is pushed, reusable or not, so it is listed as an ancestor of the
      // calls beneath it.
      stackList.add(callString);
      newCall = visitCallInternal(call);
      stackList.remove(stackList.size() - 1);
    }
    return newCall;
  }

  @Override
  public RexNode visitInputRef(RexInputRef inputRef) {
    // A LinkedHashSet keeps input references in first-seen order and drops repeats.
    inputRefSet.add(inputRef);
    return inputRef;
  }

  private boolean isBuiltIn(SqlOperator operator) {
    return OdpsSqlFunction.copy(operator).isBuiltin();
  }

  /**
   * The one-element array lets visitOperands report whether any operand changed; the call is
   * cloned only then, otherwise the same object is returned.
   */
  private RexNode visitCallInternal(RexCall call) {
    final boolean[] update = {false};
    final List<RexNode> clonedOperands = visitOperands(call, call.operands, update);
    if (update[0]) {
      return call.clone(call.getType(), clonedOperands);
    } else {
      return call;
    }
  }

  protected List<RexNode> visitOperands(RexCall call, List<? extends RexNode> exprs,
                                        boolean[] update) {
    final ImmutableList.Builder<RexNode> clonedOperands = ImmutableList.builder();
    boolean isConditionalCall = false;
    if (OdpsRexUtil.BEYONDSQLOPERATORS.contains(call.getOperator())) {
      isConditionalCall = true;
    }
    // The inherited flag is restored after each operand, so one operand's lowering never reaches
    // the next.
    boolean mustExecuteTmp = mustExecute;
    boolean first = true;
    for (RexNode operand : exprs) {
      // For operators in BEYONDSQLOPERATORS only the first operand keeps the inherited flag; calls
      // in the later operands are marked as not always executed.
      if (isConditionalCall && !first) {
        mustExecute = false;
      }
      final RexNode clonedOperand = operand.accept(this);
      if (clonedOperand != operand && update != null) {
        update[0] = true;
      }
      clonedOperands.add(clonedOperand);
      first = false;
      mustExecute = mustExecuteTmp;
    }
    return clonedOperands.build();
  }

  /**
   * Prunes candidates in four passes and returns true if any remain in replaceableCalls.
   */
  public boolean needReuse() {
    Iterator<Map.Entry<String, RexNode>> iterator =
        replaceableCalls.entrySet().iterator();
    Set<String> removedGetJsonObject = Sets.newHashSet();
    while (iterator.hasNext()) {
      Map.Entry<String, RexNode> entry = iterator.next();
      // Drops candidates never reached unconditionally and those holding a dynamic parameter not
      // bound by a lambda inside them; the get never returns null because each candidate key was
      // stored in callMustExecute.
      if (!callMustExecute.get(entry.getKey()) || PartialLambdaVisitor.isPartialLambda(entry.getValue())) {
        iterator.remove();
      } else {
        RexCall call = (RexCall) entry.getValue();
        if (call.getOperator().getName().equals(GET_JSON_OBJECT) &&
            isBuiltIn(call.getOperator())) {
          String cacheKey = call.getOperands().get(0).toString();
          // The list includes this call's own string along with other GET_JSON_OBJECT calls on the
          // same first operand.
          List<String> callStrings = getJsonObjectCacheMap.get(cacheKey);
          boolean runtimeCacheBreaked = false;
          for (String callString : callStrings) {
            if (replaceableCalls.containsKey(callString)) {
              continue;
            }
            // A call that is neither a candidate nor under one causes this candidate to be
            // dropped.
            List<String> parentCallList = parentCalls.get(callString);
            if (parentCallList == null || !parentCallList.stream()
                .anyMatch(p -> replaceableCalls.containsKey(p))) {
              runtimeCacheBreaked = true;
              break;
            }
          }
          // another call on the same json input is not covered by a replaceable call
          if (runtimeCacheBreaked) {
            iterator.remove();
            removedGetJsonObject.add(entry.getKey());
          }
        }
      }
    }

    if (!removedGetJsonObject.isEmpty()) {
      // parents of a dropped get_json_object are not reused either
      for (String function : removedGetJsonObject) {
        // Enclosing calls of each dropped GET_JSON_OBJECT stop being candidates too.
        for (String parent : parentCalls.get(function)) {
          replaceableCalls.remove(parent);
        }
      }
    }

    // a child call is referenced at least as often as its parents; keep only one of each pair
    for (String replaceCall : parentCalls.keySet()) {
      List<String> parents = parentCalls.get(replaceCall);
      for (String parent : parents) {
        // Ancestors taken from the stack include calls that were never counted, such as
        // non-reusable ones; those pairs are skipped.
        if (callRefCnt.get(replaceCall) == null || callRefCnt.get(parent) == null) {
          assert (replaceableCalls.get(parent) == null);
          continue;
        }
        assert (callRefCnt.get(replaceCall) >= callRefCnt.get(parent));
        // Keeps the member of the pair with more occurrences, or the parent on a tie: child 3 and
        // parent 2 drops the parent, while both 2 drops the child.
        if (callRefCnt.get(parent) < callRefCnt.get(replaceCall)) {
          replaceableCalls.remove(parent);
        } else {
          replaceableCalls.remove(replaceCall);
        }
      }
    }

    return replaceableCalls.size() > 0;
  }


  /**
   * Every input reference reached during the visit, including those under casts and non-reusable
   * calls.
   */
  public Set<RexNode> getInputRefSet() {
    return inputRefSet;
  }

  /**
   * Returns the live map, pruned only if needReuse has already run.
   */
  public Map<String, RexNode> getReplaceableCalls() {
    return replaceableCalls;
  }


  /**
   * Reports whether an expression holds a dynamic parameter that no lambda wrapper inside it
   * binds; super(true) makes the walk descend into operands.
   */
  static class PartialLambdaVisitor extends RexVisitorImpl<Void> {
    List<LambdaParamRef> lambdaParams = new ArrayList<>();
    boolean result = false;

    protected PartialLambdaVisitor() {
      super(true);
    }

    @Override
    public Void visitCall(RexCall call) {
      // For a lambda wrapper only its implementation is walked, not its own operands; its
      // parameters are added to the bound list and stay there for the rest of the walk.
      if (call.getOperator() instanceof OdpsSqlFunction.WrapLambdaSqlFunction) {
        OdpsSqlFunction.WrapLambdaSqlFunction lambdaOp =
            (OdpsSqlFunction.WrapLambdaSqlFunction) call.getOperator();
        lambdaParams.addAll(lambdaOp.getLambdaParameters());
        lambdaOp.getImplementation().accept(this);
        return null;
      }
      return super.visitCall(call);
    }

    @Override
    public Void visitDynamicParam(RexDynamicParam dynamicParam) {
      // Any dynamic parameter outside the collected list marks the expression as partial.
      if (!lambdaParams.contains(dynamicParam)) {
        result = true;
      }
      return null;
    }

    public static boolean isPartialLambda(RexNode node) {
      PartialLambdaVisitor partialLambdaVisitor = new PartialLambdaVisitor();
      node.accept(partialLambdaVisitor);
      return partialLambdaVisitor.result;
    }
  }
}
