/*
 * Copies five flat string values from the unmarshaller context into the given response and returns
 * it.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryLabelConfigResponse;

public class InnerVpcQueryLabelConfigResponseUnmarshaller {

	public static InnerVpcQueryLabelConfigResponse unmarshall(InnerVpcQueryLabelConfigResponse innerVpcQueryLabelConfigResponse, UnmarshallerContext _ctx) {
		
		innerVpcQueryLabelConfigResponse.setRequestId(_ctx.stringValue("InnerVpcQueryLabelConfigResponse.RequestId"));
		innerVpcQueryLabelConfigResponse.setCode(_ctx.stringValue("InnerVpcQueryLabelConfigResponse.Code"));
		innerVpcQueryLabelConfigResponse.setMessage(_ctx.stringValue("InnerVpcQueryLabelConfigResponse.Message"));
		innerVpcQueryLabelConfigResponse.setListResult(_ctx.stringValue("InnerVpcQueryLabelConfigResponse.ListResult"));
		// Success is read with stringValue, not booleanValue, so the response holds it as text.
		innerVpcQueryLabelConfigResponse.setSuccess(_ctx.stringValue("InnerVpcQueryLabelConfigResponse.Success"));
	 
		return innerVpcQueryLabelConfigResponse;
	}
}
