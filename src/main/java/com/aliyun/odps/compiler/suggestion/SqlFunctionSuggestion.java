/*
 * Finds expression shapes that recur in a query and suggests defining them once as an SQL
 * function. Each visit of a function call or binary expression, down to three nested levels of
 * each kind, returns a SqlFunction holding candidate patterns for that subtree: FunctionNode trees
 * whose headless children stand for variables. reduce cross-combines the patterns of two operands,
 * visitContent puts the current node on top of them, and addMap counts each pattern under the
 * typed shape from toKey. After three occurrences that share no syntax node, it attaches a
 * suggestion with generated CREATE FUNCTION text to each and adds their node set to whiteList,
 * which getResult returns; counters, map and whiteList keep their state across calls.
 */
package com.aliyun.odps.compiler.suggestion;

import com.aliyun.odps.compiler.BinaryExpression;
import com.aliyun.odps.compiler.CastFunction;
import com.aliyun.odps.compiler.FunctionCall;
import com.aliyun.odps.compiler.Select;
import com.aliyun.odps.compiler.SyntaxTreeNode;
import com.aliyun.odps.compiler.TreeExt;
import com.aliyun.odps.compiler.TreeScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SqlFunctionSuggestion extends
                                          TreeScanner<SqlFunctionSuggestion.SqlFunction, SqlFunctionSuggestion.NewFunctionParameter> {
  /**
   * Pattern tree over syntax nodes: head is the expression this level covers. A node with a null
   * head is either a variable slot with no children or, while reduce folds operands, a holder
   * whose children are spliced into the parent's child list.
   */
  public static class FunctionNode {

    public SyntaxTreeNode       head;
    List<FunctionNode> child;
    /**
     * Running index for the v0, v1, ... names; reset at the start of toKey and toVariable.
     */
    int                variableNum;
    String             toKey = "";
    /**
     * Parameter list "v0:type v1:type"; toKey() rebuilds it on every call.
     */
    StringBuilder      para;

    public FunctionNode() {
      child = new ArrayList<FunctionNode>();
    }

    public FunctionNode(SyntaxTreeNode head) {
      this.head = head;
      child = new ArrayList<FunctionNode>();
    }

    /**
     * Collects one wrapper per head in the tree, skipping variable slots; conflict uses it to test
     * whether two patterns overlap. Wrappers keep identity equality, so the set never merges them.
     */
    public Set<FunctionNode> toSet() {
      return dfsToSet(this);
    }

    private Set<FunctionNode> dfsToSet(FunctionNode myNode) {
      if (myNode.head == null) {
        return null;
      }
      Set<FunctionNode> result = new HashSet<FunctionNode>();
      result.add(new FunctionNode(myNode.head));
      for (int i = 0; i < myNode.child.size(); i++) {
        Set<FunctionNode> childSet = dfsToSet(myNode.child.get(i));
        if (childSet != null) {
          result.addAll(childSet);
        }
      }
      return result;
    }

    /**
     * Reads para, which only toKey fills, so toKey must run on this node first. The return type is
     * the head's "type" tag and the body comes from toVariable, e.g. parameters v0:bigint
     * v1:bigint, return type bigint and body v0 + v1.
     */
    public String toDetectResult() {
      StringBuilder result = new StringBuilder("CREATE FUNCTION MySqlFunction(");
      result.append(para);
      result.append(") return as ");
      result.append(head.getTag("type"));
      result.append("\n");
      result.append(toVariable());
      return result.toString();
    }

    /**
     * Walks the tree in the same left-to-right order as toKey, so each vN here matches the vN in
     * para; the outer parentheses of a binary pattern are removed.
     */
    private String toVariable() {
      variableNum = 0;
      if (head instanceof BinaryExpression) {
        String result = binaryExpressionDfsToVariable(this);
        return result.substring(1,result.length()-1);
      } else if (head instanceof FunctionCall) {
        return funtionCallDfsToVariable(this);
      } else {
        return "";
      }
    }

    /**
     * A child whose head is missing or not a call returns "op" and becomes the next vN, e.g. a
     * call f(x, g(y)) with g expanded gives f(v0,g(v1)).
     */
    private String funtionCallDfsToVariable(FunctionNode myNode) {
      if (myNode.head == null || !(myNode.head instanceof FunctionCall)) {
        return "op";
      }
      FunctionCall functionHead = (FunctionCall) myNode.head;
      StringBuilder result = new StringBuilder();
      result.append(functionHead.getName());
      result.append("(");
      int num = 0;
      for (int i = 0; i < myNode.child.size(); i++) {
        String childString = funtionCallDfsToVariable(myNode.child.get(i));
        if ("op".equals(childString)) {
          childString = "v" + variableNum;
          variableNum++;
        }
        if (num == 0) {
          result.append(childString);
          num++;
        } else {
          result.append("," + childString);
        }
      }
      result.append(")");
      return result.toString();

    }

    /**
     * Each level is parenthesised as first child, operator text (or the enum name when it has no
     * text), second child.
     */
    private String binaryExpressionDfsToVariable(FunctionNode myNode) {
      if (myNode.head == null || !(myNode.head instanceof BinaryExpression)) {
        return "op";
      }
      BinaryExpression binaryHead = (BinaryExpression) myNode.head;
      StringBuilder result = new StringBuilder();
      result.append("(");
      int num = 0;
      for (int i = 0; i < myNode.child.size(); i++) {
        String childString = binaryExpressionDfsToVariable(myNode.child.get(i));
        if ("op".equals(childString)) {
          childString = "v" + variableNum;
          variableNum++;
        }
        if (num == 0) {
          result.append(childString+" ");
          result.append(binaryHead.getOperator().type().getText() == null ? binaryHead
                            .getOperator().type().name() : binaryHead.getOperator().type()
                            .getText());
          num++;
        } else {
          result.append(" "+childString);
        }
      }
      result.append(")");
      return result.toString();
    }

    /**
     * Builds the shape key: expanded levels by name or operator, each variable slot by its
     * operand's "type" tag or UnkownType, so occurrences over different columns of the same types
     * share a key; para is rebuilt at the same time. Example: a + b over two bigint columns with
     * operator text + gives "(bigint + bigint)", stripped to "bigint + bigint", with para
     * "v0:bigint v1:bigint".
     */
    public String toKey() {
      variableNum = 0;
      para = null;
      if (head instanceof BinaryExpression) {
        String result = binaryExpressionDfsToKey(this);
        return result.substring(1,result.length()-1);
      } else if (head instanceof FunctionCall) {
        return functionCallDfsTokey(this);
      } else {
        return "";
      }
    }

    private String functionCallDfsTokey(FunctionNode myNode) {
      if (myNode.head == null || !(myNode.head instanceof FunctionCall)) {
        return "op";
      }
      FunctionCall functionHead = (FunctionCall) myNode.head;
      StringBuilder result = new StringBuilder();
      result.append(functionHead.getName());
      result.append("(");
      int num = 0;
      for (int i = 0; i < myNode.child.size(); i++) {
        String childString = functionCallDfsTokey(myNode.child.get(i));
        if ("op".equals(childString)) {
          // The type comes from the call's i-th argument, so child i must stand for argument i;
          // visitContent pads leading slots to keep that alignment.
          Object object = functionHead.getArguments().get(i).getTag("type");
          String Variable = "";
          if (object != null) {
            childString = object.toString();
            Variable += "v" + variableNum + ":" + object.toString();
          } else {
            childString = "UnkownType";
            Variable += "v" + variableNum + ":UnkownType";
          }
          if (para == null) {
            para = new StringBuilder();
            para.append(Variable);
          } else {
            para.append(" " + Variable);
          }
          variableNum++;
        }
        if (num == 0) {
          result.append(childString);
          num++;
        } else {
          result.append("," + childString);
        }
      }
      result.append(")");
      return result.toString();

    }

    private String binaryExpressionDfsToKey(FunctionNode myNode) {
      if (myNode.head == null || !(myNode.head instanceof BinaryExpression)) {
        return "op";
      }
      BinaryExpression binaryHead = (BinaryExpression) myNode.head;
      StringBuilder result = new StringBuilder();
      result.append("(");
      int num = 0;
      for (int i = 0; i < myNode.child.size(); i++) {
        String childString = binaryExpressionDfsToKey(myNode.child.get(i));
        if ("op".equals(childString)) {
          Object object = null;
          // Slot 0 takes the left operand's type and slot 1 the right operand's.
          if (0 == i) {
            object = binaryHead.getLHS().getTag("type");
          } else {
            object = binaryHead.getRHS().getTag("type");
          }
          String Variable = "";
          if (object != null) {
            childString = object.toString();
            Variable += "v" + variableNum + ":" + object.toString();
          } else {
            childString = "UnkownType";
            Variable += "v" + variableNum + ":UnkownType";
          }
          if (para == null) {
            para = new StringBuilder();
            para.append(Variable);
          } else {
            para.append(" " + Variable);
          }
          variableNum++;
        }
        if (num == 0) {
          result.append(childString+" ");
          result.append(binaryHead.getOperator().type().getText() == null ? binaryHead
                            .getOperator().type().name() : binaryHead.getOperator().type()
                            .getText());
          num++;
        } else {
          result.append(" "+childString);
        }
      }
      result.append(")");
      return result.toString();
    }

    @Override
    public String toString() {
      return head.toString();
    }

  }

  /**
   * Candidates for one subtree, split by root kind. visitContent empties the list of the other
   * kind, so a binary expression passes only binary patterns upward and a call only call patterns.
   */
  class SqlFunction {

    public List<FunctionNode> functionCall;

    public SqlFunction() {
      functionCall = new ArrayList<FunctionNode>();
    }

    public List<FunctionNode> binaryExpression = new ArrayList<FunctionNode>();

  }

  /**
   * Nesting depth of the binary expressions and calls being visited; each visit increments on
   * entry and decrements before every return.
   */
  int                   binaryExpressionDepth = 0;
  int                   functionCallDepth     = 0;
  /**
   * Pattern key to the occurrences counted so far; an entry is dropped once it triggers a
   * suggestion.
   */
  Map<String, MapResult> map                   = new HashMap<String, MapResult>();

  static class NewFunctionParameter {

  }

  public NewFunctionParameter getNewFunctionParameter() {
    return new NewFunctionParameter();
  }

  /**
   * number counts the nodes accepted into node under one key.
   */
  static class MapResult {

    public int         number = 0;
    Set<FunctionNode> node;
  }

  /**
   * Each element is the node set of one triggered suggestion.
   */
  Set<Set<FunctionNode>> whiteList      = new HashSet<Set<FunctionNode>>();

  public Set<Set<FunctionNode>> getResult(Select t) {
    super.visit(t, getNewFunctionParameter());
    return whiteList;
  }

  /**
   * Cross product: every pairing of one pattern from each list becomes a headless holder with the
   * second list's pattern first. A headless input is spliced as its children, so folding an
   * argument list keeps one flat child per argument. Example: 2 and 3 patterns give 6 holders.
   */
  private void reduceBothSidesContent(List<FunctionNode> firstList,
                                      List<FunctionNode> secondList,
                                      List<FunctionNode> list) {
    for (int i = 0; i < firstList.size(); i++) {
      FunctionNode firstNode = firstList.get(i);
      for (int j = 0; j < secondList.size(); j++) {
        FunctionNode secondNode = secondList.get(j);
        FunctionNode node = new FunctionNode();
        if (secondNode.head == null) {
          node.child.addAll(secondNode.child);
        } else {
          node.child.add(secondNode);
        }
        if (firstNode.head == null) {
          node.child.addAll(firstNode.child);
        } else {
          node.child.add(firstNode);
        }
        list.add(node);
      }
    }
  }

  /**
   * Puts a variable slot before each pattern, for the case where the leading operand stays a
   * variable.
   */
  private void reduceRightContent(List<FunctionNode> list1,
                                  List<FunctionNode> list) {
    for (int i = 0; i < list1.size(); i++) {
      FunctionNode node1 = list1.get(i);
      FunctionNode node = new FunctionNode();
      node.child.add(new FunctionNode());
      if (node1.head == null) {
        node.child.addAll(node1.child);
      } else {
        node.child.add(node1);
      }
      list.add(node);
    }
  }

  /**
   * Puts a variable slot after each pattern, for the case where the trailing operand stays a
   * variable.
   */
  private void reduceLeftContent(List<FunctionNode> secondList,
                                 List<FunctionNode> list) {
    for (int j = 0; j < secondList.size(); j++) {
      FunctionNode rightNode = secondList.get(j);
      FunctionNode node = new FunctionNode();
      if (rightNode.head == null) {
        node.child.addAll(rightNode.child);
      } else {
        node.child.add(rightNode);
      }
      node.child.add(new FunctionNode());
      list.add(node);
    }
  }

  /**
   * The holders cover each way of expanding the operands: both expanded, only the right one, only
   * the left one. The all-variable case comes from visitContent. With two null inputs the result
   * is empty, and visitContent then adds only the all-variable node.
   */
  @Override
  public SqlFunction reduce(SqlFunction rightResult, SqlFunction leftResult) {
    SqlFunction r = new SqlFunction();
    if (rightResult == null && leftResult == null) {
      return r;
    }
    if (rightResult != null && leftResult != null) {
      reduceBothSidesContent(rightResult.binaryExpression,
                             leftResult.binaryExpression, r.binaryExpression);
      reduceBothSidesContent(rightResult.functionCall, leftResult.functionCall,
                             r.functionCall);
    }
    if (rightResult != null) {
      reduceRightContent(rightResult.binaryExpression, r.binaryExpression);
      reduceRightContent(rightResult.functionCall, r.functionCall);
    }
    if (leftResult != null) {
      reduceLeftContent(leftResult.binaryExpression, r.binaryExpression);
      reduceLeftContent(leftResult.functionCall, r.functionCall);
    }
    return r;
  }

  /**
   * Roots every operand pattern at t and counts it with addMap, then adds one node of t whose
   * number children are all variable slots. That last node is not counted at this level; it is
   * handed upward for the parent to build on.
   */
  private void visitContent(SqlFunction result, SyntaxTreeNode t, int number) {
    List<FunctionNode> list;
    if (result != null) {
      if (t instanceof BinaryExpression) {
        list = result.binaryExpression;
        result.functionCall.clear();
      } else {
        list = result.functionCall;
        result.binaryExpression.clear();
      }
      for (int i = 0; i < list.size(); i++) {
        FunctionNode myNode = list.get(i);
        if (myNode.head == null) {
          // Leading arguments that produced no pattern share one placeholder; restore one each.
          while (myNode.child.size() < number) {
            myNode.child.add(0, new FunctionNode());
          }
          myNode.head = t;
        } else {
          // A pattern that already has a head becomes t's only child.
          FunctionNode newHead = new FunctionNode(t);
          newHead.child.add(myNode);
          myNode = newHead;
          // Replaced at the same index so the returned list holds the new root.
          list.remove(i);
          list.add(i, myNode);
        }
        addMap(myNode);
      }
    } else {
      result = new SqlFunction();
    }
    FunctionNode node = new FunctionNode(t);
    for (int i = 0; i < number; i++) {
      node.child.add(new FunctionNode());
    }
    if (t instanceof BinaryExpression) {
      result.binaryExpression.add(node);
    } else {
      result.functionCall.add(node);
    }
  }

  @Override
  public SqlFunction visit(FunctionCall t, NewFunctionParameter para) {
    // Beyond three nested calls the subtree is still scanned but returns null, so it adds no
    // patterns and the enclosing reduce treats it as a variable slot.
    functionCallDepth++;
    if (functionCallDepth > 3) {
      super.visit(t, para);
      functionCallDepth--;
      return null;
    }
    // The name is scanned for its own visits only; its result is discarded.
    this.scan(t.getName(), para);
    SqlFunction result = this.scan(t.getArguments(), para);
    if (result == null) {
      result = new SqlFunction();
    }
    int argumentsNum = 0;
    // The argument count sets the number of slots in the all-variable node and the padding of
    // argument holders.
    if (t != null && t.getArguments() != null) {
      argumentsNum = t.getArguments().size();
    }
    visitContent(result, t, argumentsNum);
    functionCallDepth--;
    return result;
  }

  @Override
  public SqlFunction visit(CastFunction t, NewFunctionParameter p) {
    this.scan(t.getTypeDeclaration(), p);
    this.scan(t.getExpression(), p);
    return null;
  }

  @Override
  public SqlFunction visit(BinaryExpression t, NewFunctionParameter para) {
    // Uses the same three-level depth rule as calls; the left result is combined with the right
    // through scanAndReduce, and every binary node gets two slots.
    binaryExpressionDepth++;

    if (binaryExpressionDepth > 3) {
      super.visit(t, para);
      binaryExpressionDepth--;
      return null;
    }
    this.scan(t.getOperator(), para);
    SqlFunction r = this.scan(t.getLHS(), para);
    SqlFunction result = this.scanAndReduce(t.getRHS(), para, r);
    visitContent(result, t, 2);
    binaryExpressionDepth--;
    return result;
  }

  /**
   * Counts one occurrence under the pattern's key unless it shares a syntax node with an
   * occurrence already counted for that key. This keeps one subtree, reached through several
   * patterns, from being counted more than once.
   */
  private Void addMap(FunctionNode myNode) {
    String myNodeToKey = myNode.toKey();
    if (whiteList.contains(myNodeToKey)) {
      return null;
    }
    MapResult mapResult;
    if (map.containsKey(myNodeToKey)) {
      mapResult = map.get(myNodeToKey);
      if (mapResult == null) {
        return null;
      }
      int flag = 0;
      for (FunctionNode node : mapResult.node) {
        if (conflict(node, myNode)) {
          flag = 1;
          break;
        }
      }
      if (flag == 0) {
        mapResult.node.add(myNode);
        mapResult.number++;
      }
    } else {
      mapResult = new MapResult();
      mapResult.node = new HashSet<FunctionNode>();
      mapResult.node.add(myNode);
      mapResult.number++;
    }

    map.put(myNodeToKey, mapResult);

    // Reaching three counted occurrences triggers the suggestion; the message says the shape
    // appears more than twice.
    if (mapResult.number >= 3) {
      whiteList.add(mapResult.node);
      String times;
      if (mapResult.number == 3) {
        times = "twice";
      } else {
        times = (mapResult.number - 1) + "times";
      }
      StringBuilder mayChange = new StringBuilder();
      Iterator<FunctionNode> it = mapResult.node.iterator();
      while(it.hasNext())  {
        mayChange.append("\n" + it.next().toString());
      }
      // Each occurrence gets its own suggestion. In the concatenation nodes.toKey() runs before
      // nodes.toDetectResult(), so para belongs to this node.
      for (FunctionNode nodes : mapResult.node) {
        String warning = nodes.toKey() + " appears more than " + times+
            ", You can use new function in follow statements: sql function" +
            mayChange + " \nThe new funtion can defined as:\n" + nodes.toDetectResult();
        Suggestion suggestion = new Suggestion("sqlFunction",
                                               warning);
        // The new suggestion is appended to any already on the head, not put in their place.
        List<Suggestion> suggestionList = TreeExt.suggestion(nodes.head);
        if (suggestionList == null) {
          suggestionList = new ArrayList<Suggestion>();
        }
        suggestionList.add(suggestion);
        TreeExt.setQuerySuggestion(nodes.head, suggestionList);
      }

      // Removing the entry restarts the count, so three further occurrences raise another
      // suggestion.
      map.remove(myNodeToKey);
    }
    return null;
  }

  /**
   * Two patterns conflict when any head object appears in both. Heads are compared by reference,
   * so matching text at different places does not conflict.
   */
  private boolean conflict(FunctionNode firstNode, FunctionNode secondNode) {
    return conflictSet(firstNode.toSet(), secondNode.toSet());
  }

  private boolean conflictSet(Set<FunctionNode> firstSet, Set<FunctionNode> secondSet) {
    Iterator<FunctionNode> firstIt = firstSet.iterator();
    while (firstIt.hasNext()) {
      FunctionNode firstNode = firstIt.next();
      Iterator<FunctionNode> secondIt = secondSet.iterator();
      while (secondIt.hasNext()) {
        FunctionNode secondNode = secondIt.next();
        if (firstNode.head == secondNode.head) {
          return true;
        }
      }
    }
    return false;

  }
}
