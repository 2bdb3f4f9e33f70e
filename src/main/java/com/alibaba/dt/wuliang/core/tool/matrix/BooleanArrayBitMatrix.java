/*
 * Keeps a bit matrix in a boolean[rows][columns] array plus an isTransposed flag that changes how
 * logical row and column indices map onto that array. transpose moves no bits: it clones the
 * object, which copies only the array reference, and flips the flag, so a matrix and its
 * transposes share one array and a write through either shows in the other. The accessors and size
 * getters all branch on the flag, and getColumn and setColumn convert between one logical column
 * and a BigInteger through FormatConvertUtils.
 */
package com.alibaba.dt.wuliang.core.tool.matrix;

import com.alibaba.dt.wuliang.core.tool.FormatConvertUtils;
import com.alibaba.dt.wuliang.core.tool.ParamsVerifyUtils;

import java.math.BigInteger;
import java.security.SecureRandom;

public class BooleanArrayBitMatrix implements BitMatrix, Cloneable {

    /**
     * The physical layout is fixed at construction; rows and columns always name the physical
     * sizes, not the logical ones.
     */
    private boolean[][] data;

    private int rows;    // 比特矩阵行数
    private int columns; // 比特矩阵列数

    /**
     * When true, logical entry (r, c) is data[c][r], so a logical column is a whole physical row.
     */
    private boolean isTransposed;

    BooleanArrayBitMatrix(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        this.data = new boolean[this.rows][this.columns];
        this.isTransposed = false;
    }

    @Override
    public void initialize(SecureRandom secureRandom) {

        for (int i = 0; i < this.rows; i++) {
            for (int j = 0; j < this.columns; j++) {
                data[i][j] = secureRandom.nextBoolean();
            }
        }
    }

    @Override
    public boolean get(int row, int column) {

        if (isTransposed) {

            // In the transposed view the logical row must be below the physical column count and
            // the logical column below the physical row count.
            ParamsVerifyUtils.verifyRelation(row, columns, ParamsVerifyUtils.Relation.LESS_THAN);
            ParamsVerifyUtils.verifyRelation(row, 0, ParamsVerifyUtils.Relation.GREATER_OR_EQUAL_THAN);

            ParamsVerifyUtils.verifyRelation(column, rows, ParamsVerifyUtils.Relation.LESS_THAN);
            ParamsVerifyUtils.verifyRelation(column, 0, ParamsVerifyUtils.Relation.GREATER_OR_EQUAL_THAN);

            return data[column][row];

        } else {

            ParamsVerifyUtils.verifyRelation(row, rows, ParamsVerifyUtils.Relation.LESS_THAN);
            ParamsVerifyUtils.verifyRelation(row, 0, ParamsVerifyUtils.Relation.GREATER_OR_EQUAL_THAN);

            ParamsVerifyUtils.verifyRelation(column, columns, ParamsVerifyUtils.Relation.LESS_THAN);
            ParamsVerifyUtils.verifyRelation(column, 0, ParamsVerifyUtils.Relation.GREATER_OR_EQUAL_THAN);

            return data[row][column];

        }
    }

    @Override
    public BigInteger getColumn(int column) {

        if (isTransposed) {

            ParamsVerifyUtils.verifyRelation(column, rows, ParamsVerifyUtils.Relation.LESS_THAN);
            ParamsVerifyUtils.verifyRelation(column, 0, ParamsVerifyUtils.Relation.GREATER_OR_EQUAL_THAN);

            //TODO 剪枝操作，减少转化的位数
            boolean[] rowArray = new boolean[columns];
            // Copies the physical row, which is the requested logical column, into a separate
            // array of columns entries.
            System.arraycopy(data[column], 0, rowArray, 0, columns);

            return FormatConvertUtils.booleanArrayToBigInteger(rowArray);

        } else {
            ParamsVerifyUtils.verifyRelation(column, columns, ParamsVerifyUtils.Relation.LESS_THAN);
            ParamsVerifyUtils.verifyRelation(column, 0, ParamsVerifyUtils.Relation.GREATER_OR_EQUAL_THAN);

            // Gathers one physical column, row 0 first, into an array for conversion.
            boolean[] columnArray = new boolean[rows];

            for (int i = 0; i < rows; i++) {
                columnArray[i] = data[i][column];
            }

            return FormatConvertUtils.booleanArrayToBigInteger(columnArray);
        }

    }

    @Override
    public void setColumn(int column, BigInteger value) {

        if (value.compareTo(BigInteger.ZERO) < 0) {
            value = value.negate();
        }

        if (isTransposed) {

            ParamsVerifyUtils.verifyRelation(column, rows, ParamsVerifyUtils.Relation.LESS_THAN);
            ParamsVerifyUtils.verifyRelation(column, 0, ParamsVerifyUtils.Relation.GREATER_OR_EQUAL_THAN);

            //TODO 剪枝操作，减少转化的位数
            boolean[] rowArray = FormatConvertUtils.bigIntegerToBooleanArray(value, columns);

            // System.arraycopy writes rowArray.length entries into the shared physical row and
            // throws IndexOutOfBoundsException if that exceeds columns.
            System.arraycopy(rowArray, 0, data[column], 0, rowArray.length);

        } else {
            ParamsVerifyUtils.verifyRelation(column, columns, ParamsVerifyUtils.Relation.LESS_THAN);
            ParamsVerifyUtils.verifyRelation(column, 0, ParamsVerifyUtils.Relation.GREATER_OR_EQUAL_THAN);

            boolean[] columnArray = FormatConvertUtils.bigIntegerToBooleanArray(value, rows);

            // Writes as many rows as the converted array holds; rows past its length keep their
            // previous bits.
            for (int i = 0; i < columnArray.length; i++) {
                data[i][column] = columnArray[i];
            }
        }

    }

    @Override
    public int getNumOfRows() {
        // Sizes describe the logical view, so a transposed matrix stored as 3×5 reports 5 rows and
        // 3 columns.
        if (isTransposed) {
            return columns;
        } else {
            return rows;
        }
    }

    @Override
    public int getNumOfColumns() {
        if (isTransposed) {
            return rows;
        } else {
            return columns;
        }
    }

    @Override
    public BitMatrix transpose() {

        // Object.clone is shallow, so the clone reuses data, and only the flag differs between the
        // two objects.
        BooleanArrayBitMatrix b = (BooleanArrayBitMatrix) clone();

        b.isTransposed = !this.isTransposed;

        return b;
    }


    @Override
    public Object clone() {

        Object cloneObj = null;

        try {
            // The class implements Cloneable, so Object.clone does not raise
            // CloneNotSupportedException here; any exception is still rethrown unchecked.
            cloneObj = super.clone();
        } catch (Exception ex) {
            ex.printStackTrace();

            throw new RuntimeException("未成功克隆BooleanBitMatrix");
        }

        return cloneObj;
    }

    @Override
    public String toString() {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("\n");


        // Both branches print one line per logical column with its rows in order: when transposed
        // that is each physical row, otherwise each physical column read top to bottom.
        if (isTransposed) {
            for (int i = 0; i < rows; i++) {

                StringBuilder innerStringBuilder = new StringBuilder();

                for (int j = 0; j < columns; j++) {

                    if (data[i][j]) {
                        innerStringBuilder.append('1');
                    } else {
                        innerStringBuilder.append('0');
                    }
                }

                stringBuilder.append(innerStringBuilder.toString());
                stringBuilder.append("\n");

            }
        } else {


            for (int j = 0; j < columns; j++) {

                StringBuilder innerStringBuilder = new StringBuilder();

                for (int i = 0; i < rows; i++) {

                    if (data[i][j]) {
                        innerStringBuilder.append('1');
                    } else {
                        innerStringBuilder.append('0');
                    }

                }

                stringBuilder.append(innerStringBuilder.toString());
                stringBuilder.append("\n");

            }
        }

        return stringBuilder.toString();
    }
}
