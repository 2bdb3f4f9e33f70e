/*
 * Unit of work that a pool thread or the network thread runs once.
 */
package com.alibaba.erpc;

/**
 * ERPC工作任务
 *
 */
public interface EasyWorkItem {

    void run();
}
