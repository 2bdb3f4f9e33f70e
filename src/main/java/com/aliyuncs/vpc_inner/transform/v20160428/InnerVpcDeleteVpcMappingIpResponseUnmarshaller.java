/*
 * Sets the request id of a delete-vpc-mapping-ip response from the UnmarshallerContext, using the
 * key that begins with the response name, and returns the same instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteVpcMappingIpResponse;

public class InnerVpcDeleteVpcMappingIpResponseUnmarshaller {

	public static InnerVpcDeleteVpcMappingIpResponse unmarshall(InnerVpcDeleteVpcMappingIpResponse innerVpcDeleteVpcMappingIpResponse, UnmarshallerContext context) {
		
		innerVpcDeleteVpcMappingIpResponse.setRequestId(context.stringValue("InnerVpcDeleteVpcMappingIpResponse.RequestId"));
	 
	 	return innerVpcDeleteVpcMappingIpResponse;
	}
}
