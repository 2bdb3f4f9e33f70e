/*
 * Fills a physical-connection occupancy order response from an UnmarshallerContext with six
 * fields, each read by a dotted key under the response's long root name. It reads the same field
 * set, with the same readers, as the common-buy order unmarshaller, and returns the object passed
 * in.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreatePhysicalConnectionOccupancyOrderResponse;

public class InnerVpcCreatePhysicalConnectionOccupancyOrderResponseUnmarshaller {

	public static InnerVpcCreatePhysicalConnectionOccupancyOrderResponse unmarshall(InnerVpcCreatePhysicalConnectionOccupancyOrderResponse innerVpcCreatePhysicalConnectionOccupancyOrderResponse, UnmarshallerContext _ctx) {
		
		innerVpcCreatePhysicalConnectionOccupancyOrderResponse.setRequestId(_ctx.stringValue("InnerVpcCreatePhysicalConnectionOccupancyOrderResponse.RequestId"));
		innerVpcCreatePhysicalConnectionOccupancyOrderResponse.setCode(_ctx.stringValue("InnerVpcCreatePhysicalConnectionOccupancyOrderResponse.Code"));
		innerVpcCreatePhysicalConnectionOccupancyOrderResponse.setMessage(_ctx.stringValue("InnerVpcCreatePhysicalConnectionOccupancyOrderResponse.Message"));
		// This key is spelled in lowercase as desc while the other keys are capitalized, and the
		// lookup uses the exact text. Success below is read as a boolean, and OrderId is read as a
		// string.
		innerVpcCreatePhysicalConnectionOccupancyOrderResponse.setDesc(_ctx.stringValue("InnerVpcCreatePhysicalConnectionOccupancyOrderResponse.desc"));
		innerVpcCreatePhysicalConnectionOccupancyOrderResponse.setSuccess(_ctx.booleanValue("InnerVpcCreatePhysicalConnectionOccupancyOrderResponse.Success"));
		innerVpcCreatePhysicalConnectionOccupancyOrderResponse.setOrderId(_ctx.stringValue("InnerVpcCreatePhysicalConnectionOccupancyOrderResponse.OrderId"));
	 
	 	return innerVpcCreatePhysicalConnectionOccupancyOrderResponse;
	}
}
