/*
 * Checks that every BitMatrix type transposes correctly. A random BigInteger-backed source is
 * copied column by column into a matrix of each type, and that matrix is transposed. The test
 * compares the dimensions, every bit, and the bit order of a column.
 */
package com.alibaba.dt.wuliang.core.tool.matrix;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.junit.Test;

public class BitMatrixTransposeTest {

    /** Every storage strategy transposes a random matrix, including sizes that are not multiples of 8. */
    @Test
    public void everyStrategyTransposes() {
        SecureRandom random = new SecureRandom(new byte[] {1, 2, 3});
        // Each pair is rows then columns; 13, 70, 130 and 9 are not multiples of 8, while 8x8 is.
        int[][] sizes = {{8, 8}, {13, 70}, {130, 9}};
        for (int[] size : sizes) {
            BitMatrix source = BitMatrixFactory.getInstance(
                BitMatrixFactory.BitMatrixType.BIGINTEGER_BIT_MATRIX, size[0], size[1]);
            source.initialize(random);
            for (BitMatrixFactory.BitMatrixType type : BitMatrixFactory.BitMatrixType.values()) {
                BitMatrix matrix = BitMatrixFactory.getInstance(type, size[0], size[1]);
                for (int c = 0; c < size[1]; c++) {
                    // Columns are copied as BigInteger, so every type starts from the same bits as
                    // the source.
                    matrix.setColumn(c, source.getColumn(c));
                }
                BitMatrix transposed = matrix.transpose();
                // Transposing swaps the sizes: 13x70 gives 70 rows and 13 columns.
                assertEquals(type + " rows", size[1], transposed.getNumOfRows());
                assertEquals(type + " columns", size[0], transposed.getNumOfColumns());
                for (int r = 0; r < size[0]; r++) {
                    for (int c = 0; c < size[1]; c++) {
                        assertEquals(type + " at " + r + "," + c, source.get(r, c), transposed.get(c, r));
                    }
                }
                // Column 0 of the transposed matrix is row 0 of the source, and bit c of it must
                // equal source.get(0, c), which fixes the bit order of a column.
                BigInteger column = transposed.getColumn(0);
                for (int c = 0; c < size[1]; c++) {
                    assertEquals(type + " column bit " + c, source.get(0, c), column.testBit(c));
                }
            }
        }
    }
}
