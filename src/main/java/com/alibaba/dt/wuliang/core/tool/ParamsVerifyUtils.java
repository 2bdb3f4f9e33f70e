/*
 * Argument checks that throw IllegalArgumentException with a Chinese message when a value breaks a
 * rule. One check compares two ints under a chosen Relation. The other rejects any BigInteger in a
 * two-dimensional array that needs more bits than the limit allows.
 */
package com.alibaba.dt.wuliang.core.tool;

import java.math.BigInteger;

public class ParamsVerifyUtils {

    public static enum Relation {
        /**
         * 校验逻辑
         * 小于
         * 小于等于
         * 等于
         * 大于等于
         * 大于
         * 不等于
         */
        LESS_THAN, LESS_OR_EQUAL_THAN, EQUAL, GREATER_OR_EQUAL_THAN, GREATER, NOT_EQUAL
    };


    /**
     * size is always the left operand. For example, verifyRelation(3, 5, LESS_THAN) passes, while
     * verifyRelation(5, 5, LESS_THAN) throws with both numbers and the relation word in the
     * message. A null relation makes the switch throw NullPointerException.
     */
    public static void verifyRelation(int size, int givenSize, Relation relation) {
        boolean result = false;
        String expression = "";
        switch(relation) {
            case LESS_THAN:
                result = size < givenSize;
                expression = "小于";
                break;
            case LESS_OR_EQUAL_THAN:
                result = size <= givenSize;
                expression = "小于等于";
                break;
            case EQUAL:
                result = size == givenSize;
                expression = "等于";
                break;
            case GREATER_OR_EQUAL_THAN:
                result = size >= givenSize;
                expression = "大于等于";
                break;
            case GREATER:
                result = size > givenSize;
                expression = "大于";
                break;
            case NOT_EQUAL:
                result = size != givenSize;
                expression = "不等于";
                break;
        }

        if (!result) {
            throw new IllegalArgumentException("数据大小不满足要求：输入数据 = " + size + " " + expression + " 要求大小 = " + givenSize);
        }
    }

    public static void verifyMessagesArrayBitLength(BigInteger[][] messagesArray, int messageBitLength) {
        for(BigInteger[] messageArray : messagesArray) {
            verifyMessageArrayBitLength(messageArray, messageBitLength);
        }
    }

    private static void verifyMessageArrayBitLength(BigInteger[] messageArray, int messageBitLength) {
        for(BigInteger message : messageArray) {
            // bitLength excludes the sign bit, so with a limit of 8 both 255 and -256 pass while
            // 256 (9 bits) fails. The first oversized value stops the whole check.
            if (message.bitLength() > messageBitLength) {
                throw new IllegalArgumentException("消息比特长度超过了最大消息比特长度，传输的消息比特长度 = " + message.bitLength() + "，最大消息比特长度 = " + messageBitLength);
            }
        }
    }
}
