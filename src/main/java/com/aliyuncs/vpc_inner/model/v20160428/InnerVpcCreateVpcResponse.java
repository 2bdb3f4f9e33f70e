/*
 * Holds the result of a VPC creation call: the request identifier plus identifiers for the new
 * VPC, its virtual router and its route table, all strings that stay null until set.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCreateVpcResponseUnmarshaller;

public class InnerVpcCreateVpcResponse extends AcsResponse {

	private String requestId;
	private String vpcId;
	private String vRouterId;
	private String routeTableId;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getVpcId() {
		return vpcId;
	}

	public void setVpcId(String vpcId) {
		this.vpcId = vpcId;
	}

	public String getVRouterId() {
		return vRouterId;
	}

	/**
	 * The accessors write the field vRouterId as VRouterId, so callers use getVRouterId and
	 * setVRouterId.
	 */
	public void setVRouterId(String vRouterId) {
		this.vRouterId = vRouterId;
	}

	public String getRouteTableId() {
		return routeTableId;
	}

	public void setRouteTableId(String routeTableId) {
		this.routeTableId = routeTableId;
	}

	@Override
	public InnerVpcCreateVpcResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCreateVpcResponseUnmarshaller.unmarshall(this, context);
	}

}
