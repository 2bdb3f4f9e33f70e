/*
 * Holds the values for this OTE spec on top of BaseSpec: a message bit length, a single BigInteger
 * choiceArray, a one-dimensional tMatrixKey array and a two-dimensional tMatrixKeyPai array. The
 * arrays are stored and returned by reference, with no copying or size checks.
 */
package com.alibaba.dt.wuliang.core.spec.ote;

import com.alibaba.dt.wuliang.core.spec.BaseSpec;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;

public class AlszOteSpec extends BaseSpec implements Serializable {
    /**
     * Starts at 128 unless it is overwritten, and the setter also accepts null.
     */
    private Integer messageBitLength = 128;
    private BigInteger choiceArray;
    private BigInteger[] tMatrixKey;
    private BigInteger[][] tMatrixKeyPai;

    public Integer getMessageBitLength() {
        return messageBitLength;
    }

    public void setMessageBitLength(Integer messageBitLength) {
        this.messageBitLength = messageBitLength;
    }

    public BigInteger getChoiceArray() {
        return choiceArray;
    }

    public void setChoiceArray(BigInteger choiceArray) {
        this.choiceArray = choiceArray;
    }

    public BigInteger[] gettMatrixKey() {
        return tMatrixKey;
    }

    public void settMatrixKey(BigInteger[] tMatrixKey) {
        this.tMatrixKey = tMatrixKey;
    }

    public BigInteger[][] gettMatrixKeyPai() {
        return tMatrixKeyPai;
    }

    public void settMatrixKeyPai(BigInteger[][] tMatrixKeyPai) {
        this.tMatrixKeyPai = tMatrixKeyPai;
    }

    @Override
    public String toString() {
        // Arrays.toString renders tMatrixKey element by element, so {1, 2} prints as [1, 2]. For
        // the two-dimensional tMatrixKeyPai it prints each inner array's identity string rather
        // than its numbers, and a null array prints as null.
        return "AlszOteSpec{" +
            "messageBitLength=" + messageBitLength +
            ", choiceArray=" + choiceArray +
            ", tMatrixKey=" + Arrays.toString(tMatrixKey) +
            ", tMatrixKeyPai=" + Arrays.toString(tMatrixKeyPai) +
            ", base=" + super.toString() +
            '}';
    }
}
