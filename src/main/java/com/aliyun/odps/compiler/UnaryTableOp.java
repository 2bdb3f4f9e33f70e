/*
 * Base for data-flow operators with one input stream, exposing that input both directly and as the
 * single-element list that operands() returns.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.List;

/**
 * UnaryTableOp 表示集合的一元运算数据流，例如lateral view
 */
abstract class UnaryTableOp extends DataOp {

    DataOp operand;

    List<DataOp> operands;

    /**
     * @param pt 解析树信息
     * @param operand 一元运算的子数据流
     */
    UnaryTableOp(ParseTreeInfo pt, DataOp operand) {
        super(pt);
        this.operand = operand;
        // Capacity 1 because the list only ever receives the operand passed in here.
        this.operands = new ArrayList<DataOp>(1);
        this.operands.add(operand);
    }

    DataOp getOperand() {
        return operand;
    }

    @Override public List<DataOp> operands() {
        return operands;
    }
}
