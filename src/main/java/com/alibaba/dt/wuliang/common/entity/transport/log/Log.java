/*
 * Sink that accepts free-text messages one at a time through addMessage.
 */
package com.alibaba.dt.wuliang.common.entity.transport.log;

public interface Log {

    public void addMessage(String message);

}
