/*
 * Maps the response for disabling bandwidth package IPs, which carries only a RequestId. That
 * value is read from the context, set on the response passed in, and that response is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDisableBandwidthPackageIpsResponse;

public class InnerVpcDisableBandwidthPackageIpsResponseUnmarshaller {

	public static InnerVpcDisableBandwidthPackageIpsResponse unmarshall(InnerVpcDisableBandwidthPackageIpsResponse innerVpcDisableBandwidthPackageIpsResponse, UnmarshallerContext context) {
		innerVpcDisableBandwidthPackageIpsResponse.setRequestId(context.stringValue("InnerVpcDisableBandwidthPackageIpsResponse.RequestId"));
	 

	
		return innerVpcDisableBandwidthPackageIpsResponse;
	}
}
