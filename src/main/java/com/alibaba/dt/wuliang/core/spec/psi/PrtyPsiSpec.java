/*
 * Holds hash, field, key and count settings on top of BaseSpec, with hand-written accessors and no
 * Lombok. The number of hash functions is fixed at 2 because it has no setter. remoteMsgCount can
 * be set but has no getter here. toString hides only prfKey and prints the rest, the key-pair and
 * q arrays included.
 */
package com.alibaba.dt.wuliang.core.spec.psi;

import com.alibaba.dt.wuliang.core.spec.BaseSpec;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

public class PrtyPsiSpec extends BaseSpec implements Serializable {
    private BigInteger choiceArray;
    private Integer numOfHashFunctions = 2;
    /**
     * Being an int, an unset bit length reads as 0, while boxed fields such as hashNum and
     * remoteMsgCount read as null.
     */
    private int finiteFieldBitLength;
    private BigInteger finiteField;
    private int outputBitLength;
    private BigInteger[][] keyPairArray;
    private BigInteger prfKey;
    private Long remoteMsgCount;
    /**
     * 哈希到桶的数量
     */
    private Integer hashNum;
    private BigInteger[] qArray;
    private List<BigInteger> hashSeeds;

    public BigInteger getChoiceArray() {
        return choiceArray;
    }

    public void setChoiceArray(BigInteger choiceArray) {
        this.choiceArray = choiceArray;
    }

    public Integer getNumOfHashFunctions() {
        return numOfHashFunctions;
    }

    public int getFiniteFieldBitLength() {
        return finiteFieldBitLength;
    }

    public void setFiniteFieldBitLength(int finiteFieldBitLength) {
        this.finiteFieldBitLength = finiteFieldBitLength;
    }

    public BigInteger getFiniteField() {
        return finiteField;
    }

    public void setFiniteField(BigInteger finiteField) {
        this.finiteField = finiteField;
    }

    public int getOutputBitLength() {
        return outputBitLength;
    }

    public void setOutputBitLength(int outputBitLength) {
        this.outputBitLength = outputBitLength;
    }

    public BigInteger[][] getKeyPairArray() {
        return keyPairArray;
    }

    public void setKeyPairArray(BigInteger[][] keyPairArray) {
        this.keyPairArray = keyPairArray;
    }

    public BigInteger getPrfKey() {
        return prfKey;
    }

    public void setPrfKey(BigInteger prfKey) {
        this.prfKey = prfKey;
    }

    public void setRemoteMsgCount(Long remoteMsgCount) {
        this.remoteMsgCount = remoteMsgCount;
    }

    public Integer getHashNum() {
        return hashNum;
    }

    public void setHashNum(Integer hashNum) {
        this.hashNum = hashNum;
    }

    /**
     * The lowercase q in this name differs from PrtyPsi2Spec's getQArray, so code moving between
     * the two specs must use each class's own spelling.
     */
    public BigInteger[] getqArray() {
        return qArray;
    }

    /**
     * Stores the caller's array itself, so later edits to that array show up here and in toString.
     */
    public void setqArray(BigInteger[] qArray) {
        this.qArray = qArray;
    }

    public List<BigInteger> getHashSeeds() {
        return hashSeeds;
    }

    public void setHashSeeds(List<BigInteger> hashSeeds) {
        this.hashSeeds = hashSeeds;
    }

    /**
     * keyPairArray goes through Arrays.toString, which on a two-level array prints each inner
     * array's identity string rather than its numbers, while qArray's values are printed in full.
     */
    @Override
    public String toString() {
        return "PrtyPsiSpec{" +
                "choiceArray=" + choiceArray +
                ", numOfHashFunctions=" + numOfHashFunctions +
                ", finiteFieldBitLength=" + finiteFieldBitLength +
                ", finiteField=" + finiteField +
                ", outputBitLength=" + outputBitLength +
                ", keyPairArray=" + Arrays.toString(keyPairArray) +
                ", prfKey=" + (prfKey == null ? null : "***") +
                ", remoteMsgCount=" + remoteMsgCount +
                ", hashNum=" + hashNum +
                ", qArray=" + Arrays.toString(qArray) +
                ", hashSeeds=" + hashSeeds +
                ", super =" + super.toString() +
                '}';
    }
}
