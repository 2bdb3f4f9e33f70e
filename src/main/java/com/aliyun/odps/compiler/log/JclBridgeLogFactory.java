/*
 * A Commons Logging factory that returns a JclBridgeLog feeding the compiler Logger stored in its
 * "logger" attribute, and otherwise falls back to the default implementation. Lookups by class use
 * the class name as the category.
 */
package com.aliyun.odps.compiler.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogConfigurationException;
import org.apache.commons.logging.impl.LogFactoryImpl;

public class JclBridgeLogFactory extends LogFactoryImpl {
  @Override
  public Log getInstance(Class aClass) throws LogConfigurationException {
    return getInstance(aClass.getName());
  }

  @Override
  public Log getInstance(String s) throws LogConfigurationException {
    final Object logger = getAttribute("logger");
    if (logger != null && logger instanceof Logger) {
      return new JclBridgeLog(s, (Logger) logger);
    }

    return super.getInstance(s);
  }
}
