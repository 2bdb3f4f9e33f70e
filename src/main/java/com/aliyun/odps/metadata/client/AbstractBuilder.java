/*
 * Holds the connection and retry settings shared by metadata client builders and exposes them
 * through a self-typed fluent API. A subclass passes its own type as TargetBuilder, so each setter
 * returns that subclass after an unchecked cast and calls can be chained. Values start from a
 * MetadataConfig.Config or from another builder, setters override them, and the subclass's build()
 * turns them into a client.
 */
package com.aliyun.odps.metadata.client;

import com.aliyun.odps.metadata.common.MetadataConfig;

public abstract  class AbstractBuilder<TargetBuilder> {

    private int timeout = -1;
    private int connectTimeout = -1;
    private int maxRetryTimes = -1;
    private int maxConnectRetryTimes = -1;
    private int retryInterval = -1;
    private String clusterName = null;
    private String clusterNuwa = null;
    private MetadataConfig.Config config;
    private AddressSelector addrSelector;
    public String tracingCarrier;
    private boolean enableTracing;

    /**
     * Seeds timeouts and retry counts from the config and turns tracing on; cluster name, cluster
     * attribute, tracing carrier and address selector stay unset until their setters run.
     */
    public AbstractBuilder(MetadataConfig.Config config){
        this.timeout = config.getTimeout();
        this.connectTimeout = config.getConnectTimeout();
        this.maxRetryTimes = config.getMaxRetryTimes();
        this.maxConnectRetryTimes = config.getMaxConnectRetryTimes();
        this.retryInterval = config.getRetryInterval();
        this.config = config;
        this.enableTracing = true;
    }

    /**
     * Copies the settings of a builder of any target type, so one builder can seed a different
     * client type; the address selector is not copied and has to be set again on the new builder
     * when needed.
     */
    public AbstractBuilder(AbstractBuilder<?> builder){
        this.timeout = builder.getTimeout();
        this.connectTimeout = builder.getConnectTimeout();
        this.maxRetryTimes = builder.getMaxRetryTimes();
        this.maxConnectRetryTimes = builder.getMaxConnectRetryTimes();
        this.retryInterval = builder.getRetryInterval();
        this.clusterName = builder.getClusterName();
        this.clusterNuwa = builder.getClusterNuwa();
        this.config = builder.getConfig();
        this.enableTracing = builder.enableTracing;
        this.tracingCarrier = builder.tracingCarrier;
    }

    public MetadataConfig.Config getConfig(){
        return this.config;
    }

    public AddressSelector getAddrSelector() {
        return addrSelector;
    }

    public void setAddrSelector(AddressSelector addrSelector) {
        this.addrSelector = addrSelector;
    }

    public TargetBuilder setTimeout(int timeout){
        this.timeout = timeout;
        // The cast is unchecked: it only holds when the subclass declared itself as TargetBuilder,
        // and otherwise the ClassCastException shows up where the caller uses the result.
        return (TargetBuilder)this;
    }

    public TargetBuilder setConnectTimeout(int timeout){
        this.connectTimeout = timeout;
        return (TargetBuilder)this;
    }

    public TargetBuilder setMaxRetryTimes(int maxRetryTimes){
        this.maxRetryTimes = maxRetryTimes;
        return (TargetBuilder)this;
    }

    public TargetBuilder setRetryInterval(int retryInterval){
        this.retryInterval = retryInterval;
        return (TargetBuilder)this;
    }

    public TargetBuilder setClusterName(String clusterName) {
        this.clusterName = clusterName;
        return (TargetBuilder)this;
    }

    public TargetBuilder setClusterNuwa(String clusterNuwa) {
        this.clusterNuwa = clusterNuwa;
        return (TargetBuilder)this;
    }

    public TargetBuilder setTracingCarrier(String tracingCarrier) {
        this.tracingCarrier = tracingCarrier;
        return (TargetBuilder)this;
    }

    public TargetBuilder setEnableTracing(boolean enableTracing){
        this.enableTracing = enableTracing;
        return (TargetBuilder)this;
    }


    public int getTimeout() {
        return timeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    public int getMaxConnectRetryTimes() {
        // No setter exists for this value; it comes only from the config or from a copied builder.
        return maxConnectRetryTimes;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public String getClusterName() {
        return clusterName;
    }

    public String getClusterNuwa() {
        return clusterNuwa;
    }

    public String getTracingCarrier() {
        return tracingCarrier;
    }

    public boolean isEnableTracing() {
        return enableTracing;
    }

    /**
     * Subclasses may narrow this return type to their own client class.
     */
    public abstract Object build();
}
