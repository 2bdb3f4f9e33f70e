/*
 * Table metadata view layered over another TableTypeResolver, which is only read and never
 * changed. The base class caches tables seen or added during compilation. removedTables records
 * tables removed since then. Lookups check the cache, then the removed set, then the wrapped
 * resolver.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.common.EntityKey;
import com.aliyun.odps.compiler.compiler.CompilerContext;

public class CompilerTableTypeResolver extends SimpleTableTypeResolver {

  private final TableTypeResolver resolver;
  private final SimpleTableTypeResolver removedTables;

  public CompilerTableTypeResolver(final TableTypeResolver resolver) {
    super();
    removedTables = new SimpleTableTypeResolver();
    assert resolver != null;
    this.resolver = resolver;
  }

  @Override
  public void initialize(CompilerContext context) {
    super.initialize(context);
    resolver.initialize(context);
  }

  @Override
  public TableTypeInfo resolve(EntityKey key) {
    TableTypeInfo result = super.resolve(key);
    if (result != null) {
      return result;
    }
    // A removed table hides the wrapped resolver's entry, so it reads as absent until it is put
    // again.
    if (removedTables.resolve(key) != null) {
      return null;//if in removedTables, return null;
    }
    result = resolver.resolve(key);
    if (result != null) {
      super.putIfAbsent(key, result);
    }
    return result;
  }

  @Override
  public TableTypeInfo putIfAbsent(EntityKey key, TableTypeInfo ti) {
    // Re-adding a removed table clears its removed mark and stores ti in the cache.
    if (removedTables.resolve(key) != null) {
      removedTables.remove(key);//remove table from removed tables
      return super.putIfAbsent(key, ti);
    }

    // Otherwise an existing table, cached or from the wrapped resolver, wins and is returned. ti
    // is stored only when neither has the key.
    TableTypeInfo prev = super.resolve(key);
    if (prev == null) {//if prev not already resolved, resolve it
      prev = resolver.resolve(key);//not to resolve removeTables
      if (prev != null) {
        super.putIfAbsent(key, prev);//cache in super
      }
    }
    if (prev != null) {//if prev existing, return prev
      return prev;//prev exists
    }
    return super.putIfAbsent(key, ti);//no prev, put ti
  }

  @Override
  public TableTypeInfo remove(EntityKey key) {

    // The entry comes from the cache or, when neither cached nor already removed, from the wrapped
    // resolver.
    TableTypeInfo tti = super.remove(key);
    if (tti == null && removedTables.resolve(key) == null) {
      tti = resolver.resolve(key);
    }
    if (tti != null) {
      // A found entry is recorded as removed. If the key was already marked, that mark is cleared
      // instead.
      final TableTypeInfo anotherTti = removedTables.remove(key);
      if (anotherTti == null) {
        removedTables.putIfAbsent(key, tti);//remember this table as removed
      }
    }
    return tti;
  }

  /**
   * Falls back to the base class's defaultProject when the name carries no project.
   */
  String getProject(final QualifiedName qName) {
    return qName.getProjectName() != null ? qName.getProjectName().toString()
        : defaultProject;
  }

}
