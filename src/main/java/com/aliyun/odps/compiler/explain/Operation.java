/*
 * Wraps one protobuf physical operator as a graph node. The constructor finds which operator kind
 * is set and copies out its id, its parent operator ids, a display label from Constants and the
 * user functions found in its expressions. PotParser.parse fills children afterwards from the
 * parent ids of the other operators. getParents and getChildren turn ids into nodes through
 * container, the Task that holds them.
 */
package com.aliyun.odps.compiler.explain;

import alsario.odps.pot.Expression;
import alsario.odps.pot.HashJoinProtos;
import alsario.odps.pot.MergeJoinProtos;
import alsario.odps.pot.Pot;
import alsario.odps.pot.SelectProtos;

import com.aliyun.odps.compiler.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Operation implements Dependency<Operation> {
    String id;
    /**
     * Ids of the operators that feed this one. Source kinds (TS, StreamlineRead, VALUES) get an
     * empty list, so they start a pipeline.
     */
    List<String> parent;
    /**
     * Left empty by the constructor; filled only by PotParser.parse once every operator of the
     * task exists.
     */
    List<String> children;
    /**
     * Set only for hash joins. It makes PotParser mark the task and try to split it at
     * HashTableSink boundaries.
     */
    boolean hashHashJoin = false;
    Pot.PhysicalOperator operator;
    /**
     * Besides labelling output, this is what splitMapJoin and backtraceParents test to find sinks
     * and HashTableSinks.
     */
    String displayName;
    public List<UserFunction> userFunctions = new ArrayList<>();
    /**
     * Must be set before getParents or getChildren is called, because both look up ids through it.
     */
    public Task container;

    /**
     * Exactly one branch runs, the first whose has-check matches. Conditional operators have no
     * branch; parse skips them before this constructor is reached.
     */
    public Operation(Pot.PhysicalOperator op) {
        operator = op;
        this.children = new ArrayList<>();
        if (op.hasDataSource()) {
            this.id = op.getDataSource().getId();
            this.parent = new ArrayList<>();
            this.displayName = Constants.DATA_SOURCE;
        } else if (op.hasStreamlineRead()) {
            this.id = op.getStreamlineRead().getId();
            this.parent = new ArrayList<>();
            this.displayName = Constants.STREAMLINE_READ;
        } else if (op.hasDataSink()) {
            this.id = op.getDataSink().getId();
            this.parent = Utils.asList(new String[]{op.getDataSink().getParentId()});
            this.displayName = Constants.DATA_SINK;
        } else if (op.hasSelect()) {
            this.id = op.getSelect().getId();
            this.parent = Utils.asList(new String[]{op.getSelect().getParentId()});
            this.displayName = Constants.SELECT;
            // Select, Apply and Filter add their functions to the list, and a null result from
            // UserFunction.from is skipped.
            for (SelectProtos.Select.Expressions expressions : op.getSelect().getExpressionsList()) {
                List<UserFunction> ufs = UserFunction.from(expressions.getExpression());
                if (ufs != null) {
                    userFunctions.addAll(ufs);
                }
            }
        } else if (op.hasApply()) {
            this.id = op.getApply().getId();
            this.parent = Utils.asList(new String[]{op.getApply().getParentId()});
            this.displayName = Constants.APPLY;
            for (Expression.TableValuedFunction tableValuedFunction : op.getApply().getUdtfsList()) {
                UserFunction uf = UserFunction.from(tableValuedFunction);
                if (uf != null) {
                    userFunctions.add(uf);
                }
            }
        } else if (op.hasStreamlineWrite()) {
            this.id = op.getStreamlineWrite().getId();
            this.parent = Utils.asList(new String[]{op.getStreamlineWrite().getParentId()});
            this.displayName = Constants.STREAMLINE_WRITE;
        } else if (op.hasFilter()) {
            this.id = op.getFilter().getId();
            this.parent = Utils.asList(new String[]{op.getFilter().getParentId()});
            this.displayName = Constants.FILTER;
            List<UserFunction> uf = UserFunction.from(op.getFilter().getCondition());
            if (uf != null) {
                userFunctions.addAll(uf);
            }
        } else if (op.hasUnionAll()) {
            this.id = op.getUnionAll().getId();
            // A union keeps every input id, in protobuf order.
            this.parent = op.getUnionAll().getParentIdsList();
            this.displayName = Constants.UNION;
        } else if (op.hasMergeJoin()) {
            this.id = op.getMergeJoin().getId();
            this.parent = new ArrayList<>();
            // The leftmost input comes first, then one parent per join item, so parent order
            // follows join-input order.
            this.parent.add(op.getMergeJoin().getLeftMostParent().getParentId());
            for (MergeJoinProtos.MergeJoin.JoinItems item : op.getMergeJoin().getJoinItemsList()) {
                this.parent.add(item.getParentId());
            }
            this.displayName = Constants.JOIN;
            // Joins and aggregates replace the list with the result of UserFunction.from instead
            // of adding to it.
            this.userFunctions = UserFunction.from(op.getMergeJoin());
        } else if (op.hasHashAggregate()) {
            this.id = op.getHashAggregate().getId();
            this.parent = Utils.asList(new String[]{op.getHashAggregate().getParentId()});
            this.displayName = Constants.AGGREGATE;
            this.userFunctions = UserFunction.from(op.getHashAggregate().getAggregationItemsList());
        } else if (op.hasStreamedAggregate()) {
            this.id = op.getStreamedAggregate().getId();
            this.parent = Utils.asList(new String[]{op.getStreamedAggregate().getParentId()});
            this.displayName = Constants.AGGREGATE;
            this.userFunctions = UserFunction.from(op.getStreamedAggregate().getAggregationItemsList());
        } else if (op.hasWindow()) {
            this.id = op.getWindow().getId();
            this.parent = Utils.asList(new String[]{op.getWindow().getParentId()});
            // Window operators are shown with the same label as a select.
            this.displayName = Constants.SELECT;
        } else if (op.hasHashJoin()) {
            this.id = op.getHashJoin().getId();
            this.parent = new ArrayList<>();
            this.parent.add(op.getHashJoin().getLeftMostParent().getParentId());
            for (HashJoinProtos.HashJoin.JoinItems item : op.getHashJoin().getJoinItemsList()) {
                this.parent.add(item.getParentId());
            }
            hashHashJoin = true;
            this.displayName = Constants.HASHJOIN;
            this.userFunctions = UserFunction.from(op.getHashJoin());
        } else if (op.hasBroadcast()) {
            this.id = op.getBroadcast().getId();
            this.parent = Utils.asList(new String[]{op.getBroadcast().getParentId()});
            this.displayName = Constants.Broadcast;
        } else if (op.hasLimit()) {
            this.id = op.getLimit().getId();
            this.parent = Utils.asList(new String[]{op.getLimit().getParentId()});
            this.displayName = Constants.LIMIT;
        } else if (op.hasSortBy()) {
            this.id = op.getSortBy().getId();
            this.parent = Utils.asList(new String[]{op.getSortBy().getParentId()});
            this.displayName = "SortBy";
        } else if (op.hasMetaCollect()) {
            this.id = op.getMetaCollect().getId();
            this.parent = Utils.asList(new String[]{op.getMetaCollect().getParentId()});
            this.displayName = "UNKNOWN";
        } else if (op.hasValues()) {
            this.id = op.getValues().getId();
            this.parent = new ArrayList<>();
            this.displayName = Constants.VALUES;
        } else if (op.hasBuffer()) {
            this.id = op.getBuffer().getId();
            this.parent = Utils.asList(new String[]{op.getBuffer().getParentId()});
            this.displayName = Constants.BUFFER;
        } else if (op.hasDynamicFilter()) {
            this.id = op.getDynamicFilter().getId();
            this.parent = new ArrayList<>();
            this.parent.add(op.getDynamicFilter().getParentId());
            // Two parents: the filtered input first, then the operator that supplies the dynamic
            // parameter.
            this.parent.add(op.getDynamicFilter().getDynamicParamParentId());
            this.displayName = Constants.DYNAMICFILTER;
        } else if (op.hasDynamicFilterCollect()) {
            this.id = op.getDynamicFilterCollect().getId();
            this.parent = Utils.asList(new String[]{op.getDynamicFilterCollect().getParentId()});
            this.displayName = Constants.DYNAMICFILTERCOLLECT;
        } else if (op.hasExpand()) {
            this.id = op.getExpand().getId();
            this.parent = Utils.asList(new String[]{op.getExpand().getParentId()});
            this.displayName = Constants.EXPAND;
        } else if (op.hasDynamicPartitionPrune()) {
            this.id = op.getDynamicPartitionPrune().getId();
            this.parent = Utils.asList(new String[]{op.getDynamicPartitionPrune().getParentId()});
            this.displayName = Constants.DYNAMICPARTITIONPRUNE;
        } else {
            // With assertions disabled, an unknown kind leaves id, parent and displayName null.
            assert(false);
        }
    }

    @Override
    public List<Operation> getParents() {
        // Ids with no match in container are dropped silently, so a parent in another split part
        // or task is left out rather than returned as null.
        return parent.stream()
                .map(key -> container.get(key))
                .filter(op -> op != null)
                .collect(Collectors.toList());
    }

    @Override
    public List<Operation> getChildren() {
        return children.stream()
                .map(key -> container.get(key))
                .filter(op -> op != null)
                .collect(Collectors.toList());
    }

    public String getId() {
        return id;
    }

    public Pot.PhysicalOperator getOperator() {
        return operator;
    }
}
