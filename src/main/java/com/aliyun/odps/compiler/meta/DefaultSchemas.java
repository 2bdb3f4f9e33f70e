/*
 * Read-only schema container that holds exactly one schema, built from the project.
 */
package com.aliyun.odps.compiler.meta;

import java.util.Collections;
import java.util.Iterator;

public class DefaultSchemas implements Schemas {

    private final Schema defaultSchema;

    public DefaultSchemas(Project project) {
        this.defaultSchema = new DefaultSchema(project);
    }

    @Override
    public Schema get(String name) {
        // Case-insensitive, so "DEFAULT" also matches; any other name gives null, and a null name
        // throws NullPointerException.
        if (name.equalsIgnoreCase("default")) {
            return defaultSchema;
        } else {
            return null;
        }
    }

    @Override
    public boolean exists(String name) {
        return get(name) != null;
    }

    @Override
    public void create(Schema entity) {
        // Create and delete always throw, so the set of schemas never changes.
        throw new UnsupportedOperationException();
    }

    @Override
    public void delete(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator<Schema> iterator() {
        return Collections.singletonList(defaultSchema).iterator();
    }
}
