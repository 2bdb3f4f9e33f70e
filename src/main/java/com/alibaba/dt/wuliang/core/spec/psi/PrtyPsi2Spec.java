/*
 * Holds two hash keys, a bin count, a two-level key-pair array, a q array, two bit lengths, a
 * field value and a choice value on top of BaseSpec. Its accessors are written out by hand, so
 * @Data mainly adds equals, hashCode and toString. That generated toString prints every field, the
 * hash keys included.
 */
package com.alibaba.dt.wuliang.core.spec.psi;

import com.alibaba.dt.wuliang.core.spec.BaseSpec;
import lombok.Data;

import java.io.Serializable;
import java.math.BigInteger;

@Data
public class PrtyPsi2Spec extends BaseSpec implements Serializable {
    private BigInteger hashKey0;
    private BigInteger hashKey1;
    private Integer numBins;
    /**
     * Setters and getters pass array references straight through, so a caller that edits an array
     * after setting it changes this spec too.
     */
    private BigInteger[][] keyPairArray;
    private BigInteger[] qArray;
    /**
     * These primitive int fields start at 0, so an unset bit length reads as 0, whereas numBins
     * reads as null.
     */
    private int finiteFieldBitLength;
    private int vBitLength;
    private BigInteger finiteField;
    private BigInteger choice;

    public BigInteger getHashKey0() {
        return hashKey0;
    }

    public BigInteger getHashKey1() {
        return hashKey1;
    }

    public Integer getNumBins() {
        return numBins;
    }

    public BigInteger[][] getKeyPairArray() {
        return keyPairArray;
    }

    public BigInteger[] getQArray() {
        return qArray;
    }

    public int getFiniteFieldBitLength() {
        return finiteFieldBitLength;
    }

    public int getVBitLength() {
        return vBitLength;
    }

    public BigInteger getFiniteField() {
        return finiteField;
    }

    public BigInteger getChoice() {
        return choice;
    }

    public void setHashKey0(final BigInteger hashKey0) {
        this.hashKey0 = hashKey0;
    }

    public void setHashKey1(final BigInteger hashKey1) {
        this.hashKey1 = hashKey1;
    }

    public void setNumBins(final Integer numBins) {
        this.numBins = numBins;
    }

    public void setKeyPairArray(final BigInteger[][] keyPairArray) {
        this.keyPairArray = keyPairArray;
    }

    public void setQArray(final BigInteger[] qArray) {
        this.qArray = qArray;
    }

    public void setFiniteFieldBitLength(final int finiteFieldBitLength) {
        this.finiteFieldBitLength = finiteFieldBitLength;
    }

    public void setVBitLength(final int vBitLength) {
        this.vBitLength = vBitLength;
    }

    public void setFiniteField(final BigInteger finiteField) {
        this.finiteField = finiteField;
    }

    public void setChoice(final BigInteger choice) {
        this.choice = choice;
    }
}
