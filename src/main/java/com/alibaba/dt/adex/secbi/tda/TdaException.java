/*
 * Checked exception carrying only a message, raised for rejected input SQL.
 */
package com.alibaba.dt.adex.secbi.tda;

public class TdaException extends Exception {
    public TdaException(String errorMessage) {
        super(errorMessage);
    }
}
