/*
 * Holds the result of the SSL-VPN server listing call as one flat record of seventeen fields, with
 * no nested types or lists. Each field is set and read back as is. getInstance gives this object
 * and an UnmarshallerContext to InnerListSslVpnServersResponseUnmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerListSslVpnServersResponseUnmarshaller;

public class InnerListSslVpnServersResponse extends AcsResponse {

	private String requestId;
	/**
	 * The region is stored under the name regionNo here, so code written against the regionId
	 * accessors of the other responses will not find it.
	 */
	private String regionNo;
	private String sslVpnServerId;
	private String vpnGatewayId;
	private String name;
	private String description;
	private String clientIpPool;
	private String subnet;
	private String proto;
	/**
	 * port, connections and maxConnections are boxed Integers, so each may be null. No range is
	 * enforced on any of them.
	 */
	private Integer port;
	private String cipher;
	private String status;
	/**
	 * A boxed Boolean read through getCompress rather than an is-prefixed getter. Testing it
	 * directly in an if statement throws NullPointerException when it is null.
	 */
	private Boolean compress;
	private Long createTime;
	/**
	 * No rule here keeps connections at or below maxConnections; both are stored exactly as set.
	 */
	private Integer connections;
	private Integer maxConnections;
	private Integer internetIp;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getRegionNo() {
		return regionNo;
	}

	public void setRegionNo(String regionNo) {
		this.regionNo = regionNo;
	}

	public String getSslVpnServerId() {
		return sslVpnServerId;
	}

	public void setSslVpnServerId(String sslVpnServerId) {
		this.sslVpnServerId = sslVpnServerId;
	}

	public String getVpnGatewayId() {
		return vpnGatewayId;
	}

	public void setVpnGatewayId(String vpnGatewayId) {
		this.vpnGatewayId = vpnGatewayId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getClientIpPool() {
		return clientIpPool;
	}

	public void setClientIpPool(String clientIpPool) {
		this.clientIpPool = clientIpPool;
	}

	public String getSubnet() {
		return subnet;
	}

	public void setSubnet(String subnet) {
		this.subnet = subnet;
	}

	public String getProto() {
		return proto;
	}

	public void setProto(String proto) {
		this.proto = proto;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public String getCipher() {
		return cipher;
	}

	public void setCipher(String cipher) {
		this.cipher = cipher;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Boolean getCompress() {
		return compress;
	}

	public void setCompress(Boolean compress) {
		this.compress = compress;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Integer getConnections() {
		return connections;
	}

	public void setConnections(Integer connections) {
		this.connections = connections;
	}

	public Integer getMaxConnections() {
		return maxConnections;
	}

	public void setMaxConnections(Integer maxConnections) {
		this.maxConnections = maxConnections;
	}

	public Integer getInternetIp() {
		return internetIp;
	}

	public void setInternetIp(Integer internetIp) {
		this.internetIp = internetIp;
	}

	/**
	 * Passes this instance and the context to the unmarshaller and returns its result, typed as
	 * this class.
	 */
	@Override
	public InnerListSslVpnServersResponse getInstance(UnmarshallerContext context) {
		return InnerListSslVpnServersResponseUnmarshaller.unmarshall(this, context);
	}

}
