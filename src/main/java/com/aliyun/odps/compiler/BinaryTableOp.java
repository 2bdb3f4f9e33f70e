/*
 * Base data operator with two input operands. The operands are kept both as named fields and as a
 * two-element list in the order lhs, rhs.
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.List;

abstract class BinaryTableOp extends DataOp {

    DataOp lhs, rhs;
    List<DataOp> operands;

    BinaryTableOp(ParseTreeInfo pt, DataOp lhs, DataOp rhs) {
        super(pt);
        this.lhs = lhs;
        this.rhs = rhs;
        // The list is filled once. Later assignments to lhs or rhs do not change it.
        operands = new ArrayList<DataOp>(2);
        operands.add(lhs);
        operands.add(rhs);
    }

    public List<DataOp> operands() {
        return operands;
    }
}
