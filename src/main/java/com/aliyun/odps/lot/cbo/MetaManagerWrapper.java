/*
 * Holds one meta-access handle per thread, together with mode flags read from a MetaConf.
 * setMetaManager closes any wrapper the thread already holds, logging where it was created. It
 * then adapts the given Odps to an OdpsWrapper if needed and stores a new wrapper. getInstance
 * creates one from system properties when the thread has none. close releases the handle and
 * clears the thread's slot, while unsetMetaManager clears the slot without closing.
 */
package com.aliyun.odps.lot.cbo;

import com.aliyun.odps.compiler.meta.Caches;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Projects;
import com.aliyun.odps.compiler.meta.Tenants;
import com.aliyun.odps.meta.client.MetaConf;
import com.aliyun.odps.meta2.OdpsProvider;
import com.aliyun.odps.meta2.OdpsWrapper;

import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetaManagerWrapper {

  private static final Logger LOG = LoggerFactory.getLogger(MetaManagerWrapper.class);

  /**
   * Every set, get and close acts only on the calling thread's entry.
   */
  private static ThreadLocal<MetaManagerWrapper> metaManagers = new ThreadLocal<>();

  private OdpsWrapper odps;
  private Status status;

  /**
   * These defaults hold when no MetaConf is given: not offline, forced fetch size on, not strict.
   */
  private boolean isOfflineMode = false;

  private boolean isOfflineForceFetchSize = true;

  private boolean isStrictMode = false;

  /**
   * A throwable is captured at construction, so a leftover wrapper can be traced to the place it
   * was created when it is replaced.
   */
  static class Status {
    public Status() {
      createStackTrace = new Throwable("MetaManager Creation Exception");
      createTimeStamp = new Date();
    }

    @Override
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("\ncreateStackTrace: \n");
      sb.append(ExceptionUtils.getFullStackTrace(createStackTrace));
      sb.append("\ncreateTimeStamp: \n");
      sb.append(createTimeStamp.toString());
      return sb.toString();
    }

    Throwable createStackTrace;
    Date createTimeStamp;
  }

  /**
   * A wrapper still present was never closed, so its creation info is logged and it is closed
   * before being replaced.
   */
  private static void checkThreadLocalMetaManager() {
    MetaManagerWrapper mm = metaManagers.get();
    if (mm != null) {
      LOG.warn(mm.getStatus().toString());
      mm.close();
    }
  }

  public static void unsetMetaManager() {
    metaManagers.remove();
  }

  private Status getStatus() {
    return this.status;
  }

  public static void setMetaManager(Odps odps, Properties properties) {
    checkThreadLocalMetaManager();
    OdpsWrapper odpsWrapper;
    if (odps instanceof OdpsWrapper) {
      odpsWrapper = (OdpsWrapper) odps;
    } else {
      // Adapter that forwards each call to odps; write does nothing.
      odpsWrapper = new OdpsWrapper() {
        @Override
        public void write(OutputStream dataOutput) {

        }

        @Override
        public String getDefaultProject() {
          return odps.getDefaultProject();
        }

        @Override
        public void setDefaultProject(String s) {
          odps.setDefaultProject(s);
        }

        @Override
        public Projects getProjects() {
          return odps.getProjects();
        }

        @Override
        public Caches getCaches() {
          return odps.getCaches();
        }

        @Override
        public void close() {
          odps.close();
        }

        @Override
        public boolean hasResultCache(String s) {
          return odps.hasResultCache(s);
        }

        @Override
        public Tenants getTenants() {
          return odps.getTenants();
        }
      };
    }
    // Null properties yield no MetaConf, so the constructor keeps the defaults. A MetaConf
    // instance is used as is, and any other Properties is wrapped.
    MetaConf
        metaConf =
        properties == null ? null :
        (properties instanceof MetaConf ?
         (MetaConf) properties : new MetaConf(properties));
    metaManagers.set(new MetaManagerWrapper(odpsWrapper, metaConf));
  }

  public static void setMetaManager(Properties properties) {
    MetaConf conf = new MetaConf(properties);
    // The same MetaConf both builds the Odps handle and sets the mode flags.
    setMetaManager(OdpsProvider.provide(conf), conf);
  }

  private MetaManagerWrapper(OdpsWrapper odps,
                             MetaConf metaConf) {
    this.odps = odps;
    this.status = new Status();
    if (metaConf != null) {
      LOG.info("meta.mode: " + metaConf.getVar(MetaConf.ConfVar.META_MODE));
      // Fetch-size forcing is read only in OFFLINE mode and otherwise stays true, while strict
      // mode is read in any mode.
      if ("OFFLINE".equalsIgnoreCase(metaConf.getVar(MetaConf.ConfVar.META_MODE))) {
        this.isOfflineMode = true;
        this.isOfflineForceFetchSize =
            metaConf.getBooleanVar(MetaConf.ConfVar.OFFLINE_FETCH_SIZE_FORCE);
      }

      this.isStrictMode = metaConf.getBooleanVar(MetaConf.ConfVar.META_EXCEPTION_THROW);
    }
  }

  public OdpsWrapper getOdps() {
    return odps;
  }

  public boolean isOfflineMode() {
    return isOfflineMode;
  }

  public boolean isStrictMode() {
    return isStrictMode;
  }

  public boolean isOfflineForceFetchSize() {
    return isOfflineForceFetchSize;
  }

  public static MetaManagerWrapper getInstance() {
    MetaManagerWrapper metaManager = metaManagers.get();
    if (metaManager == null) {
      LOG.warn("No existing meta manager found! Create the meta manager wrapper by default.");
      // Falls back to JVM system properties when this thread never set a wrapper.
      setMetaManager(System.getProperties());
      metaManager = metaManagers.get();
    }
    return metaManager;
  }

  /**
   * Closing also empties the calling thread's slot, so a later getInstance on that thread builds a
   * new wrapper.
   */
  public void close() {
    odps.close();
    metaManagers.remove();
    LOG.info("The metaManager has been closed.");
  }

}
