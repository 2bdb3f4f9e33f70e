// Stand-in for the service-discovery client's BeatInfo (com.taobao.vipserver.client.beat): the
// instance a beat keeps alive; BeatReactor sends it as JSON.
package com.taobao.vipserver.client.beat;

public class BeatInfo {

    private String dom;
    private String ip;
    private int port;
    private String cluster;
    private String ak;
    private String tenant;

    public String getDom() {
        return dom;
    }

    public void setDom(String dom) {
        this.dom = dom;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setCluster(String cluster) {
        this.cluster = cluster;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }
}
