/*
 * Fills a config-modify response from the parsed context with the request id, code, message, a
 * description and an "rt" value read as a long, then returns the same object it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerModifyCommonApiConfigResponse;

public class InnerModifyCommonApiConfigResponseUnmarshaller {

	public static InnerModifyCommonApiConfigResponse unmarshall(InnerModifyCommonApiConfigResponse innerModifyCommonApiConfigResponse, UnmarshallerContext context) {
		innerModifyCommonApiConfigResponse.setRequestId(context.stringValue("InnerModifyCommonApiConfigResponse.RequestId"));
		innerModifyCommonApiConfigResponse.setCode(context.stringValue("InnerModifyCommonApiConfigResponse.Code"));
		innerModifyCommonApiConfigResponse.setMessage(context.stringValue("InnerModifyCommonApiConfigResponse.Message"));
		// The "desc" and "rt" lookup names are lowercase, unlike the other fields, and must be
		// kept exactly as written to address the same keys.
		innerModifyCommonApiConfigResponse.setDesc(context.stringValue("InnerModifyCommonApiConfigResponse.desc"));
		innerModifyCommonApiConfigResponse.setRt(context.longValue("InnerModifyCommonApiConfigResponse.rt"));
	 
	 	return innerModifyCommonApiConfigResponse;
	}
}
