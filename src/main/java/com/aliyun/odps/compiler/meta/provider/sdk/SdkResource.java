/*
 * Wraps an SDK resource and can turn it into a local file. getLocalPath first reuses this object's
 * last path if that file still exists. When the system property sdk.odps.enable.resource.cache is
 * "true", it next checks a JVM-wide map from project and resource name to path. Otherwise it
 * copies the resource's stream into a new temp file in the scratch directory. Access to the shared
 * map is synchronized on LOCAL_PATH_REPO.
 */
package com.aliyun.odps.compiler.meta.provider.sdk;

import com.aliyun.odps.OdpsException;
import com.aliyun.odps.Resources;
import com.aliyun.odps.compiler.meta.Resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SdkResource implements Resource {
  SdkOdps odps;
  Resources impResources;
  String project;
  String name;
  com.aliyun.odps.Resource imp;
  String localPath;

  /**
   * Milliseconds by which a cached file's modification time must exceed the resource's
   * last-modified time before the file is reused.
   */
  private static final int CACHE_CONFLICT_WINDOW = 5000;
  /**
   * JVM-wide map, keyed by project and then by resource name, shared by every instance that
   * enables caching.
   */
  private static final Map<String, Map<String, String>> LOCAL_PATH_REPO = new HashMap<>();
  /**
   * Either null, with caching off, or LOCAL_PATH_REPO.
   */
  private Map<String, Map<String, String>> localPathCaches = null;

  public SdkResource(SdkOdps odps, Resources impResources,
                     com.aliyun.odps.Resource imp) {
    this.odps = odps;
    this.impResources = impResources;
    this.name = imp.getName();
    // A name with exactly three slash-separated parts supplies both project and name. For example,
    // "p1/resources/a.jar" gives project p1 and name a.jar, while "a.jar" keeps its name and takes
    // the project from the SDK object.
    String[] fields = name.split("/");
    if (fields.length == 3) {
      this.project = fields[0];
      this.name = fields[2];
    } else {
      this.project = imp.getProject();
    }
    // The property is read per construction, so changing it affects only wrappers built
    // afterwards.
    if (System.getProperty("sdk.odps.enable.resource.cache", "false").equals("true")) {
      localPathCaches = LOCAL_PATH_REPO;
    }
    this.imp = imp;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getProject() {
    return project;
  }

  @Override
  public String getOwner() {
    return imp.getOwner();
  }

  @Override
  public Date getCreationTime() {
    return imp.getCreatedTime();
  }

  @Override
  public Date getLastModifiedTime() {
    return imp.getLastModifiedTime();
  }

  @Override
  public String getComment() {
    return imp.getComment();
  }

  @Override
  public InputStream getInputStream() {
    InputStream is = null;
    try {
      is = impResources.getResourceAsStream(project, name);
    } catch (OdpsException odpse) {
      throw new RuntimeException(odpse);
    }
    return is;
  }

  @Override
  public String getLocalPath() {
    // The path from an earlier call on this same object is reused while the file is on disk, with
    // no age check.
    if (localPath != null && new File(localPath).exists()) {
      return localPath;
    }
    // Read from cache.
    if (localPathCaches != null) {
      synchronized (LOCAL_PATH_REPO) {
        // Creates the project's inner map on first use; the put after a download relies on this,
        // since it calls get(getProject()) without creating the map.
        Map<String, String> projectResources = localPathCaches.computeIfAbsent(getProject(),
            k -> new HashMap<>());
        localPath = projectResources.get(getName());
        if (localPath != null) {
          File file = new File(localPath);
          // check if the resource has been updated.
          if (file.exists()
              && file.lastModified() > getLastModifiedTime().getTime() + CACHE_CONFLICT_WINDOW) {
            return localPath;
          }
        }
      }
    }

    try {
      // Each download creates a new temp file; the earlier file is left in place and only the
      // cached path is replaced.
      String resourcePath = downloadResource();
      localPath = resourcePath;
      if (localPathCaches != null) {
        synchronized (LOCAL_PATH_REPO) {
          localPathCaches.get(getProject()).put(getName(), resourcePath);
        }
      }
      return localPath;
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private String downloadResource() throws IOException {

    byte[] buf = new byte[BUFFER_SIZE];

    InputStream in = null;
    OutputStream out = null;

    try {
      in = getInputStream();
      String name = getResourceFileName(getName());
      // createTempFile places generated characters between the "res-" prefix and the name, so the
      // file ends with the resource's base name, such as a.jar.
      File resFile = File.createTempFile("res-", name, new File(odps.getScratchDir()));
      out = new FileOutputStream(resFile);

      int received;
      while ((received = in.read(buf)) != -1) {
        out.write(buf, 0, received);
      }

      return resFile.getAbsolutePath();
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {}
      }

      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {}
      }
    }

  }
  static final int BUFFER_SIZE = 8192;

  /**
   * Keeps the text after the last slash, so "x/y.jar" becomes "y.jar"; a name without a slash is
   * returned unchanged.
   */
  private static String getResourceFileName(String name) {
    int lastSlash = name.lastIndexOf('/');
    if (lastSlash >= 0) {
      name = name.substring(lastSlash + 1);
    }

    return name;
  }

  @Override
  public Type getType() {
    Type type;
    // Maps each SDK resource type to the compiler type with the same meaning; the SDK constant
    // UNKOWN maps to UNKNOWN. Any other value also becomes UNKNOWN, after failing the assertion
    // when assertions are enabled.
    switch (imp.getType()) {
      case FILE:
        type = Type.FILE;
        break;
      case JAR:
        type = Type.JAR;
        break;
      case PY:
        type = Type.PY;
        break;
      case ARCHIVE:
        type = Type.ARCHIVE;
        break;
      case TABLE:
        type = Type.TABLE;
        break;
      case VOLUMEFILE:
        type = Type.VOLUMEFILE;
        break;
      case VOLUMEARCHIVE:
        type = Type.VOLUMEARCHIVE;
        break;
      case UNKOWN:
        type = Type.UNKNOWN;
        break;
      default:
        type = Type.UNKNOWN;
        assert false;
        break;
    }
    return type;
  }
}
