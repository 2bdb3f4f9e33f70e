/*
 * Container type for Table entities, adding nothing to OdpsEntityContainer.
 */
package com.aliyun.odps.compiler.meta;

public interface Tables extends OdpsEntityContainer<Table> {}
