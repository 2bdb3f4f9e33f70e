/*
 * Reads the RequestId string and the IsNeed boolean of a default-VPC check reply from
 * "InnerVpcCheckNeedDefaultVpcResponse" keys into the response passed in, which is then returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCheckNeedDefaultVpcResponse;

public class InnerVpcCheckNeedDefaultVpcResponseUnmarshaller {

	public static InnerVpcCheckNeedDefaultVpcResponse unmarshall(InnerVpcCheckNeedDefaultVpcResponse innerVpcCheckNeedDefaultVpcResponse, UnmarshallerContext context) {
		
		innerVpcCheckNeedDefaultVpcResponse.setRequestId(context.stringValue("InnerVpcCheckNeedDefaultVpcResponse.RequestId"));
		innerVpcCheckNeedDefaultVpcResponse.setIsNeed(context.booleanValue("InnerVpcCheckNeedDefaultVpcResponse.IsNeed"));
	 
	 	return innerVpcCheckNeedDefaultVpcResponse;
	}
}
