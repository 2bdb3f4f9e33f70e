/*
 * Validates the ON condition of a join tree and, where it finds no usable equality, marks a side
 * as a small table or reports an error or warning. check first rewrites the condition with
 * pullFactors, which lifts conjuncts shared by both arms of an OR out in front of it. It then
 * scans the AND-connected equalities, using getAccessMode to classify each operand as reading the
 * left input, the right input, both or neither; an equality whose operands read opposite sides
 * counts as a join key. For nested joins, check recurses into the right child before the left one
 * and passes left-only equalities down as extra conditions. Through inner joins it also shares a
 * map of ConnectedGroups, which are sets of alias sets already linked by keys, so a key found
 * higher up can satisfy a lower join.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.operator.OperatorType;
import com.aliyun.odps.compiler.type.ErrorType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.Type;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class JoinConditionChecker {
  private TypeChecker typeChecker;
  private TreeBuilder treeBuilder;
  /**
   * True only when the property odps.sql.outerjoin.supports.filters is set to something other than
   * true; since it defaults to true, this defaults to false. It lets left-only equalities of
   * non-inner joins count as pushable.
   */
  private boolean leftFilterPushedDown;

  /**
   * Which join input an expression reads: NONE for no resolvable column, LEFT or RIGHT for one
   * side only, BOTH for both.
   */
  enum AccessMode {
    NONE,
    LEFT,
    RIGHT,
    BOTH;

    /**
     * Acts like a union of sides: NONE is the identity, BOTH absorbs everything, LEFT with RIGHT
     * gives BOTH, and equal modes give themselves; e.g. LEFT.combine(NONE) is LEFT and
     * LEFT.combine(RIGHT) is BOTH.
     */
    AccessMode combine(AccessMode rhs) {
      if (this == NONE) {
        return rhs;
      }
      if (rhs == NONE) {
        return this;
      }
      if (this == BOTH || rhs == BOTH) {
        return BOTH;
      }
      if ((this == LEFT && rhs == RIGHT) || (this == RIGHT && rhs == LEFT)) {
        return BOTH;
      }
      return this;
    }
  }

  JoinConditionChecker(TypeChecker typeChecker) {
    assert (typeChecker != null);
    this.typeChecker = typeChecker;
    this.treeBuilder = new TreeBuilder();
    this.treeBuilder.initialize(typeChecker.compilerContext);
    leftFilterPushedDown = !Boolean.parseBoolean(typeChecker.compilerContext.getProperties()
            .getProperty("odps.sql.outerjoin.supports.filters", "true"));
  }

  static AccessMode getAccessMode(
      Expression exp, final TableType lhsTableType, final TableType rhsTableType) {
    return getAccessMode(exp, lhsTableType, rhsTableType, null);
  }

  /**
   * Scans exp without entering subqueries and combines the mode of every column reference; when
   * factors is given, the owning table name of each resolved column is added to it. A column found
   * in both table types counts as LEFT because the left one is looked up first. A column that is
   * untyped, has the error type or resolves on neither side counts as NONE.
   */
  private static AccessMode getAccessMode(
      Expression exp,
      final TableType lhsTableType,
      final TableType rhsTableType,
      final Set<String> factors) {
    AccessMode mode =
        new TreeNoSubQueryScanner<AccessMode, Void>() {
          @Override
          public AccessMode visit(ColumnVariableFactor t, Void v) {
            Type type = TreeExt.type(t);
            if (type == null || type == ErrorType.Err) {
              return AccessMode.NONE;
            }
            String tableName = t.getTableName() != null ? t.getTableName().name() : null;
            String name = t.getName().name();
            ColumnType lookup = lhsTableType.lookup(tableName, name);
            if (lookup != null) {
              if (factors != null) {
                factors.add(lookup.tableName);
              }
              return AccessMode.LEFT;
            }
            lookup = rhsTableType.lookup(tableName, name);
            if (lookup != null) {
              if (factors != null) {
                factors.add(lookup.tableName);
              }
              return AccessMode.RIGHT;
            }

            return AccessMode.NONE;
          }

          @Override
          public AccessMode reduce(AccessMode a, AccessMode b) {
            if (a == null) {
              return b;
            }
            if (b == null) {
              return a;
            }
            return a.combine(b);
          }
        }.scan(exp, null);
    // The scan yields null when exp holds no column reference at all, e.g. a lone literal, which
    // is reported as NONE.
    return mode == null ? AccessMode.NONE : mode;
  }

  /**
   * Entry point for a top-level join: it starts with no connected groups, and the recursion
   * creates them at the first inner join over a nested left side.
   */
  void check(Join join, boolean allowCartesian, List<Expression> extraConditions) {
    check(join, allowCartesian, extraConditions, null);
  }

  /**
   * Checks one join node, then recurses into nested joins. extraConditions are equalities from an
   * enclosing join that may serve as keys here. connectedGroups is shared and mutated along the
   * recursion: the right child receives it before this level adds its own group, the left child
   * after.
   */
  private void check(
      Join join,
      boolean allowCartesian,
      List<Expression> extraConditions,
      Map<ConnectedGroup, ConnectedGroup> connectedGroups) {
    // A condition not typed BOOLEAN is reported, but checking goes on.
    if (join.getCondition() != null && TreeExt.type(join.getCondition()) != PrimitiveTypes.BOOLEAN) {
      error(join.getCondition(), "join.condition.equality");
    }

    /* We do not push extraCondition for left/right join, which may change semantics. However, if there is
    no join condition for lhs join rhs, then we push extraCondition to them */

    boolean hasSubJoin = join.getLHS() instanceof Join || join.getRHS() instanceof Join;
    // A side already marked small means this level needs no equality key.
    boolean mapJoin = TreeExt.smallTable(join.getLHS()) || TreeExt.smallTable(join.getRHS());
    /**
     * 如果相关条件在已经join到一起的group里，这个后面再做判断是否stream join failure over mapjoin failure
     */
    boolean connected = false;
    // Aliases of the right side, computed here only when groups exist and reused below when
    // building groups.
    Set<String> rNames = null;
    // The join counts as connected when one member of a group lies wholly within the left aliases
    // and a different member lies wholly within the right ones; e.g. group {{a},{c}} with left
    // aliases {a,b} and right aliases {c}. A leaf join then needs no further checks, while a join
    // with a sub-join still has its children checked.
    if (connectedGroups != null && !connectedGroups.isEmpty()) {
      Set<String> lNames = getJoinFactors(join.getLHS(), new HashSet<String>());
      rNames = getJoinFactors(join.getRHS(), new HashSet<String>());
      for (ConnectedGroup connectedGroup : connectedGroups.values()) {
        Set<String> group = connectedGroup.inGroup(lNames);
        if (group == null) {
          // A group with no member fully inside the LHS is skipped, and later groups are still
          // examined.
          continue;
        }
        Set<String> strings = connectedGroup.inGroup(rNames, group);
        if (strings != null) {
          connected = true;
          if (hasSubJoin) {
            break;
          } else {
            return;
          }
        }
      }
    }

    // A leaf join with a small side is accepted without any equality.
    if (!hasSubJoin && mapJoin) {
      return;
    }

    final TableType lhsTableType = TreeExt.tableType(join.getLHS());
    final TableType rhsTableType = TreeExt.tableType(join.getRHS());
    final List<Expression> joinConditions = new ArrayList<Expression>();
    final List<Expression> ors = new ArrayList<Expression>();
    final List<Expression> pushableJoinCondition = new ArrayList<Expression>();
    // Each entry is the set of table names read by the left-reading operand of a join key; these
    // sets feed the connected-group merge below.
    final Set<Set<String>> lTables = new HashSet<Set<String>>();

    // One-element array so the anonymous visitor can record the last left-only equality for the
    // error message.
    final Expression[] pushable = new Expression[] {null};

    if (join.getCondition() != null) {
      // The visitor descends only through AND; each OR is kept for the error report, and other
      // non-equality comparisons are ignored.
      pullFactors(join.getCondition())
          .accept(
              new JoinConditionCheckerVisitor() {
                @Override
                public Void visit(BinaryExpression t, Void v) {
                  OperatorType opType = t.getOperator().type;
                  if (opType == OperatorType.AND) {
                    return super.visit(t, v);
                  }
                  if (opType == OperatorType.OR) {
                    ors.add(t);
                    return null;
                  }
                  if (opType != OperatorType.EQUAL && opType != OperatorType.EQUAL_NS) {
                    return null;
                  }

                  Set<String> factors1 = new HashSet<String>();
                  Set<String> factors2 = new HashSet<String>();
                  AccessMode lhsMode =
                      getAccessMode(t.getLHS(), lhsTableType, rhsTableType, factors1);
                  AccessMode rhsMode =
                      getAccessMode(t.getRHS(), lhsTableType, rhsTableType, factors2);
                  // Both operands read only the left side, e.g. a.x = a.y; such a filter is passed
                  // to the left child as an extra condition when filters may be pushed there or
                  // the join is inner.
                  if ((lhsMode == AccessMode.LEFT && rhsMode == AccessMode.LEFT)
                      && (leftFilterPushedDown || join.getJoinType() == JoinType.INNER)) {
                    pushableJoinCondition.add(t);
                    pushable[0] = t;
                  } else if (lhsMode == AccessMode.BOTH || rhsMode == AccessMode.BOTH) {
                    // never mind
                  } else {
                    // Neither operand reads both sides here, so BOTH arises only from one LEFT and
                    // one RIGHT operand, e.g. a.k = b.k; an operand with no columns, such as a
                    // literal, gives LEFT or RIGHT, which is not a key.
                    AccessMode combined = lhsMode.combine(rhsMode);
                    if (combined == AccessMode.BOTH) {
                      if (TreeExt.type(t.getLHS()).isUdtType()) {
                        error(t.getLHS(), "udt.used.as.key");
                      }
                      // Records the table names of whichever operand reads the left input.
                      if (lhsMode == AccessMode.LEFT) {
                        lTables.add(factors1);
                      } else {
                        lTables.add(factors2);
                      }
                      joinConditions.add(t);
                    } else if (combined != AccessMode.NONE
                        && (TreeExt.type(t.getLHS()) == ErrorType.Err
                            || TreeExt.type(t.getRHS()) == ErrorType.Err)) {
                      // this is probably caused by ambiguous column names
                      joinConditions.add(t);
                    }
                  }
                  return null;
                }
              },
              null);
    }

    // Conditions from an enclosing join are used only when this join has nested joins or found no
    // key of its own. Unlike the ON condition, ORs here are not kept for the error report, UDT
    // operands are skipped silently, and no error-type fallback applies.
    if (extraConditions != null && (hasSubJoin || joinConditions.isEmpty())) {
      boolean noCondition = joinConditions.isEmpty();
      for (Expression extraCondition : extraConditions) {
        if (TreeExt.type(extraCondition) != PrimitiveTypes.BOOLEAN) {
          continue;
        }

        pullFactors(extraCondition)
            .accept(
                new JoinConditionCheckerVisitor() {
                  @Override
                  public Void visit(BinaryExpression t, Void v) {
                    OperatorType opType = t.getOperator().type;
                    if (opType == OperatorType.AND) {
                      return super.visit(t, v);
                    }
                    if (opType == OperatorType.OR) {
                      return null;
                    }
                    if (opType != OperatorType.EQUAL && opType != OperatorType.EQUAL_NS) {
                      return null;
                    }

                    // is this a udt or unsupported data reference?
                    if (TreeExt.type(t.getLHS()).isUdtType()
                        || TreeExt.type(t.getRHS()).isUdtType()) {
                      return null;
                    }
                    Set<String> factors1 = new HashSet<String>();
                    Set<String> factors2 = new HashSet<String>();
                    AccessMode lhsMode =
                        getAccessMode(t.getLHS(), lhsTableType, rhsTableType, factors1);
                    AccessMode rhsMode =
                        getAccessMode(t.getRHS(), lhsTableType, rhsTableType, factors2);
                    // Left-only equalities are collected regardless of join type, so they keep
                    // flowing down to a nested left join.
                    if (lhsMode == AccessMode.LEFT && rhsMode == AccessMode.LEFT) {
                      pushableJoinCondition.add(t);
                    } else if (lhsMode == AccessMode.BOTH || rhsMode == AccessMode.BOTH) {
                      // never mind
                    } else {
                      if (lhsMode.combine(rhsMode) == AccessMode.BOTH) {
                        if (lhsMode == AccessMode.LEFT) {
                          lTables.add(factors1);
                        } else {
                          lTables.add(factors2);
                        }
                        joinConditions.add(t);
                      }
                    }
                    return null;
                  }
                },
                null);
      }

      // Keys that came only from enclosing conditions on an outer join draw a warning that the
      // join is treated as inner.
      if (noCondition && !joinConditions.isEmpty() && join.getJoinType() != JoinType.INNER) {
        warning(join.getJoinToken(), "outer.join.treated.as.inner", joinConditions.get(0));
      }
    }

    // With no key, no small side and no connected group, a small left input is inferred first,
    // then a small right one, each only if the join type allows it. Otherwise the most specific
    // cause is reported: an OR first, then a left-only equality, then the generic equality
    // message; with no ON condition at all, a cartesian-product error.
    if (!mapJoin && !allowCartesian && !connected && joinConditions.isEmpty()) {
      if (join.getJoinType().leftTableCanBeSmall() && isInferableSmallTable(join.getLHS())) {
        TreeExt.setSmallTable(join.getLHS(), true);
      } else if (join.getJoinType().rightTableCanBeSmall() && isInferableSmallTable(join.getRHS())) {
        TreeExt.setSmallTable(join.getRHS(), true);
      } else if (join.getCondition() != null) {
        if (!ors.isEmpty()) {
          error(ors.get(0), "join.or.not.support");
        } else if (pushable[0] != null) {
          error(pushable[0], "join.condition.for.left");
        } else {
          error(join.getCondition(), "join.condition.equality");
        }
      } else {
        error(join.getJoinToken(), "join.cartesian.not.allowed");
      }
    } else if (allowCartesian && joinConditions.isEmpty() && join.getCondition() != null) {
      // When cartesian products are allowed, an ON condition without a key only filters the
      // product.
      warning(join.getCondition(), "join.condition.treated.as.filtering");
    }

    // Recursion is needed only for nested joins.
    if (!hasSubJoin) {
      return;
    }

    if (join.getRHS() instanceof Join) {
      // The right child gets no extra conditions, and it sees the groups as they stand before this
      // level adds any.
      check((Join) join.getRHS(), allowCartesian, null, connectedGroups);
    }

    if (join.getLHS() instanceof Join) {
      // Groups carry on only through inner joins; an outer join with a nested left side resets
      // them to null, so groups from above are not used below it.
      if (join.getJoinType() == JoinType.INNER) {
        // skip outer join nearby
        if (connectedGroups == null) {
          // IdentityHashMap keys each group by reference, because a HashSet's hash code changes as
          // its contents change.
          connectedGroups = new IdentityHashMap<ConnectedGroup, ConnectedGroup>();
        }
        /**
         * for (a (inner join) b) ((left,outer) join (c inner join d))
         * 构造一个连通集{a,b}，到(c,d)的这一层，不会merge {a,b}
         */
        if (rNames == null) {
          rNames = getJoinFactors(join.getRHS(), new HashSet<String>());
        }
        // A group is taken into this level's new group when any of its members lies wholly within
        // the right side's aliases or equals one of this join's left key table sets.
        List<ConnectedGroup> toMerge = new ArrayList<ConnectedGroup>();
        for (ConnectedGroup connectedGroup : connectedGroups.values()) {
          for (Set<String> strings : connectedGroup) {
            if (!rNames.containsAll(strings) && !lTables.stream().anyMatch(table -> table.equals(strings))) {
              continue;
            }
            toMerge.add(connectedGroup);
          }
        }
        /**
         * join tbl_left join tbl_right on (condition)
         * 如果 tbl_left and tbl_right 均为connected group，且condition中仅仅出现 tbl_left 和 tbl_right的引用，
         * 那么左右可以merge等待后续连接条件是否在这个上面
         *, <c,d> on  c.a = d.a ，递归到这一层的时候，形成{{c,d}, {a,b}, {}}
         */
        if (lTables.size() > 1 || !toMerge.isEmpty()) {
          // E.g. keys a.k = c.k and b.k = c.k give lTables {{a},{b}}, which form a new group
          // together with the members of every matched group; the matched groups are then removed
          // from the map.
          ConnectedGroup newGroup = new ConnectedGroup();
          newGroup.addToGroup(lTables);
          for (ConnectedGroup group : toMerge) {
            newGroup.addToGroup(group);
            connectedGroups.remove(group);
          }
          connectedGroups.put(newGroup, newGroup);
        }
      } else {
        connectedGroups = null;
      }
      // The left child receives this level's left-only equalities as extra conditions.
      check((Join) join.getLHS(), allowCartesian, pushableJoinCondition, connectedGroups);
    }
  }

  /**
   * Collects the aliases of all table factors in a join tree into res, left side first; any other
   * kind of table expression adds nothing.
   */
  private Set<String> getJoinFactors(TableExpression t, Set<String> res) {
    if (t instanceof Join) {
      return getJoinFactors(((Join) t).getRHS(), getJoinFactors(((Join) t).getLHS(), res));
    } else if (t instanceof TableFactor) {
      res.add(((TableFactor) t).getAlias().name());
      return res;
    } else {
      return res;
    }
  }

  /**
   * Scanner that walks only through binary expressions: any other node stops the descent, so
   * equalities are found only under chains of binary operators.
   */
  private abstract static class JoinConditionCheckerVisitor extends TreeNoSubQueryScanner<Void, Void> {
    @Override
    public Void visit(BinaryExpression be, Void v) {
      return super.visit(be, null);
    }

    @Override
    public Void scan(SyntaxTreeNode t, Void v) {
      if (t == null) {
        return null;
      }
      if (!(t instanceof BinaryExpression)) {
        return null;
      }
      return super.scan(t, v);
    }
  }

  /**
   * True only for a boolean literal whose value is true; a null or false value gives false.
   */
  private static boolean isTrue(Expression exp) {
    if (exp instanceof BooleanLiteral) {
      Object value = TreeExt.value(exp);
      if (value != null) {
        return (Boolean)value;
      }
    }
    return false;
  }

  /**
   * Rewrites exp in place, lifting conjuncts common to both arms of an OR in front of it, and
   * returns the node now standing in its place. E.g. (a.k = b.k AND a.x > 1) OR (a.k = b.k AND b.y
   * < 2) becomes a.k = b.k AND (a.x > 1 OR b.y < 2), which exposes the equality as a join key.
   * Both sides of an AND are rewritten; other nodes are returned unchanged.
   */
  Expression pullFactors(Expression exp) {
    if (exp instanceof BinaryExpression) {
      BinaryExpression be = (BinaryExpression) exp;
      OperatorType opType = be.getOperator().type();
      if (opType == OperatorType.OR) {
        // The left arm's conjuncts form the candidate map. The second call keeps only the
        // right-arm conjuncts found in it, replaces those right-arm occurrences by true, and keeps
        // the left-arm instances as values.
        Map<Expression, Expression> commonFactors = collectCommonFactors(pullFactors(be.getLHS()), null);
        commonFactors = collectCommonFactors(pullFactors(be.getRHS()), commonFactors);

        if (!commonFactors.isEmpty()) {
          for (Expression commonFactor : commonFactors.values()) {
            // Replacing the left-arm occurrences by true before cloning leaves exp as (true AND
            // a.x > 1) OR (true AND b.y < 2); the detached factors are then attached under the new
            // AND.
            commonFactor.replaceBy(treeBuilder.literal(exp.pt, true));
          }

          Expression newExp = treeBuilder.and(
              treeBuilder.and(commonFactors.values()),
              TreeExt.clone(exp));

          // Drops the true operands left behind by the replacements.
          newExp = simplifyAnd(newExp);
          exp.replaceBy(newExp);
          return newExp;
        }
      } else if (opType == OperatorType.AND) {
        pullFactors(be.getLHS());
        pullFactors(be.getRHS());
      }
    }
    return exp;
  }

  /**
   * Returns the conjuncts of exp in encounter order: all of them when prevFactors is null,
   * otherwise only those found as keys of prevFactors.
   */
  private Map<Expression, Expression> collectCommonFactors(Expression exp, Map<Expression, Expression> prevFactors) {
    Map<Expression, Expression> commonFactors = new LinkedHashMap<Expression, Expression>();
    collectCommonFactors0(exp, prevFactors, commonFactors);
    return commonFactors;
  }

  private void collectCommonFactors0(Expression exp, Map<Expression, Expression> prevFactors, Map<Expression, Expression> commonFactors) {
    if (exp instanceof BinaryExpression) {
      BinaryExpression be = (BinaryExpression) exp;
      OperatorType opType = be.getOperator().type();
      if (opType == OperatorType.AND) {
        collectCommonFactors0(be.getLHS(), prevFactors, commonFactors);
        collectCommonFactors0(be.getRHS(), prevFactors, commonFactors);
        return;
      }
    }

    // A non-AND node is one conjunct; a match is stored under the earlier instance and replaced by
    // true in this arm.
    if (prevFactors == null) {
      commonFactors.put(exp, exp);
    } else {
      Expression commonFactor = prevFactors.get(exp);
      if (commonFactor != null) {
        commonFactors.put(commonFactor, commonFactor);
        exp.replaceBy(treeBuilder.literal(exp.pt, true));
      }
    }
  }

  /**
   * Works bottom-up through AND and OR nodes, replacing each AND that has a true operand by its
   * other operand; e.g. true AND (true AND c) reduces to c. OR nodes themselves are kept, so true
   * OR c stays.
   */
  private Expression simplifyAnd(Expression exp) {
    if (exp instanceof BinaryExpression) {
      BinaryExpression be = (BinaryExpression) exp;
      OperatorType opType = be.getOperator().type;

      if (opType == OperatorType.AND) {
        be.setLHS(simplifyAnd(be.getLHS()));
        be.setRHS(simplifyAnd(be.getRHS()));

        if (isTrue(be.getLHS())) {
          return be.getRHS();
        } else if (isTrue(be.getRHS())) {
          return be.getLHS();
        }
      } else if (opType == OperatorType.OR) {
        be.setLHS(simplifyAnd(be.getLHS()));
        be.setRHS(simplifyAnd(be.getRHS()));
      }
    }
    return exp;
  }

  void error(SyntaxTreeNode t, String key, Object... params) {
    typeChecker.error(t, key, params);
  }

  void warning(SyntaxTreeNode t, String key, Object... params) {
    typeChecker.warning(t, key, params);
  }
  /**
   * A set of alias sets known to be linked through inner-join keys; members are compared by
   * containment in a join side's aliases.
   */
  private static class ConnectedGroup extends HashSet<Set<String>> {

    Set<String> inGroup(Set<String> alias) {
      return inGroup(alias, null);
    }
    /**
     * Returns the first member wholly contained in alias, skipping the member that is the same
     * object as except, or null if none; the order follows the hash set's iteration.
     */
    Set<String> inGroup(Set<String> alias, Set<String> except) {
      for (Set<String> strings : this) {
        if (strings == except) {
          continue;
        }
        if (alias.containsAll(strings)) {
          return strings;
        }
      }
      return null;
    }
    void addToGroup(Set<Set<String>> alias) {
      addAll(alias);
    }
  }

  /**
   * Decides whether a side can be marked small without a hint. A select qualifies if
   * TypeChecker.isImplicitAggregation accepts it, if it has a numeric literal LIMIT below 1000, or
   * if its FROM is small or absent and its only column is not a table function call. VALUES tables
   * qualify; table factors and subqueries are judged by what they wrap, joins need both sides
   * small, and every other expression gives false.
   */
  private static boolean isInferableSmallTable(TableExpression exp) {
    if (exp instanceof Select) {
      Select select = (Select)exp;
      if (TypeChecker.isImplicitAggregation(select)) {
        return true;
      }
      if (select.getPostSelect() != null && select.getPostSelect().getLimit() != null) {
        Expression limit = select.getPostSelect().getLimit().getLimit();
        if (limit instanceof Literal) {
          Object value = ((Literal) limit).value();
          // E.g. LIMIT 999 qualifies and LIMIT 1000 does not; a non-literal limit falls through to
          // the FROM check.
          if (value instanceof Number && ((Number)value).intValue() < 1000) {
            return true;
          }
        }
      }
      return (select.getFrom() == null || isInferableSmallTable(select.getFrom().getOperand())) &&
          !hasTableFunctionCall(select.getSelect().getColumns());
    } else if (exp instanceof ValuesTable) {
      return true;
    } else if (exp instanceof TableFactor) {
      return isInferableSmallTable(((TableFactor) exp).getTable());
    } else if (exp instanceof SubQuery) {
      return isInferableSmallTable(((SubQuery) exp).getQuery());
    } else if (exp instanceof Join) {
      return isInferableSmallTable(((Join) exp).getLHS()) && isInferableSmallTable(((Join) exp).getRHS());
    }

    return false;
  }

  /**
   * Only a select list of exactly one column can count: a table-valued column spec, or an
   * expression column whose resolved signature targets a table-valued function; an unresolved
   * signature gives false.
   */
  private static boolean hasTableFunctionCall(SyntaxTreeNodeList<ColumnSpec> columns) {
    if (columns.size() != 1) {
      return false;
    } else if (columns.get(0) instanceof TableValuedColumnSpec) {
      return true;
    } else {
      if (!(columns.get(0) instanceof ExpressionColumnSpec)) {
        return false;
      }
      if (!(((ExpressionColumnSpec) columns.get(0)).getExpression() instanceof FunctionCall)) {
        return false;
      }
      FunctionCall fun = (FunctionCall) ((ExpressionColumnSpec) columns.get(0)).getExpression();
      ResolvedFunctionSignature sig = TreeExt.sig(fun);
      return sig != null && sig.getTarget() != null && sig.getTarget().getCategory() == FunctionCategory.TABLE_VALUED;
    }
  }
}
