/*
 * Copies five top-level fields (requestId, data, code, success, message) from the
 * UnmarshallerContext into the given InnerDeleteNFVServiceResponse and returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDeleteNFVServiceResponse;

public class InnerDeleteNFVServiceResponseUnmarshaller {

	public static InnerDeleteNFVServiceResponse unmarshall(InnerDeleteNFVServiceResponse innerDeleteNFVServiceResponse, UnmarshallerContext context) {
		// Keys here use lowercase field names such as requestId, so they must match the flattened
		// keys exactly in that case. The success field is read as a boolean, and the rest are read
		// as strings.
		innerDeleteNFVServiceResponse.setRequestId(context.stringValue("InnerDeleteNFVServiceResponse.requestId"));
		innerDeleteNFVServiceResponse.setData(context.stringValue("InnerDeleteNFVServiceResponse.data"));
		innerDeleteNFVServiceResponse.setCode(context.stringValue("InnerDeleteNFVServiceResponse.code"));
		innerDeleteNFVServiceResponse.setSuccess(context.booleanValue("InnerDeleteNFVServiceResponse.success"));
		innerDeleteNFVServiceResponse.setMessage(context.stringValue("InnerDeleteNFVServiceResponse.message"));
	 
	 	return innerDeleteNFVServiceResponse;
	}
}
