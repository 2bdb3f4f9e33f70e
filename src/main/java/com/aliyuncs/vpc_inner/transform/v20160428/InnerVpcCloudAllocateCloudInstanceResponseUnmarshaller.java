/*
 * Fills an allocate-cloud-instance reply with its RequestId and the allocated CloudInstanceIP,
 * both read as strings from keys under "InnerVpcCloudAllocateCloudInstanceResponse", and returns
 * the response it was handed.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudAllocateCloudInstanceResponse;

public class InnerVpcCloudAllocateCloudInstanceResponseUnmarshaller {

	public static InnerVpcCloudAllocateCloudInstanceResponse unmarshall(InnerVpcCloudAllocateCloudInstanceResponse innerVpcCloudAllocateCloudInstanceResponse, UnmarshallerContext context) {
		
		innerVpcCloudAllocateCloudInstanceResponse.setRequestId(context.stringValue("InnerVpcCloudAllocateCloudInstanceResponse.RequestId"));
		innerVpcCloudAllocateCloudInstanceResponse.setCloudInstanceIP(context.stringValue("InnerVpcCloudAllocateCloudInstanceResponse.CloudInstanceIP"));
	 
	 	return innerVpcCloudAllocateCloudInstanceResponse;
	}
}
