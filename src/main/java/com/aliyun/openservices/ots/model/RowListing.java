/*
 * Mutable page holder: rows start as an empty list and nextToken as null.
 */
package com.aliyun.openservices.ots.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 范围读的一页结果。nextToken 为 null 时已读完
 */
public class RowListing {

    private List<Row> rows = new ArrayList<Row>();
    private String nextToken;

    public List<Row> getRows() {
        return rows;
    }

    /**
     * Replaces the list outright; a null argument is stored as given.
     */
    public void setRows(List<Row> rows) {
        this.rows = rows;
    }

    public String getNextToken() {
        return nextToken;
    }

    public void setNextToken(String nextToken) {
        this.nextToken = nextToken;
    }
}
