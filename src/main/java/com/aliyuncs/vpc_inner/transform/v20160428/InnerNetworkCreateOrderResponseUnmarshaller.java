/*
 * Fills an order-creation response with the request id, code, message, description, a success flag
 * and the order id, then returns the object that was passed in.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerNetworkCreateOrderResponse;

public class InnerNetworkCreateOrderResponseUnmarshaller {

	public static InnerNetworkCreateOrderResponse unmarshall(InnerNetworkCreateOrderResponse innerNetworkCreateOrderResponse, UnmarshallerContext context) {
		innerNetworkCreateOrderResponse.setRequestId(context.stringValue("InnerNetworkCreateOrderResponse.RequestId"));
		innerNetworkCreateOrderResponse.setCode(context.stringValue("InnerNetworkCreateOrderResponse.Code"));
		innerNetworkCreateOrderResponse.setMessage(context.stringValue("InnerNetworkCreateOrderResponse.Message"));
		innerNetworkCreateOrderResponse.setDesc(context.stringValue("InnerNetworkCreateOrderResponse.desc"));
		// Success is the only field that is not a string and is read with the boolean accessor;
		// the order id after it is a string again.
		innerNetworkCreateOrderResponse.setSuccess(context.booleanValue("InnerNetworkCreateOrderResponse.Success"));
		innerNetworkCreateOrderResponse.setOrderId(context.stringValue("InnerNetworkCreateOrderResponse.OrderId"));
	 
	 	return innerNetworkCreateOrderResponse;
	}
}
