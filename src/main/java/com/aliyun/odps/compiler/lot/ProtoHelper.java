/*
 * Converts a partition constant to its string form and parses a binary Pot.ExecutionPlan under
 * LotUtil's recursion and size limits.
 */
package com.aliyun.odps.compiler.lot;

import alsario.odps.ExpressionProtos;
import alsario.odps.pot.Pot;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;
import java.io.InputStream;

public class ProtoHelper {
    /**
     * Checks the constant's fields in a fixed order (string, char, varchar, then the integer
     * widths) and returns the first one that is present. Integers go through String.valueOf, so a
     * tiny int of 7 becomes "7". A constant with none of these set raises RuntimeException.
     */
    public static String partitionConstantToString(ExpressionProtos.Constant constant) {
        if (constant.hasString()) {
            return constant.getString();
        }
        if (constant.hasChar()) {
            return constant.getChar();
        }
        if (constant.hasVarChar()) {
            return constant.getVarChar();
        }
        if (constant.hasTinyInt()) {
            return String.valueOf(constant.getTinyInt());
        }
        if (constant.hasSmallInt()) {
            return String.valueOf(constant.getSmallInt());
        }
        if (constant.hasInt()) {
            return String.valueOf(constant.getInt());
        }
        if (constant.hasBigInt()) {
            return String.valueOf(constant.getBigInt());
        }
        if (constant.hasInteger()) {
            return String.valueOf(constant.getInteger());
        }
        throw new RuntimeException("Partition types other than integer and string are not supported.");
    }

    /**
     * Sets the limits before parseFrom, matching LotUtil.loadDataTask.
     */
    public static Pot.ExecutionPlan loadExecutionPlan(InputStream inputStream) throws IOException {
        CodedInputStream codedInput = CodedInputStream.newInstance(inputStream);
        codedInput.setRecursionLimit(LotUtil.PB_RECURSION_LIMIT);
        codedInput.setSizeLimit(LotUtil.PB_SIZE_LIMIT);
        return Pot.ExecutionPlan.parseFrom(codedInput);
    }
}
