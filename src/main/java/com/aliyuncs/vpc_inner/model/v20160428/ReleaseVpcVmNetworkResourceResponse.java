/*
 * Holds the answer to releasing a VPC VM's network resources: the request id and the id of the
 * release task it started.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.ReleaseVpcVmNetworkResourceResponseUnmarshaller;

public class ReleaseVpcVmNetworkResourceResponse extends AcsResponse {

	private String requestId;
	private String releaseTaskId;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getReleaseTaskId() {
		return releaseTaskId;
	}

	public void setReleaseTaskId(String releaseTaskId) {
		this.releaseTaskId = releaseTaskId;
	}

	@Override
	public ReleaseVpcVmNetworkResourceResponse getInstance(UnmarshallerContext context) {
		// Passes this object and the context to the matching unmarshaller and returns its result.
		return ReleaseVpcVmNetworkResourceResponseUnmarshaller.unmarshall(this, context);
	}

}
