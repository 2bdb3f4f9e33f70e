/*
 * Takes the parsed context for this call, reads its request id under the dotted key, sets it on
 * the given response and returns the same response.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyBandwidthPackageZoneResponse;

public class InnerVpcModifyBandwidthPackageZoneResponseUnmarshaller {

	public static InnerVpcModifyBandwidthPackageZoneResponse unmarshall(InnerVpcModifyBandwidthPackageZoneResponse innerVpcModifyBandwidthPackageZoneResponse, UnmarshallerContext context) {
		innerVpcModifyBandwidthPackageZoneResponse.setRequestId(context.stringValue("InnerVpcModifyBandwidthPackageZoneResponse.RequestId"));

	 	return innerVpcModifyBandwidthPackageZoneResponse;
	}
}
