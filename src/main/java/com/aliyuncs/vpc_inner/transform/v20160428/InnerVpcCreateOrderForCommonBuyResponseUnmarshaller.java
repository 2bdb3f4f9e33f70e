/*
 * Fills a common-buy order creation response from an UnmarshallerContext with six fields read by
 * dotted keys under the response's root name, then returns the same object it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateOrderForCommonBuyResponse;

public class InnerVpcCreateOrderForCommonBuyResponseUnmarshaller {

	public static InnerVpcCreateOrderForCommonBuyResponse unmarshall(InnerVpcCreateOrderForCommonBuyResponse innerVpcCreateOrderForCommonBuyResponse, UnmarshallerContext _ctx) {
		
		innerVpcCreateOrderForCommonBuyResponse.setRequestId(_ctx.stringValue("InnerVpcCreateOrderForCommonBuyResponse.RequestId"));
		innerVpcCreateOrderForCommonBuyResponse.setCode(_ctx.stringValue("InnerVpcCreateOrderForCommonBuyResponse.Code"));
		innerVpcCreateOrderForCommonBuyResponse.setMessage(_ctx.stringValue("InnerVpcCreateOrderForCommonBuyResponse.Message"));
		// The key ends in lowercase desc unlike its neighbours, and it must match the reply
		// exactly. Success on the next line is the only field read as a boolean.
		innerVpcCreateOrderForCommonBuyResponse.setDesc(_ctx.stringValue("InnerVpcCreateOrderForCommonBuyResponse.desc"));
		innerVpcCreateOrderForCommonBuyResponse.setSuccess(_ctx.booleanValue("InnerVpcCreateOrderForCommonBuyResponse.Success"));
		innerVpcCreateOrderForCommonBuyResponse.setOrderId(_ctx.stringValue("InnerVpcCreateOrderForCommonBuyResponse.OrderId"));
	 
	 	return innerVpcCreateOrderForCommonBuyResponse;
	}
}
