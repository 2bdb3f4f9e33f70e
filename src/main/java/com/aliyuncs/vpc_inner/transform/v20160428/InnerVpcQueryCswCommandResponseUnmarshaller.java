/*
 * Copies RequestId, Code, Message and Content as strings from an UnmarshallerContext, under the
 * "InnerVpcQueryCswCommandResponse." root, into the supplied response and returns the same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryCswCommandResponse;

public class InnerVpcQueryCswCommandResponseUnmarshaller {

	public static InnerVpcQueryCswCommandResponse unmarshall(InnerVpcQueryCswCommandResponse innerVpcQueryCswCommandResponse, UnmarshallerContext _ctx) {
		
		innerVpcQueryCswCommandResponse.setRequestId(_ctx.stringValue("InnerVpcQueryCswCommandResponse.RequestId"));
		innerVpcQueryCswCommandResponse.setCode(_ctx.stringValue("InnerVpcQueryCswCommandResponse.Code"));
		innerVpcQueryCswCommandResponse.setMessage(_ctx.stringValue("InnerVpcQueryCswCommandResponse.Message"));
		// Content is taken as a single string with no further parsing here.
		innerVpcQueryCswCommandResponse.setContent(_ctx.stringValue("InnerVpcQueryCswCommandResponse.Content"));
	 
	 	return innerVpcQueryCswCommandResponse;
	}
}
