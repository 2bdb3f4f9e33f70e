/*
 * Reads the request id, code, message, desc and rt values from the context into the given
 * InnerDeleteCommonApiConfigResponse and returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDeleteCommonApiConfigResponse;

public class InnerDeleteCommonApiConfigResponseUnmarshaller {

	public static InnerDeleteCommonApiConfigResponse unmarshall(InnerDeleteCommonApiConfigResponse innerDeleteCommonApiConfigResponse, UnmarshallerContext context) {
		innerDeleteCommonApiConfigResponse.setRequestId(context.stringValue("InnerDeleteCommonApiConfigResponse.RequestId"));
		innerDeleteCommonApiConfigResponse.setCode(context.stringValue("InnerDeleteCommonApiConfigResponse.Code"));
		innerDeleteCommonApiConfigResponse.setMessage(context.stringValue("InnerDeleteCommonApiConfigResponse.Message"));
		// The keys for desc and rt are lower-case after the prefix, unlike RequestId, Code and
		// Message. The lookup uses the exact strings written here, so their spelling must stay as
		// it is. Rt is read with longValue, and every other field here with stringValue.
		innerDeleteCommonApiConfigResponse.setDesc(context.stringValue("InnerDeleteCommonApiConfigResponse.desc"));
		innerDeleteCommonApiConfigResponse.setRt(context.longValue("InnerDeleteCommonApiConfigResponse.rt"));
	 
	 	return innerDeleteCommonApiConfigResponse;
	}
}
