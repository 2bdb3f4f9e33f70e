package com.taobao.vipserver.client.core;

import java.util.List;

/**
 * Notifying when IP changing
 */
public interface IPListener {
    
    /**
     * call back after changing
     * 
     * @param ips ip in format "ip:port"
     */
    public void ipChanged(List<String> ips);
    
}
