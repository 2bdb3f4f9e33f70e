/*
 * Declares a rows-by-columns bit matrix that can be randomly filled, read by single bit or by
 * whole column as a BigInteger, and transposed into a new matrix.
 */
package com.alibaba.dt.wuliang.core.tool.matrix;

import java.math.BigInteger;
import java.security.SecureRandom;

public interface BitMatrix {

    void initialize(SecureRandom secureRandom);

    boolean get(int row, int column);

    BigInteger getColumn(int column);

    void setColumn(int column, BigInteger value);

    int getNumOfRows();

    int getNumOfColumns();

    BitMatrix transpose();
}
