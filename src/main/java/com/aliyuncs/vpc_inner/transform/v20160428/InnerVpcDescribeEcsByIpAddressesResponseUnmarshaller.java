/*
 * Copies the request id, code, message, Eip and InstanceId string fields of an ECS-by-IP lookup
 * from the context into the given response.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeEcsByIpAddressesResponse;

public class InnerVpcDescribeEcsByIpAddressesResponseUnmarshaller {

	/**
	 * Makes one string read per key and returns the same instance it received, after all five
	 * setters have run.
	 */
	public static InnerVpcDescribeEcsByIpAddressesResponse unmarshall(InnerVpcDescribeEcsByIpAddressesResponse innerVpcDescribeEcsByIpAddressesResponse, UnmarshallerContext _ctx) {
		
		innerVpcDescribeEcsByIpAddressesResponse.setRequestId(_ctx.stringValue("InnerVpcDescribeEcsByIpAddressesResponse.RequestId"));
		innerVpcDescribeEcsByIpAddressesResponse.setCode(_ctx.stringValue("InnerVpcDescribeEcsByIpAddressesResponse.Code"));
		innerVpcDescribeEcsByIpAddressesResponse.setMessage(_ctx.stringValue("InnerVpcDescribeEcsByIpAddressesResponse.Message"));
		innerVpcDescribeEcsByIpAddressesResponse.setEip(_ctx.stringValue("InnerVpcDescribeEcsByIpAddressesResponse.Eip"));
		innerVpcDescribeEcsByIpAddressesResponse.setInstanceId(_ctx.stringValue("InnerVpcDescribeEcsByIpAddressesResponse.InstanceId"));
	 
	 	return innerVpcDescribeEcsByIpAddressesResponse;
	}
}
