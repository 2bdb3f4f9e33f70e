/*
 * Maps one directory on disk to a named collection of entities, where each entity is a file or a
 * subdirectory under entitiesDir whose name comes from getEntityFileName. Subclasses supply load
 * and store to convert between the on-disk form and the entity object. get and exists resolve a
 * name to a path. create makes the directory first when entities are directories, then calls
 * store. iterator lists the directory, maps matching entries back to names and loads each one
 * through get.
 */
package com.aliyun.odps.compiler.meta.provider.fs;

import com.aliyun.odps.compiler.meta.OdpsEntity;
import com.aliyun.odps.compiler.meta.OdpsEntityContainer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 管理特定类型的实体
 *
 * @param <Entity> 实体类型
 */
abstract class FileSystemEntities<Entity extends OdpsEntity> implements
    OdpsEntityContainer<Entity> {

  final FileSystemOdps odps;
  // 实体所在目录
  final File entitiesDir;
  // 每个实体是一个目录，反之是一个文件
  final boolean isEntityDirectory;

  FileSystemEntities(FileSystemOdps odps, File entitiesDir,
      boolean isEntityDirectory) {
    this.odps = odps;
    this.entitiesDir = entitiesDir;
    if (!entitiesDir.exists()) {
      // Only the last path level is created here, so the parent directory has to exist already.
      entitiesDir.mkdir();
    }
    this.isEntityDirectory = isEntityDirectory;
  }

  @Override
  public Entity get(String name) {
    File entityFile = getEntityFile(name);
    if (!entityFile.exists()) {
      return null;
    }
    try {
      // The IOException is rethrown unchecked, so callers of get see a RuntimeException instead.
      return load(odps, name, entityFile);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public boolean exists(String name) {
    File entityFile = getEntityFile(name);
    return entityFile.exists();
  }

  @Override
  public void create(Entity entity) {
    try {
      File entityFile = getEntityFile(entity.getName());
      if (isEntityDirectory) {
        // In directory mode the directory has to exist before store writes into it.
        entityFile.mkdir();
      }
      store(odps, entity, entityFile);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void delete(String name) {
    File entityFile = getEntityFile(name);
    if (isEntityDirectory) {
      deleteDirectoryRecursive(entityFile);
    } else {
      entityFile.delete();
    }
  }

  @Override
  public Iterator<Entity> iterator() {
    ArrayList<Entity> entities = new ArrayList<Entity>();
    if (!entitiesDir.exists() || !entitiesDir.isDirectory()) {
      return entities.iterator();
    }
    File[] files = entitiesDir.listFiles();
    for (File file : files) {
      // In directory mode only subdirectories are kept, and in file mode only plain files.
      if (isEntityDirectory == file.isDirectory()) {
        // getEntityName can return null for entries that do not follow the subclass naming, and
        // those entries are skipped.
        String name = getEntityName(file);
        // 忽略删除中的实体
        if (name != null && !name.startsWith("$__deleting_")) {
          Entity entity = get(name);
          if (entity != null) {
            entities.add(entity);
          }
        }
      }
    }
    return entities.iterator();
  }

  /**
   * Deletes depth-first, children before their parent, and returns false if the path is missing.
   * Once one deletion fails, && short-circuits, so the remaining siblings are not tried and the
   * parent is kept.
   */
  public static boolean deleteDirectoryRecursive(File path) {
    if (!path.exists()) {
      return false;
    }
    boolean ret = true;
    if (path.isDirectory()) {
      for (File f : path.listFiles()) {
        ret = ret && deleteDirectoryRecursive(f);
      }
    }
    return ret && path.delete();
  }

  abstract void store(FileSystemOdps odps, Entity entity, File entityFile)
      throws IOException;

  abstract Entity load(FileSystemOdps odps, String name, File entityFile)
      throws IOException;

  File getEntityFile(String project, String name) {
    return new File(entitiesDir, getEntityFileName(name));
  }

  File getEntityFile(String name) {
    return new File(entitiesDir, getEntityFileName(name));
  }

  /**
   * The default mapping is identity, and subclasses can add a suffix.
   */
  String getEntityFileName(String name) {
    return name;
  }

  String getEntityName(File file) {
    return file.getName();
  }
}
