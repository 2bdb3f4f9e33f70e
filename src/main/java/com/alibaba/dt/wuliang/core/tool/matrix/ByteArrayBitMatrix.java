/*
 * Packs each column of a bit matrix into its own byte array, data[column], sized by
 * FormatConvertUtils.getByteLength(rows), and reads or writes single bits through
 * FormatConvertUtils.getBoolean and setBoolean. initialize clears the positions from rows upward,
 * and setColumn rebuilds a column from a zeroed array. transpose dispatches on a flag set by the
 * factory to either a bit-by-bit double loop or a recursive halving of the index rectangle; both
 * write only the true bits into a fresh all-zero matrix with rows and columns swapped.
 */
package com.alibaba.dt.wuliang.core.tool.matrix;

import com.alibaba.dt.wuliang.core.tool.FormatConvertUtils;
import com.alibaba.dt.wuliang.core.tool.ParamsVerifyUtils;

import java.math.BigInteger;
import java.security.SecureRandom;

public class ByteArrayBitMatrix implements BitMatrix {

    private byte[][] data;

    private int rows;    // 比特矩阵行数
    private int columns; // 比特矩阵列数

    private boolean isAdvancedTranspose;

    ByteArrayBitMatrix(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        this.data = new byte[this.columns][FormatConvertUtils.getByteLength(this.rows)];
        this.isAdvancedTranspose = false;
    }

    @Override
    public void initialize(SecureRandom secureRandom) {

        for (int i = 0; i < columns; i++) {

            secureRandom.nextBytes(data[i]);

            // clean the extra part
            for (int j = rows; j < data[i].length * 8; j++) {
                FormatConvertUtils.setBoolean(data[i], j, false);
            }

        }

    }


    @Override
    public boolean get(int row, int column) {

        ParamsVerifyUtils.verifyRelation(column, columns, ParamsVerifyUtils.Relation.LESS_THAN);
        ParamsVerifyUtils.verifyRelation(column, 0, ParamsVerifyUtils.Relation.GREATER_OR_EQUAL_THAN);

        ParamsVerifyUtils.verifyRelation(column, columns, ParamsVerifyUtils.Relation.LESS_THAN);
        ParamsVerifyUtils.verifyRelation(column, 0, ParamsVerifyUtils.Relation.GREATER_OR_EQUAL_THAN);

        // Only column is range-checked here; row goes straight to FormatConvertUtils.getBoolean.
        return FormatConvertUtils.getBoolean(data[column], row);
    }



    @Override
    public BigInteger getColumn(int column) {

        ParamsVerifyUtils.verifyRelation(column, columns, ParamsVerifyUtils.Relation.LESS_THAN);
        ParamsVerifyUtils.verifyRelation(column, 0, ParamsVerifyUtils.Relation.GREATER_OR_EQUAL_THAN);

        return FormatConvertUtils.byteArrayToBigInteger(data[column]);

    }

    @Override
    public void setColumn(int column, BigInteger value) {

        ParamsVerifyUtils.verifyRelation(column, columns, ParamsVerifyUtils.Relation.LESS_THAN);
        ParamsVerifyUtils.verifyRelation(column, 0, ParamsVerifyUtils.Relation.GREATER_OR_EQUAL_THAN);


        // The value must fit in rows bits, and this check runs before the column is touched.
        ParamsVerifyUtils.verifyRelation(value.bitLength(), rows, ParamsVerifyUtils.Relation.LESS_OR_EQUAL_THAN);

        byte[] valueByteArray = FormatConvertUtils.bigIntegerToByteArray(value);

        // A fresh zeroed array drops the previous value's bits; the value's bytes are then copied
        // right-aligned, so a one-byte value in a two-byte column lands at startPosition 1 and
        // byte 0 stays zero.
        data[column] = new byte[FormatConvertUtils.getByteLength(rows)];

        int startPosition = data[column].length - valueByteArray.length;

        System.arraycopy(valueByteArray, 0, data[column], startPosition, valueByteArray.length);
    }

    @Override
    public int getNumOfRows() {
        return rows;
    }

    @Override
    public int getNumOfColumns() {
        return columns;
    }

    @Override
    public BitMatrix transpose() {

        if (isAdvancedTranspose) {
            return advancedTranspose();
        } else {
            return naiveTranspose();
        }
    }

    private ByteArrayBitMatrix naiveTranspose() {

        //有没有优化的方法？
        ByteArrayBitMatrix b = new ByteArrayBitMatrix(columns, rows);
        b.isAdvancedTranspose = false;

        for (int j = 0; j < b.columns; j++) {

            for (int i = 0; i < b.rows; i++) {

                // Old column i supplies new row i, so bit j of it becomes bit i of new column j;
                // false bits need no write because b starts zeroed.
                if (FormatConvertUtils.getBoolean(data[i], j)) {
                    FormatConvertUtils.setBoolean(b.data[j], i, true);
                }

            }
        }

        return b;
    }

    private ByteArrayBitMatrix advancedTranspose() {

        //有没有优化的方法？
        ByteArrayBitMatrix b = new ByteArrayBitMatrix(columns, rows);
        // The result keeps the divide-and-conquer algorithm for its own later transposes.
        b.isAdvancedTranspose = true;

        advancedTranspose(this, b, 0, 0, rows, columns);

        return b;

    }

    // 分治转置：沿较长的一边二分，直到单个元素
    private void advancedTranspose(ByteArrayBitMatrix a, ByteArrayBitMatrix b,
                                   int startAbscissa, int startOrdinate, int endAbscissa, int endOrdinate) {

        // Ranges are half-open, with abscissa indexing rows of a and ordinate indexing its
        // columns; only a 1×1 cell copies a bit.
        if (endOrdinate - startOrdinate == 1 &&
                endAbscissa - startAbscissa == 1) {

            if (FormatConvertUtils.getBoolean(a.data[startOrdinate], startAbscissa)) {
                FormatConvertUtils.setBoolean(b.data[startAbscissa], startOrdinate, true);
            }

        } else if (endOrdinate - startOrdinate < endAbscissa - startAbscissa) {

            // Rows span more than columns, so the rows are halved: 5 rows by 2 columns starting at
            // 0 split at row 2 into a 2×2 block and a 3×2 block.
            int midAbscissa = (startAbscissa + endAbscissa) / 2;
            advancedTranspose(a, b, startAbscissa, startOrdinate, midAbscissa, endOrdinate);
            advancedTranspose(a, b, midAbscissa, startOrdinate, endAbscissa, endOrdinate);

        } else {

            // Ties and wider blocks halve the columns, so a 2×2 block splits into two 2×1 blocks,
            // which then split by row into single cells.
            int midOrdinate = (startOrdinate + endOrdinate) / 2;
            advancedTranspose(a, b, startAbscissa, startOrdinate, endAbscissa, midOrdinate);
            advancedTranspose(a, b, startAbscissa, midOrdinate, endAbscissa, endOrdinate);
        }
    }

    void setAdvancedTranspose(boolean isAdvancedTranspose) {
        this.isAdvancedTranspose = isAdvancedTranspose;
    }

    @Override
    public String toString() {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("\n");

        // Prints one line per column with row 0 first, reading each bit through get.
        for (int j = 0; j < getNumOfColumns(); j++) {

            StringBuilder innerStringBuilder = new StringBuilder();

            for (int i = 0; i < getNumOfRows(); i++) {
                innerStringBuilder.append(get(i, j) ? '1' : '0');
            }

            stringBuilder.append(innerStringBuilder.toString());
            stringBuilder.append("\n");

        }

        return stringBuilder.toString();
    }
}
