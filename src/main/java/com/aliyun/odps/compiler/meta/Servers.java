/*
 * Container type for Server entities, adding nothing to OdpsEntityContainer.
 */
package com.aliyun.odps.compiler.meta;

public interface Servers extends OdpsEntityContainer<Server> {}
