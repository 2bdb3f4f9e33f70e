/*
 * A collection of entities keyed by name that can be iterated, looked up, tested, created and
 * deleted. getLatest simply delegates to get unless overridden.
 */
package com.aliyun.odps.compiler.meta;

public interface OdpsEntityContainer<Entity extends OdpsEntity> extends Iterable<Entity> {

  Entity get(String entityName);

  boolean exists(String entityName);

  void create(Entity entity);

  void delete(String entityName);

  default Entity getLatest(String name) {
    return get(name);
  }
}
