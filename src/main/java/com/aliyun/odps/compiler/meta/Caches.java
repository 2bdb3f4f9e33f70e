/*
 * Container of Cache entities through OdpsEntityContainer, adding no methods of its own.
 */
package com.aliyun.odps.compiler.meta;

public interface Caches extends OdpsEntityContainer<Cache> {
}
