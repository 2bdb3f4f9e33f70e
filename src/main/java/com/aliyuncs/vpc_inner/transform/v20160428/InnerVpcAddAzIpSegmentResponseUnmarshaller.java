/*
 * Copies three string fields, RequestId, Code and Message, from the context onto the given
 * InnerVpcAddAzIpSegmentResponse and returns that same object. It reads no list and no numeric
 * value.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAddAzIpSegmentResponse;

public class InnerVpcAddAzIpSegmentResponseUnmarshaller {

	public static InnerVpcAddAzIpSegmentResponse unmarshall(InnerVpcAddAzIpSegmentResponse innerVpcAddAzIpSegmentResponse, UnmarshallerContext context) {
		
		innerVpcAddAzIpSegmentResponse.setRequestId(context.stringValue("InnerVpcAddAzIpSegmentResponse.RequestId"));
		innerVpcAddAzIpSegmentResponse.setCode(context.stringValue("InnerVpcAddAzIpSegmentResponse.Code"));
		innerVpcAddAzIpSegmentResponse.setMessage(context.stringValue("InnerVpcAddAzIpSegmentResponse.Message"));
	 
		return innerVpcAddAzIpSegmentResponse;
	}
}
