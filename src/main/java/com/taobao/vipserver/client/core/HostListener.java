package com.taobao.vipserver.client.core;

import java.util.List;

/**
 * 用于主机列表变更事件监听的接口
 */
public interface HostListener {
    
    /**
     * 当主机列表变更时此方法被回调，可在此方法中做一些本地的业务处理
     * 
     * @param hosts 变更后的主机列表
     */
    public void ipChanged(List<Host> hosts);
    
}
