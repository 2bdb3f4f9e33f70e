/*
 * Fills the InnerCreateCommonApiConfigResponse passed in from an UnmarshallerContext, reading each
 * field under a key rooted at the response name, and returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerCreateCommonApiConfigResponse;

public class InnerCreateCommonApiConfigResponseUnmarshaller {

	public static InnerCreateCommonApiConfigResponse unmarshall(InnerCreateCommonApiConfigResponse innerCreateCommonApiConfigResponse, UnmarshallerContext context) {
		
		innerCreateCommonApiConfigResponse.setRequestId(context.stringValue("InnerCreateCommonApiConfigResponse.RequestId"));
		innerCreateCommonApiConfigResponse.setCode(context.stringValue("InnerCreateCommonApiConfigResponse.Code"));
		innerCreateCommonApiConfigResponse.setMessage(context.stringValue("InnerCreateCommonApiConfigResponse.Message"));
		// The desc and rt keys are lower-case unlike the rest; lookups match the key string
		// exactly, so keep them as written.
		innerCreateCommonApiConfigResponse.setDesc(context.stringValue("InnerCreateCommonApiConfigResponse.desc"));
		innerCreateCommonApiConfigResponse.setRt(context.longValue("InnerCreateCommonApiConfigResponse.rt"));
	 
	 	return innerCreateCommonApiConfigResponse;
	}
}
