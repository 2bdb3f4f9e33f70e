/*
 * Holds two BigInteger arrays, a0Array and a1Array, as a BouncyCastle CipherParameters object. The
 * setters keep the caller's array reference and the getters hand back that same array, so changes
 * to its elements are shared.
 */
package com.alibaba.dt.wuliang.core.spec.oprf;

import java.math.BigInteger;

import org.bouncycastle.crypto.CipherParameters;

public class FreemanIshaiEtc05OprfKeyParams implements CipherParameters {


    public void setA0Array(BigInteger[] a0Array) {
        this.a0Array = a0Array;
    }

    public void setA1Array(BigInteger[] a1Array) {
        this.a1Array = a1Array;
    }

    public BigInteger[] getA0Array() {
        return a0Array;
    }

    public BigInteger[] getA1Array() {
        return a1Array;
    }

    private BigInteger[] a0Array;
    private BigInteger[] a1Array;
}
