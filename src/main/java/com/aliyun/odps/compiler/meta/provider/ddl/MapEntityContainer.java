/*
 * A name-keyed entity store. Every get, exists, create and delete lower-cases the name, so lookups
 * ignore case, and iteration follows the backing map's order.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.OdpsEntity;
import com.aliyun.odps.compiler.meta.OdpsEntityContainer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MapEntityContainer<T extends OdpsEntity> implements OdpsEntityContainer<T> {

  final Odps odps;

  final Map<String, T> entities;

  public MapEntityContainer(Odps odps) {
    this(odps, new LinkedHashMap<String, T>());
  }

  /**
   * A supplied map is stored by reference, so outside changes show through. Its existing keys are
   * not lower-cased, so any upper-case key cannot be reached through get.
   */
  public MapEntityContainer(Odps odps, Map<String, T> entities) {
    assert odps != null;
    this.odps = odps;
    this.entities = entities != null ? entities : new LinkedHashMap<String, T>();
  }

  @Override
  public T get(String name) {
    assert name != null;
    return entities.get(name.toLowerCase());
  }

  @Override
  public boolean exists(String name) {
    assert name != null;
    return entities.containsKey(name.toLowerCase());
  }

  @Override
  public void create(T t) {
    assert t != null;
    // Creating an entity with the same lower-cased name replaces the earlier one.
    entities.put(t.getName().toLowerCase(), t);
  }

  @Override
  public void delete(String name) {
    assert name != null;
    entities.remove(name.toLowerCase());
  }

  @Override
  public Iterator<T> iterator() {
    // With the default LinkedHashMap, entities come back in creation order.
    return entities.values().iterator();
  }
}
