/*
 * Looks up tables in a wrapped Tables collection and wraps each hit in a MetaManagerTable bound to
 * the shared MetaManagerOdps. Both lookups treat a null result and a NoSuchObjectException alike
 * and return null. exists is defined through get, so it costs a full lookup and wrapper creation.
 * The collection is read-only here: create, delete and iteration throw
 * UnsupportedOperationException.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.compiler.meta.Tables;
import com.aliyun.odps.meta.exception.NoSuchObjectException;

import java.util.Iterator;

/**
 * Tables
 */
public class MetaManagerTables implements Tables {
    private final MetaManagerOdps odps;
    private final Tables imp;
    private final String project;

    MetaManagerTables(MetaManagerOdps odps, String project, Tables imp) {
        assert odps != null;
        assert imp != null;
        assert project != null;

        this.odps = odps;
        this.imp = imp;
        this.project = project;
    }

    @Override
    public MetaManagerTable get(String name) {
        Table table = null;
        try {
            Table tableImp = imp.get(name);
            if (tableImp == null) {
                return null;
            }

            return new MetaManagerTable(odps, tableImp);
        } catch (NoSuchObjectException nsoe) {
            // a missing table is reported as non-existent
            return null;
        }
    }

    @Override
    public MetaManagerTable getLatest(String name) {
        try {
            Table tableImp = imp.getLatest(name);
            if (tableImp == null) {
                return null;
            }

            return new MetaManagerTable(odps, tableImp);
        } catch (NoSuchObjectException nsoe) {
            // a missing table is reported as non-existent
            return null;
        }
    }

    @Override
    public boolean exists(String name) {
        // Only a null or a NoSuchObjectException gives false; other exceptions from the lookup
        // propagate to the caller.
        return get(name) != null;
    }

    @Override
    public void create(Table entity) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void delete(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator<Table> iterator() {
        throw new UnsupportedOperationException();
    }
}
