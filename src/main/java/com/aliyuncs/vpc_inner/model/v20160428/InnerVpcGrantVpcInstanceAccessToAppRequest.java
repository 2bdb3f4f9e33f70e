/*
 * Builds an RPC request for the InnerVpcGrantVpcInstanceAccessToApp action. Each setter keeps its
 * value in a field and, when the value is not null, also puts it as a query parameter. The getters
 * only read the fields back, and getResponseClass ties the request to its response type.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.RpcAcsRequest;

public class InnerVpcGrantVpcInstanceAccessToAppRequest extends RpcAcsRequest<InnerVpcGrantVpcInstanceAccessToAppResponse> {

	private String vpcId;
	private String instanceIp;
	private Integer instancePort;

	public InnerVpcGrantVpcInstanceAccessToAppRequest() {
		// Fixes the product, API version, action name and the two trailing strings for every
		// instance of this request.
		super("Vpc-inner", "2016-04-28", "InnerVpcGrantVpcInstanceAccessToApp", "vpc", "innerAPI");
	}

	public String getVpcId() {
		return vpcId;
	}

	public void setVpcId(String vpcId) {
		this.vpcId = vpcId;
		// A null argument still clears the field, but no query parameter is put for it.
		if(vpcId != null){
			putQueryParameter("VpcId", vpcId);
		}
	}

	public String getInstanceIp() {
		return instanceIp;
	}

	public void setInstanceIp(String instanceIp) {
		this.instanceIp = instanceIp;
		if(instanceIp != null){
			putQueryParameter("InstanceIp", instanceIp);
		}
	}

	public Integer getInstancePort() {
		return instancePort;
	}

	public void setInstancePort(Integer instancePort) {
		this.instancePort = instancePort;
		if(instancePort != null){
			// The Integer goes in as an object; it is not turned into text here.
			putQueryParameter("InstancePort", instancePort);
		}
	}

	@Override
	public Class<InnerVpcGrantVpcInstanceAccessToAppResponse> getResponseClass() {
		return InnerVpcGrantVpcInstanceAccessToAppResponse.class;
	}

}
