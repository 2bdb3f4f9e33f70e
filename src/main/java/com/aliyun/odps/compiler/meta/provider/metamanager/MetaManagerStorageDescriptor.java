/*
 * Wraps a StorageDescriptor, replacing its column list with one supplied by the caller and its
 * SerDe info with a MetaManagerSerDeInfo built once at construction. All other properties,
 * including bucketing, sort columns, parameters, Cids and legacy columns, are read from the
 * wrapped descriptor on each call. MetaManagerTable passes in its wrapped schema columns, so
 * getColumns gives MetaManagerColumn wrappers while getLegacyColumns gives the wrapped
 * descriptor's own list.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

import com.aliyun.odps.compiler.meta.Cids;
import com.aliyun.odps.compiler.meta.Column;
import com.aliyun.odps.compiler.meta.Order;
import com.aliyun.odps.compiler.meta.StorageDescriptor;

import java.util.List;
import java.util.Map;

/**
 * StorageDescriptor
 */
public final class MetaManagerStorageDescriptor implements StorageDescriptor {
    final StorageDescriptor imp;
    /**
     * Supplied by the caller rather than read from imp; it is null when the owning table has no
     * schema.
     */
    final List<Column> columns;
    final MetaManagerSerDeInfo serDeInfo;

    MetaManagerStorageDescriptor(StorageDescriptor imp, List<Column> columns) {
        assert imp != null;
        this.imp = imp;
        this.columns = columns;
        // SerDe info is wrapped eagerly, so every getSerDeInfo call returns the same instance; a
        // null from imp stays null instead of being wrapped.
        if (imp.getSerDeInfo() != null) {
            serDeInfo = new MetaManagerSerDeInfo(imp.getSerDeInfo());
        } else {
            serDeInfo = null;
        }
    }

    @Override
    public List<Column> getColumns() {
        return columns;
    }

    @Override
    public String getLocation() {
        return imp.getLocation();
    }

    @Override
    public String getInputFormat() {
        return imp.getInputFormat();
    }

    @Override
    public String getOutputFormat() {
        return imp.getOutputFormat();
    }

    @Override
    public MetaManagerSerDeInfo getSerDeInfo() {
        return serDeInfo;
    }

    @Override
    public List<String> getBucketColumns() {
        return imp.getBucketColumns();
    }

    @Override
    public List<Order.OrderType> getBucketColumnOrders() {
        return imp.getBucketColumnOrders();
    }

    @Override
    public int getBucketCount() {
        return imp.getBucketCount();
    }

    @Override
    public List<Order> getSortColumns() {
        return imp.getSortColumns();
    }

    @Override
    public Map<String, String> getParameters() {
        return imp.getParameters();
    }

    @Override
    public Cids getCids() {
        return imp.getCids();
    }

    @Override
    public List<Column> getLegacyColumns() {
        return imp.getLegacyColumns();
    }
}
