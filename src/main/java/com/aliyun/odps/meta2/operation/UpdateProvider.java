/*
 * Provider that hands out Updater operations by string key.
 */
package com.aliyun.odps.meta2.operation;

public interface UpdateProvider extends OperationProvider<Updater> {

}
