/*
 * Builds an Odps instance by reflection, driven by the odps_meta_provider property. Four short
 * aliases map to built-in provider class names, and any other value is used as a fully qualified
 * class name. The class is loaded, created through its no-argument constructor and cast to
 * OdpsProvider, and the same properties are then passed to its createOdps.
 */
package com.aliyun.odps.compiler.meta;

import java.util.Properties;

public class OdpsFactory {
  public static Odps create(Properties props) {
    // The property is required, and a missing key fails at once with IllegalArgumentException.
    String providerName = props.getProperty("odps_meta_provider");
    if (providerName == null) {
      throw new IllegalArgumentException("'odps_meta_provider' is not set in props");
    }

    String providerClassName = null;
    OdpsProvider provider = null;

    if (providerName.equals("odps-sdk")) {
      providerClassName = "com.aliyun.odps.compiler.meta.provider.sdk.SdkOdpsProvider";
    } else if (providerName.equals("odpsql-ddl")) {
      providerClassName = "com.aliyun.odps.compiler.meta.provider.ddl.DdlOdpsProvider";
    } else if (providerName.equals("meta-manager")) {
      providerClassName = "com.aliyun.odps.compiler.meta.provider.metamanager.MetaManagerOdpsProvider";
    } else if (providerName.equals("odpsql-fs")) {
      providerClassName = "com.aliyun.odps.compiler.meta.provider.fs.FileSystemOdpsProvider";
    } else {
      // A value that matches no alias is taken as the class name of a custom OdpsProvider.
      providerClassName = providerName;
    }

    try {
      Class providerClass = Class.forName(providerClassName);
      // Class.newInstance needs an accessible no-argument constructor. A class that does not
      // implement OdpsProvider fails here with ClassCastException, which neither catch block
      // handles.
      provider = (OdpsProvider) providerClass.newInstance();
      return provider.createOdps(props);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException("Unknown odps_provider " + providerName, e);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException("Failed to create odps with provider " + providerName, e);
    }
  }
}
