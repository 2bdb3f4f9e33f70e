/*
 * Fills the supplied ReleaseVpcVmNetworkResourceResponse with the request id and release task id,
 * both read as strings from the unmarshaller context, and returns the same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.ReleaseVpcVmNetworkResourceResponse;

public class ReleaseVpcVmNetworkResourceResponseUnmarshaller {

	public static ReleaseVpcVmNetworkResourceResponse unmarshall(ReleaseVpcVmNetworkResourceResponse releaseVpcVmNetworkResourceResponse, UnmarshallerContext _ctx) {
		
		releaseVpcVmNetworkResourceResponse.setRequestId(_ctx.stringValue("ReleaseVpcVmNetworkResourceResponse.RequestId"));
		// ReleaseTaskId is stored as text under the response-name prefix.
		releaseVpcVmNetworkResourceResponse.setReleaseTaskId(_ctx.stringValue("ReleaseVpcVmNetworkResourceResponse.ReleaseTaskId"));
	 
	 	return releaseVpcVmNetworkResourceResponse;
	}
}
