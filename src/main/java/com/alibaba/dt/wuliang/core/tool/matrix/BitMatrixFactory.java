/*
 * Creates BitMatrix implementations chosen by enum type; their constructors are package-private,
 * so code outside the package obtains matrices here. OPTIMIZE_BIT_MATRIX recurses into
 * BYTE_ARRAY_ADVANCED_BIT_MATRIX, and both byte-array types build the same class, differing only
 * in the transpose flag set before returning.
 */
package com.alibaba.dt.wuliang.core.tool.matrix;

public class BitMatrixFactory {

    public enum BitMatrixType {

        /**
         * 最优的比特矩阵实现，目前固定使用BYTE_ARRAY_ADVANCED_BIT_MATRIX
         */
        OPTIMIZE_BIT_MATRIX,

        /**
         * 用BigInteger实现的比特取值
         */
        BIGINTEGER_BIT_MATRIX,

        /**
         * 用boolean[][]数组实现的比特矩阵，转置只通过克隆并切换标记实现
         */
        BOOLEAN_ARRAY_BIT_MATRIX,

        /**
         * 用byte[][]数组实现的比特矩阵，实际上是多个列向量。使用逐位的朴素转置
         */
        BYTE_ARRAY_NAIVE_BIT_MATRIX,

        /**
         * 用byte[][]数组实现的比特矩阵，实际上是多个列向量。使用分治的转置
         */
        BYTE_ARRAY_ADVANCED_BIT_MATRIX,


    }


    public static BitMatrix getInstance(BitMatrixType bitMatrixType, int rows, int columns) {

        // A null type throws NullPointerException when the switch evaluates it.
        switch (bitMatrixType) {

            //TODO 自动选择最优的比特取值实现
            case OPTIMIZE_BIT_MATRIX:
                return getInstance(BitMatrixType.BYTE_ARRAY_ADVANCED_BIT_MATRIX, rows, columns);
            case BIGINTEGER_BIT_MATRIX:
                return new BigIntegerBitMatrix(rows, columns);
            case BOOLEAN_ARRAY_BIT_MATRIX:
                return new BooleanArrayBitMatrix(rows, columns);
            case BYTE_ARRAY_NAIVE_BIT_MATRIX: {
                ByteArrayBitMatrix byteArrayNaiveBitMatrix = new ByteArrayBitMatrix(rows, columns);
                // The flag is copied into the matrices that the naive and advanced transposes
                // create, so a matrix keeps its transpose algorithm across repeated transposes.
                byteArrayNaiveBitMatrix.setAdvancedTranspose(false);
                return byteArrayNaiveBitMatrix;
            }
            case BYTE_ARRAY_ADVANCED_BIT_MATRIX: {
                ByteArrayBitMatrix byteArrayAdvancedBitMatrix = new ByteArrayBitMatrix(rows, columns);
                byteArrayAdvancedBitMatrix.setAdvancedTranspose(true);
                return byteArrayAdvancedBitMatrix;
            }

            // Each current constant has its own case, so no present enum value reaches this
            // fallback.
            default:
                return new BigIntegerBitMatrix(rows, columns);

        }
    }
}
