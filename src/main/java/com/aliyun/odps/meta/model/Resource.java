/*
 * Wraps one resource's metadata for the compiler's Resource interface. It can be built from an SDK
 * resource, from another Resource plus a local base directory, or from a metastore record. Content
 * and local copies come through the meta client and configuration held by metaManagerContext. None
 * of the create methods set that context, so updateMetaManagerContext must run before
 * getInputStream or getLocalPath is called. The local path is resolved lazily and then cached in
 * localPath.
 */
package com.aliyun.odps.meta.model;

import com.aliyun.odps.meta.client.MetaConf;
import com.aliyun.odps.meta.exception.MetaException;

import java.io.InputStream;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class Resource implements com.aliyun.odps.compiler.meta.Resource {

  Type type;
  String name;
  String owner;
  String storageDesc;
  String localPath;
  /**
   * Transient, so it is not part of the serialized state and must be set again with
   * updateMetaManagerContext after the object is restored.
   */
  transient MetaManagerContext metaManagerContext;
  private Date creationTime;
  private Date lastModifiedTime;
  String project;

  public String getProject() {
    return project;
  }

  @Override
  public String getOwner() {
    return owner;
  }

  @Override
  public Date getCreationTime() {
    return creationTime;
  }

  @Override
  public Date getLastModifiedTime() {
    return lastModifiedTime;
  }

  @Override
  public String getComment() {
    // Resources carry no comment here, so this is always null.
    return null;
  }

  @Override
  public Type getType() {
    return type;
  }

  @Override
  public InputStream getInputStream() {
    // Opens a new stream from the meta client on each call, keyed by project and name.
    return metaManagerContext.getMetaClient().getReasourceAsStream(project, name);
  }

  /**
   * Only the first successful call downloads; after that the cached localPath is returned and prj
   * and dir are ignored.
   */
  private String getLocalPath(String prj, String dir)
      throws MetaException {
    if (localPath == null) {
      if (StringUtils.isEmpty(prj)) {
        throw new MetaException("Project should NOT be empty");
      }

      if (StringUtils.isEmpty(dir)) {
        throw new MetaException("Local directory should NOT be empty");
      }

      MetaConf metaConf = metaManagerContext.getMetaConf();
      Long taskResourceHelperHander;
      try {
        // A value that does not parse as a long becomes a MetaException that includes the raw
        // setting.
        taskResourceHelperHander = metaConf.getLongVar(MetaConf.ConfVar.TASK_RESOURCE_HELPER_HANDLER);
      } catch (NumberFormatException e) {
        throw new MetaException("Unexpected " + MetaConf.ConfVar.TASK_RESOURCE_HELPER_HANDLER.name
            + metaConf.getVar(MetaConf.ConfVar.TASK_RESOURCE_HELPER_HANDLER));
      }
      localPath = metaManagerContext.getMetaClient().downloadResource(taskResourceHelperHander, prj, name, dir);
      // A null result leaves localPath null, so the next call tries the download again.
      if (localPath == null) {
        throw new MetaException("Download resource failed");
      }
    }
    return localPath;
  }

  @Override
  public String getLocalPath() throws MetaException {

    // The configuration is read before the cache is checked, so a context is needed even when
    // localPath was preset.
    MetaConf metaConf = metaManagerContext.getMetaConf();
    String currentProject = metaConf.getVar(MetaConf.ConfVar.META_DEFAULT_PROJECT);
    String tmpdir = metaConf.getVar(MetaConf.ConfVar.META_SCATCHDIR);
    // An empty or null project falls back to the default project; for example project "" with
    // default "p1" downloads from "p1".
    return getLocalPath(project != null && !project.isEmpty() ? project : currentProject, tmpdir);
  }

  static Resource create(com.aliyun.odps.Resource ores) {
    Resource resource = new Resource();
    resource.project = ores.getProject();
    resource.name = ores.getName();
    resource.owner = ores.getOwner();
    // Maps the SDK type by its upper-cased enum name; valueOf throws IllegalArgumentException if
    // no constant matches.
    resource.type = Type.valueOf(ores.getType().name().toUpperCase());
    return resource;
  }

  public static Resource create(Resource res, String localResourceBaseDir) {
    Resource resource = new Resource();
    resource.project = res.getProject();
    resource.name = res.getName();
    resource.owner = res.getOwner();
    resource.type = res.getType();
    // Presets the local path so no download happens; for example base "/tmp/res" and name "a.jar"
    // give "/tmp/res/a.jar".
    resource.localPath = localResourceBaseDir + "/" + resource.name;
    return resource;
  }

  public String getName() {
    return name;
  }

  private Resource() {
  }

  void updateMetaManagerContext(MetaManagerContext metaManagerContext) {
    this.metaManagerContext = metaManagerContext;
  }

  public static Resource create(
      MetaManagerContext ctx,
      String project, org.apache.hadoop.hive.metastore.api.Resource resource) {
    Resource res = new Resource();
    // A non-empty "project" entry in the extended columns overrides the project argument.
    res.project = StringUtils.isEmpty(resource.getExtendCol().get("project")) ? project
        : resource.getExtendCol().get("project");
    res.name = resource.getName();
    res.owner = resource.getCreator();
    res.storageDesc = resource.getStorageDesc();
    res.type = com.aliyun.odps.compiler.meta.Resource.Type.valueOf(resource.getType().toUpperCase());
    // Both timestamps are passed to Date(long), which reads them as milliseconds since the epoch.
    res.creationTime = new Date(resource.getCreateTime());
    res.lastModifiedTime = new Date(resource.getLastModifyTime());
    return res;
  }

  @Override
  public String toString() {
    return "Resource{" +
        "category=" + type +
        ", name='" + name + '\'' +
        ", storageDesc='" + storageDesc + '\'' +
        ", localPath='" + localPath + '\'' +
        ", project='" + project + '\'' +
        '}';
  }
}
