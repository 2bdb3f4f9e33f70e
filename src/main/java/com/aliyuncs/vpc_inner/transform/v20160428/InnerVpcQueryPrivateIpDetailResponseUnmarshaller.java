/*
 * Fills a private-IP detail response from an UnmarshallerContext and returns the object passed in.
 * Each of the seven fields is one flat string lookup under the
 * "InnerVpcQueryPrivateIpDetailResponse." prefix. There are no lists or nested objects.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryPrivateIpDetailResponse;

public class InnerVpcQueryPrivateIpDetailResponseUnmarshaller {

	public static InnerVpcQueryPrivateIpDetailResponse unmarshall(InnerVpcQueryPrivateIpDetailResponse innerVpcQueryPrivateIpDetailResponse, UnmarshallerContext context) {
		innerVpcQueryPrivateIpDetailResponse.setRequestId(context.stringValue("InnerVpcQueryPrivateIpDetailResponse.RequestId"));
		innerVpcQueryPrivateIpDetailResponse.setCode(context.stringValue("InnerVpcQueryPrivateIpDetailResponse.Code"));
		innerVpcQueryPrivateIpDetailResponse.setMessage(context.stringValue("InnerVpcQueryPrivateIpDetailResponse.Message"));
		// Ip, InstanceType and InstanceId are read with stringValue like the other fields, so no
		// numeric conversion happens in this method.
		innerVpcQueryPrivateIpDetailResponse.setIp(context.stringValue("InnerVpcQueryPrivateIpDetailResponse.Ip"));
		innerVpcQueryPrivateIpDetailResponse.setInstanceType(context.stringValue("InnerVpcQueryPrivateIpDetailResponse.InstanceType"));
		innerVpcQueryPrivateIpDetailResponse.setInstanceId(context.stringValue("InnerVpcQueryPrivateIpDetailResponse.InstanceId"));
		innerVpcQueryPrivateIpDetailResponse.setStatus(context.stringValue("InnerVpcQueryPrivateIpDetailResponse.Status"));
	
	 // Returns the argument itself rather than a new object.
	 return innerVpcQueryPrivateIpDetailResponse;
	}
}
