/*
 * Wraps a Calcite RelNode tree as an ExecutionPlan named "rel". It is never DDL, verify does
 * nothing, and its byte form is an empty array.
 */
package com.aliyun.odps.compiler;

import org.apache.calcite.plan.RelOptUtil;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.sql.SqlExplainLevel;

public class RelNodeExecutionPlan implements ExecutionPlan{

    final RelNode node;

    RelNodeExecutionPlan(RelNode node){
        this.node = node;
    }

    @Override
    public String getName(){
        return "rel";
    }

    @Override
    public boolean isDdl(){
        return false;
    }

    @Override
    public String explain(boolean simplified, boolean encrypt){
        // Renders the Calcite tree at the DIGEST_ATTRIBUTES detail level; the simplified and
        // encrypt arguments do not affect the output.
        return RelOptUtil.toString(node, SqlExplainLevel.DIGEST_ATTRIBUTES);
    }

    @Override
    public void verify() {
    }

    @Override
    public byte[] toByteArray() {
        return new byte[0];
    }

    public RelNode getRoot(){
        return node;
    }
}
