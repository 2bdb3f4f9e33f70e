/*
 * Each overload builds a ServicePoolImpl from its arguments and calls start() before returning it,
 * so every pool handed out is already started; the overloads differ only in the constructor
 * arguments they pass on.
 */
package com.aliyun.alsario.nuwa.client.meta.service;

import com.aliyun.alsario.nuwa.client.regional.RegionalConfiguration;

public class ServiceFactory {
  public static ServicePool getServicePool(String path) {
    ServicePool pool = new ServicePoolImpl(path);
    pool.start();
    return pool;
  }
  public static ServicePool getServicePool(String path, boolean lockClient) {
    ServicePool pool = new ServicePoolImpl(path, lockClient);
    pool.start();
    return pool;
  }
  
  public static ServicePool getServicePool(String path, int sessionTimeout, boolean lockClient) {
    ServicePool pool = new ServicePoolImpl(path, sessionTimeout, lockClient);
    pool.start();
    return pool;
  }

  public static ServicePool getServicePool(String path, RegionalConfiguration ctx) {
    ServicePool pool = new ServicePoolImpl(path, ctx);
    pool.start();
    return pool;
  }
}
