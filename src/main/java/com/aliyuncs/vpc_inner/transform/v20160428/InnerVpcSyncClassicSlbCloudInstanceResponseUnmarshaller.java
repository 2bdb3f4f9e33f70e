/*
 * Copies the single RequestId value from the unmarshaller context into the given
 * InnerVpcSyncClassicSlbCloudInstanceResponse and returns the object it was passed.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcSyncClassicSlbCloudInstanceResponse;

public class InnerVpcSyncClassicSlbCloudInstanceResponseUnmarshaller {

	public static InnerVpcSyncClassicSlbCloudInstanceResponse unmarshall(InnerVpcSyncClassicSlbCloudInstanceResponse innerVpcSyncClassicSlbCloudInstanceResponse, UnmarshallerContext _ctx) {
		
		// RequestId is the only field this response gets from the context.
		innerVpcSyncClassicSlbCloudInstanceResponse.setRequestId(_ctx.stringValue("InnerVpcSyncClassicSlbCloudInstanceResponse.RequestId"));
	 
	 	return innerVpcSyncClassicSlbCloudInstanceResponse;
	}
}
