/*
 * Lombok data bean holding one PSI run's sizes and key material: row and column counts, a random
 * choice, a two-dimensional key pair array, an r array and a PRF key.
 */
package com.alibaba.dt.wuliang.core.spec.psi;

import com.alibaba.dt.wuliang.core.spec.BaseSpec;
import lombok.Data;

import java.io.Serializable;
import java.math.BigInteger;

@Data
public class CmPsiSpec extends BaseSpec implements Serializable {

    private long row;

    private int column;

    private BigInteger randomChoice;

    private BigInteger[][] keyPairArray;

    private BigInteger[] rArray;

    private BigInteger prfKey;

    /**
     * Protected rather than private, so subclasses can read it directly; Lombok still generates
     * its accessors.
     */
    protected int vBitLength;
}
