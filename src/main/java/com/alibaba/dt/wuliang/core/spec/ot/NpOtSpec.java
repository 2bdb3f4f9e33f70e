/*
 * Holds four BigIntegers (exponentC, r, g2r and upperC) and a message bit length for this OT spec,
 * on top of the shared BaseSpec settings. Every value is a plain field that is set and read
 * through accessors without checks.
 */
package com.alibaba.dt.wuliang.core.spec.ot;

import com.alibaba.dt.wuliang.core.spec.BaseSpec;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Naor-Pinkas OT.
 *
 **/

public class NpOtSpec extends BaseSpec implements Serializable {

    private BigInteger exponentC;
    private BigInteger r;
    private BigInteger g2r;
    /**
     * Naor-Pinkas OT C
     */
    private BigInteger upperC;

    /**
     * Defaults to 128 when the setter is never called. setMessageBitLength also accepts null and
     * replaces the default, so getMessageBitLength can return null.
     */
    private Integer messageBitLength = 128;

    public BigInteger getExponentC() {
        return exponentC;
    }

    public void setExponentC(BigInteger exponentC) {
        this.exponentC = exponentC;
    }

    public BigInteger getR() {
        return r;
    }

    public void setR(BigInteger r) {
        this.r = r;
    }

    public BigInteger getG2r() {
        return g2r;
    }

    public void setG2r(BigInteger g2r) {
        this.g2r = g2r;
    }

    public BigInteger getUpperC() {
        return upperC;
    }

    public void setUpperC(BigInteger upperC) {
        this.upperC = upperC;
    }

    public Integer getMessageBitLength() {
        return messageBitLength;
    }

    public void setMessageBitLength(Integer messageBitLength) {
        this.messageBitLength = messageBitLength;
    }

    @Override
    public String toString() {
        // upperC is printed under the label c. exponentC and r appear in full, unlike the masked
        // values in PrivateIdSpec.toString.
        return "NpOtSpec{" +
            "exponentC=" + exponentC +
            ", r=" + r +
            ", g2r=" + g2r +
            ", c=" + upperC +
            ", messageBitLength=" + messageBitLength +
            ", base=" + super.toString() +
            '}';
    }


}
