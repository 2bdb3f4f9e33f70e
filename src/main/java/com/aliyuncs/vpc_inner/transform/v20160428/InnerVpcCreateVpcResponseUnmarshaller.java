/*
 * Copies four strings, RequestId, VpcId, VRouterId and RouteTableId, from keys rooted at
 * InnerVpcCreateVpcResponse into the caller's response object and returns that same object. Each
 * value is read independently of the others, so reordering these reads changes nothing.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateVpcResponse;

public class InnerVpcCreateVpcResponseUnmarshaller {

	public static InnerVpcCreateVpcResponse unmarshall(InnerVpcCreateVpcResponse innerVpcCreateVpcResponse, UnmarshallerContext context) {
		innerVpcCreateVpcResponse.setRequestId(context.stringValue("InnerVpcCreateVpcResponse.RequestId"));
		innerVpcCreateVpcResponse.setVpcId(context.stringValue("InnerVpcCreateVpcResponse.VpcId"));
		innerVpcCreateVpcResponse.setVRouterId(context.stringValue("InnerVpcCreateVpcResponse.VRouterId"));
		innerVpcCreateVpcResponse.setRouteTableId(context.stringValue("InnerVpcCreateVpcResponse.RouteTableId"));
	 	return innerVpcCreateVpcResponse;
	}
}
