/*
 * Container over a list of materialized view tables that supports only iteration.
 */
package com.aliyun.odps.compiler.meta;

import java.util.Iterator;
import java.util.List;

public class MaterializedViews implements OdpsEntityContainer<Table> {
    private List<Table> allMaterializedViews;

    public MaterializedViews(List<Table> allMaterializedViews) {
        this.allMaterializedViews = allMaterializedViews;
    }

    /**
     * Lookup, existence check, create and delete all throw UnsupportedOperationException.
     */
    @Override
    public Table get(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean exists(String name) {
        throw new UnsupportedOperationException();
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
        // Iterates the very list passed to the constructor, so changes to that list show through
        // here.
        return allMaterializedViews.iterator();
    }
}
