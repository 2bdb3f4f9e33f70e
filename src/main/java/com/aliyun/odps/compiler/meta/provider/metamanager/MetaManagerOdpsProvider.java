/*
 * Builds a MetaManagerOdps from properties. The meta mode defaults to SERVER, and the scratch
 * directory comes from the metaservice.scratchdir property in SERVER mode and is the current
 * directory in any other mode.
 */
package com.aliyun.odps.compiler.meta.provider.metamanager;

import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.OdpsProvider;
import com.aliyun.odps.meta.client.MetaConf;

import java.util.Properties;

public class MetaManagerOdpsProvider implements OdpsProvider {

  static final String META_SERVICE_SCRATCH_DIR = "metaservice.scratchdir";

  @Override
  public Odps createOdps(Properties props) {
    MetaConf conf = new MetaConf(props);

    String metaMode = props.getProperty(MetaConf.ConfVar.META_MODE.name, "SERVER");
    conf.setProperty(MetaConf.ConfVar.META_MODE.name, metaMode);

    String scratchDir = null;
    // The match is exact and case-sensitive, so "server" takes the else branch and gets ".".
    if ("SERVER".equals(metaMode)) {
      scratchDir = props.getProperty(META_SERVICE_SCRATCH_DIR);
    } else {
      scratchDir = ".";
    }

    conf.setVar(MetaConf.ConfVar.META_SCATCHDIR, scratchDir);

    return new MetaManagerOdps(conf, scratchDir);
  }

}
