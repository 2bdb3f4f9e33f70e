/*
 * A name-keyed container of Resource entities that adds no members of its own.
 */
package com.aliyun.odps.compiler.meta;

public interface Resources extends OdpsEntityContainer<Resource> {
}
