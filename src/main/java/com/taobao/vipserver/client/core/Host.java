package com.taobao.vipserver.client.core;

/**
 * One instance of a domain: address, weight, whether the server counts it as alive, and the unit
 * it belongs to.
 */
public class Host {

    /**
     * Gson fills these fields by name from the server's hosts array, so renaming one breaks
     * parsing. Gson builds a Host with the no-arg constructor, so a missing weight or valid keeps
     * 1.0 and true.
     */
    private String ip;

    private int port;

    /**
     * Relative weight; 0 or less means the host takes no traffic.
     */
    private double weight = 1.0D;

    /**
     * False for a host the server marks as not alive; getDom without allIPs leaves such hosts out.
     */
    private boolean valid = true;

    private String unit;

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

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getDoubleWeight() {
        return weight;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * "ip:port".
     */
    public String toInetAddr() {
        return ip + ":" + port;
    }

    @Override
    public String toString() {
        return "Host{" + toInetAddr() + ", weight=" + weight + ", valid=" + valid
                + (unit == null || unit.isEmpty() ? "" : ", unit=" + unit) + "}";
    }
}
