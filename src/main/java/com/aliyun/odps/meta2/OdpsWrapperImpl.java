/*
 * Forwards the Odps methods to a delegate that is fetched from a Guice injector on first use, so
 * constructing the wrapper builds nothing. close shuts down the metastore client, the Pangu client
 * and the Odps taken from the injector. It logs any failure instead of throwing. write serializes
 * the delegate as an OdpsModel.
 */
package com.aliyun.odps.meta2;

import com.aliyun.odps.compiler.meta.Caches;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Projects;
import com.aliyun.odps.compiler.meta.Tenants;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.meta2.client.meta.PanguClient;
import com.aliyun.odps.meta2.model.OdpsModel;
import com.aliyun.odps.meta2.serde.SerDeUtil;
import com.google.inject.Injector;

import java.io.OutputStream;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OdpsWrapperImpl implements OdpsWrapper {

  private static final Logger LOG = LoggerFactory.getLogger(OdpsWrapperImpl.class);

  private final Injector injector;

  /**
   * Protected so a subclass can preset it; once it is non-null, getOdps never consults the
   * injector.
   */
  protected Odps odps;

  public OdpsWrapperImpl(Injector injector) {
    this.injector = injector;
  }

  private Odps getOdps() {
    if (odps == null) {
      odps = injector.getInstance(Odps.class);
    }
    return odps;
  }

  public String getDefaultProject() {
    return getOdps().getDefaultProject();
  }

  public void setDefaultProject(String project) {
    getOdps().setDefaultProject(project);
  }

  public Projects getProjects() {
    return getOdps().getProjects();
  }

  public Caches getCaches() {
    return getOdps().getCaches();
  }

  public Tenants getTenants() {
    return getOdps().getTenants();
  }

  public boolean hasResultCache(String groupName) {
    return getOdps().hasResultCache(groupName);
  }

  public void close() {
    try {
      // A null injector, as the offline subclass passes, skips every close call and only logs.
      if (injector != null) {
        injector.getInstance(MetaHiveClient.class).close();
        injector.getInstance(PanguClient.class).close();
        injector.getInstance(Odps.class).close();
      }
    } catch (Exception e) {
      LOG.error(ExceptionUtils.getFullStackTrace(e));
    }
    LOG.info("Close the odps instance.");
  }

  /**
   * Resets the wrapped Odps, obtaining it from the injector if it is not yet set.
   */
  public void reset() {
    getOdps().reset();
  }

  public void write(OutputStream output) {
    // The cast requires the delegate to be an OdpsModel; any other type raises ClassCastException.
    SerDeUtil.serialize((OdpsModel)getOdps(), output);
  }
}
