/*
 * Maps input bytes and an int or long position to a BigInteger.
 */
package com.alibaba.dt.wuliang.core.tool.crypto;

import java.math.BigInteger;

public interface Prg {
    BigInteger extend(byte[] inputBytes, int pos);

    BigInteger extend(byte[] inputBytes, long pos);
}
