/*
 * Stores a bit matrix as one non-negative BigInteger per column, where bit i of a column's value
 * is the entry in row i. Columns are filled by initialize with random values below 2^rows or by
 * setColumn; get and toString read a bit by rendering its column in binary, and transpose builds
 * each new column from one bit position across all old columns.
 */
package com.alibaba.dt.wuliang.core.tool.matrix;

import com.alibaba.dt.wuliang.core.tool.ParamsVerifyUtils;

import java.math.BigInteger;
import java.security.SecureRandom;

public class BigIntegerBitMatrix implements BitMatrix {

    private int rows;     // 比特矩阵行数
    private int columns; // 比特矩阵列数

    /**
     * Indexed by column; each entry stays null until initialize or setColumn fills it, and get or
     * getColumn on an unfilled column meets that null.
     */
    private BigInteger[] data;

    BigIntegerBitMatrix(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        this.data = new BigInteger[this.columns];
    }

    @Override
    public void initialize(SecureRandom secureRandom) {

        for (int i = 0; i < columns; i++) {
            // new BigInteger(rows, random) is uniform over 0 to 2^rows − 1, so no bit at position
            // rows or above is set.
            this.data[i] = new BigInteger(rows, secureRandom);
        }

    }

    @Override
    public boolean get(int row, int column) {

        StringBuilder innerStringBuilder = new StringBuilder();

        String bitRepresentation = data[column].toString(2);

        // Left-pads the binary text to rows digits so that reversal puts bit 0 first: rows 4 and
        // value 5 give "101", then "0101", then "1010", so row 0 reads '1' and row 1 reads '0'.
        for (int missingLength = rows - bitRepresentation.length(); missingLength > 0; missingLength--) {
            innerStringBuilder.append("0");
        }

        innerStringBuilder.append(bitRepresentation);

        innerStringBuilder.reverse();

        String valueString = innerStringBuilder.toString().substring(row, row + 1);

        return !"0".equals(valueString);
    }


    @Override
    public BigInteger getColumn(int column) {

        ParamsVerifyUtils.verifyRelation(column, columns, ParamsVerifyUtils.Relation.LESS_THAN);
        ParamsVerifyUtils.verifyRelation(column, 0, ParamsVerifyUtils.Relation.GREATER_OR_EQUAL_THAN);

        return data[column];
    }

    @Override
    public void setColumn(int column, BigInteger value) {

        ParamsVerifyUtils.verifyRelation(column, columns, ParamsVerifyUtils.Relation.LESS_THAN);
        ParamsVerifyUtils.verifyRelation(column, 0, ParamsVerifyUtils.Relation.GREATER_OR_EQUAL_THAN);

        // Negative input is stored as its absolute value, so every column stays non-negative for
        // testBit and binary rendering.
        if (value.compareTo(BigInteger.ZERO) < 0){
            this.data[column] = value.negate();
        }else {
            this.data[column] = value;
        }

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

        //有没有优化的方法？
        BigIntegerBitMatrix b = new BigIntegerBitMatrix(columns, rows);

        for (int j = 0; j < b.columns; j++) {

            StringBuilder stringBuilder = new StringBuilder();

            for (int i = 0; i < b.rows; i++) {

                // Bit i of new column j is bit j of old column i, appended starting from old
                // column 0.
                stringBuilder.append(data[i].testBit(j) ? '1' : '0');

            }

            //反转后'+'位于首位，作为正号
            stringBuilder.append("+");


            //反转后第i位对应BigInteger的第i个比特
            stringBuilder.reverse();


            // With two rows and old columns 1 and 2, new column 0 builds "10+", which becomes
            // "+01", value 1; new column 1 builds "01+", which becomes "+10", value 2.
            b.data[j] = new BigInteger(stringBuilder.toString(), 2);

        }

        return b;
    }

    @Override
    public String toString() {

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("\n");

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
