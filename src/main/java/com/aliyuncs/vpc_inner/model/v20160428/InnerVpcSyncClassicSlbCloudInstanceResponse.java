/*
 * Holds only the request id returned by the sync-classic-SLB-cloud-instance call.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcSyncClassicSlbCloudInstanceResponseUnmarshaller;

public class InnerVpcSyncClassicSlbCloudInstanceResponse extends AcsResponse {

	private String requestId;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	@Override
	public InnerVpcSyncClassicSlbCloudInstanceResponse getInstance(UnmarshallerContext context) {
		// Passes this object and the context to the matching unmarshaller and returns its result.
		return InnerVpcSyncClassicSlbCloudInstanceResponseUnmarshaller.unmarshall(this, context);
	}

}
