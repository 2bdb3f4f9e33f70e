/*
 * Sets only the request id of a cloud delete-type reply from its RequestId key, and returns the
 * same response object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudDelTypeResponse;

public class InnerVpcCloudDelTypeResponseUnmarshaller {

	public static InnerVpcCloudDelTypeResponse unmarshall(InnerVpcCloudDelTypeResponse innerVpcCloudDelTypeResponse, UnmarshallerContext context) {
		
		innerVpcCloudDelTypeResponse.setRequestId(context.stringValue("InnerVpcCloudDelTypeResponse.RequestId"));
	 
	 	return innerVpcCloudDelTypeResponse;
	}
}
