/*
 * Mutable storage description of a table or partition, exposed through StorageDescriptor. Each
 * getter returns its field itself, so callers can change the held lists and map in place. Most
 * setters store the caller's object, while setSortColumns takes its own list. copy gives the
 * result its own containers but shares their elements.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.Cids;
import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.Order;
import com.aliyun.odps.compiler.meta.SerDeInfo;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Storage of a table or partition: location, formats, SerDe, bucketing and sort columns. The
 * parameter map is never null unless set to null.
 */
public class StorageDescriptorModel implements StorageDescriptor, Model<StorageDescriptorModel> {
    /**
     * columns and legacyColumns are separate lists; nothing here keeps them in step.
     */
    private List<Column> columns;
    private List<Column> legacyColumns;
    private String location;
    private String inputFormat;
    private String outputFormat;
    private SerDeInfo serDeInfo;
    private List<String> bucketColumns;
    private List<Order.OrderType> bucketColumnOrders;
    /**
     * Stays 0 until setBucketCount is called.
     */
    private int bucketCount;
    private List<Order> sortColumns;
    /**
     * Starts as an empty HashMap, so getParameters returns a map unless setParameters passed null.
     */
    private Map<String, String> parameters = Maps.newHashMap();
    private Cids cids;

    @Override
    public List<Column> getColumns() {
        return columns;
    }

    @Override
    public List<Column> getLegacyColumns() {
        return legacyColumns;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public String getInputFormat() {
        return inputFormat;
    }

    @Override
    public String getOutputFormat() {
        return outputFormat;
    }

    @Override
    public SerDeInfo getSerDeInfo() {
        return serDeInfo;
    }

    @Override
    public List<String> getBucketColumns() {
        return bucketColumns;
    }

    @Override
    public Cids getCids() {
        return cids;
    }

    @Override
    public List<Order.OrderType> getBucketColumnOrders() {
        return bucketColumnOrders;
    }

    @Override
    public int getBucketCount() {
        return bucketCount;
    }

    @Override
    public List<Order> getSortColumns() {
        return sortColumns;
    }

    @Override
    public Map<String, String> getParameters() {
        // The map is returned itself, so a put by a caller changes this model.
        return parameters;
    }

    public void setColumns(List<Column> columns) {
        this.columns = columns;
    }

    public void setLegacyColumns(List<Column> legacyColumns) {
        this.legacyColumns = legacyColumns;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setInputFormat(String inputFormat) {
        this.inputFormat = inputFormat;
    }

    public void setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
    }

    public void setSerDeInfo(SerDeInfo serDeInfo) {
        this.serDeInfo = serDeInfo;
    }

    public void setBucketColumns(List<String> bucketColumns) {
        this.bucketColumns = bucketColumns;
    }

    public void setBucketColumnOrders(List<Order.OrderType> bucketColumnOrders) {
        this.bucketColumnOrders = bucketColumnOrders;
    }

    public void setBucketCount(int bucketCount) {
        this.bucketCount = bucketCount;
    }

    public void setSortColumns(List<? extends Order> sortColumns) {
        // This is the only setter that copies. A later change to the caller's list does not reach
        // this model, and the copy lets a List of any Order subtype be stored as List<Order>.
        this.sortColumns = sortColumns == null ? null : new ArrayList<>(sortColumns);
    }

    public void setParameters(Map<String, String> parameters) {
        // The given map is stored itself, and null is accepted; copy then keeps null.
        this.parameters = parameters;
    }

    public void setCids(Cids cids) {
        this.cids = cids;
    }

    /**
     * Lists and the parameter map are new containers holding the same elements; the SerDe info is
     * copied when it is a model.
     */
    @Override
    public StorageDescriptorModel copy() {
        StorageDescriptorModel n = new StorageDescriptorModel();
        // A null list stays null in the copy; a non-null list gets a new ArrayList with the same
        // elements.
        n.columns = columns == null ? null : new ArrayList<>(columns);
        n.legacyColumns = legacyColumns == null ? null : new ArrayList<>(legacyColumns);
        n.location = location;
        n.inputFormat = inputFormat;
        n.outputFormat = outputFormat;
        // Only a SerDeInfoModel is copied; any other SerDeInfo implementation is shared with the
        // original.
        n.serDeInfo = serDeInfo instanceof SerDeInfoModel ? ((SerDeInfoModel) serDeInfo).copy() : serDeInfo;
        n.bucketColumns = bucketColumns == null ? null : new ArrayList<>(bucketColumns);
        n.bucketColumnOrders = bucketColumnOrders == null ? null : new ArrayList<>(bucketColumnOrders);
        n.bucketCount = bucketCount;
        n.sortColumns = sortColumns == null ? null : new ArrayList<>(sortColumns);
        // Entries are copied into a new HashMap, so puts on either map do not affect the other.
        n.parameters = parameters == null ? null : Maps.newHashMap(parameters);
        // cids is shared by reference with the original.
        n.cids = cids;
        return n;
    }
}
