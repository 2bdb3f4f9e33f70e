/*
 * Looks for UNION ALL chains whose SELECT branches read the same source with the same filters but
 * group by different keys, and proposes one query using grouping sets. visit(Select) turns each
 * branch into a GroupSet holding its select list, the rest of its text and its group-by tuple.
 * reduce pairs the two child results of a set operation, and visit(SetOperation) compares the
 * pair, merges the tuples and counts consecutive merges in tag. On the third consecutive merge it
 * records the union in whiteList and attaches a suggestion to the node; getResult returns that
 * map, which, like tag, keeps its contents across calls.
 */
package com.aliyun.odps.compiler.suggestion;

import com.aliyun.odps.compiler.ColumnSpec;
import com.aliyun.odps.compiler.Expression;
import com.aliyun.odps.compiler.ExpressionColumnSpec;
import com.aliyun.odps.compiler.FunctionCall;
import com.aliyun.odps.compiler.PreSelectClauses;
import com.aliyun.odps.compiler.Select;
import com.aliyun.odps.compiler.SetOperation;
import com.aliyun.odps.compiler.SyntaxTreeNode;
import com.aliyun.odps.compiler.SyntaxTreeNodeList;
import com.aliyun.odps.compiler.TableExpression;
import com.aliyun.odps.compiler.TableFactor;
import com.aliyun.odps.compiler.TreeExt;
import com.aliyun.odps.compiler.TreeScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupingSetsSuggestion extends
                                           TreeScanner<GroupingSetsSuggestion.GroupSet, GroupingSetsSuggestion.NewFunctionParameter> {
  /**
   * Summary of one union side: select list text, remaining query text, and the set of group-by
   * tuples such as "(a,b)" or "()". The unprefixed fields hold the first argument given to reduce
   * and the next* fields the second; ifNull and nextIfNull are only tested for null, as markers
   * that the matching side was present.
   */
  class GroupSet {

    String select;
    String selectOther;

    Set<String>      groupBy;
    GroupingSetsSuggestion.GroupSet ifNull;
    String           nextSelect;
    String           nextSelectOther;
    Set<String>      nextGroupBy;
    GroupingSetsSuggestion.GroupSet nextIfNull;
  }

  class NewFunctionParameter {

  }

  /**
   * Count of consecutive UNION ALL nodes whose two sides matched; a mismatch or any other set
   * operation resets it to 0. A suggestion fires only when it becomes exactly 3, so a fourth match
   * in the same run adds none.
   */
  int                     tag       = 0;
  /**
   * Maps the suggested rewrite text, or a fallback message, to the set operation it was raised on.
   */
  Map<String, SyntaxTreeNode> whiteList = new HashMap<String, SyntaxTreeNode>();

  public Map<String, SyntaxTreeNode> getResult(SetOperation t) {
    this.visit(t, getNewFunctionParameter());
    return whiteList;
  }

  /**
   * rightResult fills select, selectOther and groupBy, and leftResult fills the next* fields, each
   * with a fresh marker. A null side leaves its fields and marker null, which visit(SetOperation)
   * reads as no match.
   */
  @Override
  public GroupingSetsSuggestion.GroupSet reduce(GroupingSetsSuggestion.GroupSet rightResult,
                                               GroupingSetsSuggestion.GroupSet leftResult) {
    GroupingSetsSuggestion.GroupSet r = new GroupingSetsSuggestion.GroupSet();
    if (rightResult != null) {
      r.ifNull = new GroupingSetsSuggestion.GroupSet();
      r.select = rightResult.select;
      r.selectOther = rightResult.selectOther;
      r.groupBy = rightResult.groupBy;
    }
    if (leftResult != null) {
      r.nextIfNull = new GroupSet();
      r.nextSelect = leftResult.select;
      r.nextSelectOther = leftResult.selectOther;
      r.nextGroupBy = leftResult.groupBy;
    }
    return r;
  }

  @Override
  public GroupingSetsSuggestion.GroupSet visit(SetOperation t, GroupingSetsSuggestion.NewFunctionParameter para) {
    // Children are visited first, so nested unions are settled bottom-up and their results arrive
    // here through reduce.
    GroupingSetsSuggestion.GroupSet result = super.visit(t, para);
    // Only UNION ALL qualifies; the operator name is upper-cased before the check.
    if ("UNION".equals(t.operator.name().toUpperCase()) && t.all) {
      GroupingSetsSuggestion.GroupSet leftCheckItems = new GroupingSetsSuggestion.GroupSet();
      if (result.ifNull != null) {
        leftCheckItems.select = result.select;
        leftCheckItems.selectOther = result.selectOther;
        leftCheckItems.groupBy = result.groupBy;
        leftCheckItems.ifNull = result.ifNull;
        GroupSet rightCheckItems = new GroupingSetsSuggestion.GroupSet();
        if (result.nextIfNull != null) {
          rightCheckItems.select = result.nextSelect;
          rightCheckItems.selectOther = result.nextSelectOther;
          rightCheckItems.groupBy = result.nextGroupBy;
          rightCheckItems.ifNull = result.nextIfNull;
        }
        // Both sides must exist and have identical from, where, having, window and post-select
        // text; their select lists may differ.
        if (leftCheckItems.ifNull != null && rightCheckItems.ifNull != null &&
            compareItems(leftCheckItems, rightCheckItems)) {
          // newItem keeps the first side's select list and text and unions the tuple sets, e.g.
          // {"(a)"} and {"(b)"} give {"(a)","(b)"}. Its markers stay null; the parent's reduce
          // creates new ones.
          GroupingSetsSuggestion.GroupSet newItem = newItems(leftCheckItems, rightCheckItems);
          if (leftCheckItems.groupBy != null && rightCheckItems.groupBy != null) {
            tag++;
            // Example: if four matching branches nest as ((S1 UNION ALL S2) UNION ALL S3) UNION
            // ALL S4, the inner, middle and outer unions raise tag to 1, 2 and 3, so the
            // suggestion lands on the outermost node with all four tuples.
            if (tag == 3) {
              String information = "It appears more than three times";
              if (newItem != null) {
                // Tuple order follows HashSet iteration and is not fixed; no space is placed
                // between selectOther and "group by".
                information = newItem.select + " " + newItem.selectOther + "group by set("+setToString(newItem.groupBy)+")";
              }
              whiteList.put(information,t);
              String warning = t.toString()+"\n"+"can be replaced by:\n"+information;
              Suggestion suggestion = new Suggestion("groupingSets", warning);
              List<Suggestion> suggestionList = TreeExt.suggestion(t);
              if (suggestionList == null) {
                suggestionList = new ArrayList<Suggestion>();
              }
              suggestionList.add(suggestion);
              TreeExt.setQuerySuggestion(t, suggestionList);
            }
          }
          result = newItem;
        } else {
          // Breaking the run here also returns null, so the enclosing union cannot match either.
          tag = 0;
          result = null;
        }
      } else {
        tag = 0;
        result = null;
      }
    } else {
      tag = 0;
      result = null;
    }
    return result;
  }

  @Override
  public GroupingSetsSuggestion.GroupSet visit(Select t, NewFunctionParameter para) {
    super.visit(t, para);
    GroupingSetsSuggestion.GroupSet result = new GroupingSetsSuggestion.GroupSet();
    result.select = t.getSelect().toString();
    result.selectOther = mySelectToString(t);
    result.groupBy = new HashSet<String>();
    if (t.getPreSelect() != null && t.getPreSelect().getGroupBy() != null) {
      StringBuilder s = new StringBuilder("(");
      SyntaxTreeNodeList list = t.getPreSelect().getGroupBy().getKeys();
      int num = 0;
      for (int i = 0; i < list.size(); i++) {
        if (num == 0) {
          s.append(list.get(i).toString());
          num++;
        } else {
          s.append("," + list.get(i).toString());
        }
      }
      result.groupBy.add(s.toString() + ")");
    } else {
      // Without GROUP BY, a branch counts as the empty grouping "()" only if hasAgg finds an
      // aggregate-like column; otherwise null keeps it out of any match.
      if(! hasAgg(t)) {
        return null;
      }
      result.groupBy.add("()");
    }
    return result;
  }
  /**
   * A plain table contributes only its table text, any other FROM operand its full text, and no
   * FROM an empty string.
   */
  private String getFrom(Select t) {
    if (t.getFrom() == null) {
      return "";
    }
    TableExpression tableExpression = t.getFrom().getOperand();
    if (tableExpression instanceof TableFactor) {
      return ((TableFactor) tableExpression).getTable().toString();
    }
    return t.getFrom().getOperand().toString();
  }

  /**
   * A column counts only when its top-level expression is a function call with a "sig" tag; calls
   * nested deeper inside an expression are not examined.
   */
  private boolean hasAgg(Select t) {
    SyntaxTreeNodeList<ColumnSpec> list = t.getSelect().getColumns();
    for (int i = 0; i < list.size(); i++) {
      ColumnSpec columnSpec = list.get(i);
      if ( columnSpec instanceof ExpressionColumnSpec) {
        Expression exp = ((ExpressionColumnSpec) columnSpec).getExpression();
        if (exp instanceof FunctionCall) {
          if (exp.getTag("sig") != null) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Matching ignores select lists and group-by keys; only the remaining query text must be equal.
   */
  private boolean compareItems(GroupingSetsSuggestion.GroupSet leftItems, GroupingSetsSuggestion.GroupSet rightItems) {
    if (!leftItems.selectOther.equals(rightItems.selectOther)) {
      return false;
    }
    return true;
  }

  private GroupingSetsSuggestion.GroupSet newItems(GroupingSetsSuggestion.GroupSet leftItems, GroupingSetsSuggestion.GroupSet rightItems) {
    GroupingSetsSuggestion.GroupSet items = new GroupingSetsSuggestion.GroupSet();
    items.select = leftItems.select;
    items.selectOther = leftItems.selectOther;
    items.groupBy = combineGroupBy(leftItems.groupBy,rightItems.groupBy);
    return items;
  }

  /**
   * Null sets are skipped, and identical tuples from both sides collapse into one entry.
   */
  private Set<String> combineGroupBy(Set<String> leftGroupBy,Set<String> rightGroupBy ) {
    Set<String> expressions = new HashSet<String>();
    if (leftGroupBy != null) {
      expressions.addAll(leftGroupBy);
    }
    if (rightGroupBy != null) {
      expressions.addAll(rightGroupBy);
    }
    return expressions;
  }

  /**
   * Renders a select without its select list and group-by: "from <source> " followed by lateral
   * view, where, having and window clauses, then post-select clauses. Leaving GROUP BY out is what
   * lets branches with different keys compare equal.
   */
  public String mySelectToString(Select t) {
    StringBuilder stringBuilder = new StringBuilder("from "+getFrom(t)+" ");
    StringBuilder buf = new StringBuilder();
    if (t.getPreSelect() != null) {
      PreSelectClauses preSelectClauses = t.getPreSelect();
      if (preSelectClauses.getLateralView() != null) {
        buf.append(preSelectClauses.getLateralView().toString());
        if (buf.length() > 0) {
          buf.append(' ');
        }
      }
      if (preSelectClauses.getWhere() != null) {
        preSelectClauses.getWhere().toString(buf);
      }
      if (preSelectClauses.getHaving() != null) {
        if (buf.length() > 0) {
          buf.append(' ');
        }
        preSelectClauses.getHaving().toString(buf);
      }
      if (preSelectClauses.getWindows() != null) {
        if (buf.length() > 0) {
          buf.append(' ');
        }
        preSelectClauses.getWindows().toString(buf);
      }
    }
    stringBuilder.append(buf);

    if (t.getPostSelect() != null) {
      stringBuilder.append(' ').append(t.getPostSelect());
    }
    return stringBuilder.toString();
  }

  /**
   * Joins the tuples with commas in the set's iteration order.
   */
  private String setToString(Set<String> s) {
    StringBuilder string = new StringBuilder();
    Iterator<String> it = s.iterator();
    int num =0;
    while (it.hasNext()) {
      if(num == 0) {
        string.append(it.next());
        num++;
      } else {
        string.append(","+it.next());
      }
    }
    return string.toString();
  }
  public NewFunctionParameter getNewFunctionParameter() {
    return new NewFunctionParameter();
  }
}
