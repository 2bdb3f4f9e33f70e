/*
 * Exposes one project's resources through the compiler's Resources interface. Lookups and
 * iteration wrap SDK resources in SdkResource objects that share this collection's SDK handle.
 * Existence checks and deletes go straight to the SDK, and create converts a compiler resource
 * into the matching SDK subclass before uploading it. Checked OdpsException is rethrown as
 * RuntimeException.
 */
package com.aliyun.odps.compiler.meta.provider.sdk;

import com.aliyun.odps.ArchiveResource;
import com.aliyun.odps.FileResource;
import com.aliyun.odps.JarResource;
import com.aliyun.odps.OdpsException;
import com.aliyun.odps.PyResource;
import com.aliyun.odps.TableResource;
import com.aliyun.odps.VolumeArchiveResource;
import com.aliyun.odps.VolumeFileResource;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.Resources;

import java.util.Iterator;

public class SdkResources implements Resources {
  final SdkOdps odps;
  final String project;
  final com.aliyun.odps.Resources imp;

  public SdkResources(SdkOdps odps, String project, com.aliyun.odps.Resources imp) {
    assert odps != null;
    assert project != null;
    assert imp != null;
    this.odps = odps;
    this.project = project;
    this.imp = imp;
  }

  @Override
  public boolean exists(String name) {
    try {
      return imp.exists(project, name);
    } catch (OdpsException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void create(Resource resource) {
    com.aliyun.odps.Resource sdkResource = toSdkResource(resource);
    try {
      // A FileResource, including any subclass, is uploaded with the content from
      // resource.getInputStream(); a TableResource is created without a stream.
      if (sdkResource instanceof FileResource) {
        odps.imp.resources().create(project, (FileResource) sdkResource,
            resource.getInputStream());
      } else if (sdkResource instanceof TableResource) {
        // TODO support other resource types.
        odps.imp.resources().create(project, (TableResource) sdkResource);
      } else {
        assert false;
      }
    } catch (OdpsException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Picks the SDK subclass from the compiler type and copies only name and comment; for example, a
   * TABLE resource becomes a TableResource holding just those two fields. UNKNOWN or any unlisted
   * type returns null, after the assertion when assertions are enabled.
   */
  com.aliyun.odps.Resource toSdkResource(Resource resource) {
    com.aliyun.odps.Resource sdkResource;
    switch (resource.getType()) {
      case FILE:
        sdkResource = new FileResource();
        break;
      case JAR:
        sdkResource = new JarResource();
        break;
      case PY:
        sdkResource = new PyResource();
        break;
      case ARCHIVE:
        sdkResource = new ArchiveResource();
        break;
      case TABLE:
        sdkResource = new TableResource();
        break;
      case VOLUMEFILE:
        sdkResource = new VolumeFileResource();
        break;
      case VOLUMEARCHIVE:
        sdkResource = new VolumeArchiveResource();
        break;
      default:
        assert false;
        return null;
    }
    sdkResource.setName(resource.getName());
    sdkResource.setComment(resource.getComment());
    return sdkResource;
  }

  @Override
  public void delete(String name) {
    try {
      imp.delete(project, name);
    } catch (OdpsException odpse) {
      throw new RuntimeException(odpse);
    }
  }

  @Override
  public Resource get(String name) {
    // The SDK object is wrapped without an existence check; the SdkResource constructor reads its
    // name straight away.
    return new SdkResource(odps, imp, imp.get(project, name));
  }

  @Override
  public Iterator<Resource> iterator() {
    // A new SDK iterator is created per call, and each element is wrapped as it is read.
    final Iterator<com.aliyun.odps.Resource> impIter = imp.iterator(project);
    return new Iterator<Resource>() {
      @Override
      public boolean hasNext() {
        return impIter.hasNext();
      }
      @Override
      public Resource next() {
        return new SdkResource(odps, imp, impIter.next());
      }
      @Override
      public void remove() {
        impIter.remove();
      }
    };
  }
}
