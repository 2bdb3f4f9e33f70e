/*
 * Copies three string fields, the request identifier, Code and Message, from the reply into the
 * caller's AZ IP segment delete response and returns the same instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteAzIpSegmentResponse;

public class InnerVpcDeleteAzIpSegmentResponseUnmarshaller {

	public static InnerVpcDeleteAzIpSegmentResponse unmarshall(InnerVpcDeleteAzIpSegmentResponse deleteAzIpSegmentResponse, UnmarshallerContext context) {
		deleteAzIpSegmentResponse.setRequestId(context.stringValue("InnerVpcDeleteAzIpSegmentResponse.RequestId"));
		// Code and Message are both read as strings under the response-name prefix, so an error
		// code is stored as text, not as a number.
		deleteAzIpSegmentResponse.setCode(context.stringValue("InnerVpcDeleteAzIpSegmentResponse.Code"));
		deleteAzIpSegmentResponse.setMessage(context.stringValue("InnerVpcDeleteAzIpSegmentResponse.Message"));
		return deleteAzIpSegmentResponse;
	}
}
