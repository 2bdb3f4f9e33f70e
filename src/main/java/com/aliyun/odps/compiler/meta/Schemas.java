/*
 * A name-keyed container of Schema entities that adds no members of its own.
 */
package com.aliyun.odps.compiler.meta;

public interface Schemas extends OdpsEntityContainer<Schema> {
}
