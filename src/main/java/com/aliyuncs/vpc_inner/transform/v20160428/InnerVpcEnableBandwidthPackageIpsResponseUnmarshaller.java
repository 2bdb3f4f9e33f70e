/*
 * Works like the disable mapper but for enabling bandwidth package IPs. The only field read is
 * RequestId, taken from the context under this response's own key prefix and set on the returned
 * object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcEnableBandwidthPackageIpsResponse;

public class InnerVpcEnableBandwidthPackageIpsResponseUnmarshaller {

	public static InnerVpcEnableBandwidthPackageIpsResponse unmarshall(InnerVpcEnableBandwidthPackageIpsResponse innerVpcEnableBandwidthPackageIpsResponse, UnmarshallerContext context) {
		innerVpcEnableBandwidthPackageIpsResponse.setRequestId(context.stringValue("InnerVpcEnableBandwidthPackageIpsResponse.RequestId"));
	 

	
		return innerVpcEnableBandwidthPackageIpsResponse;
	}
}
