/*
 * Copies the request id, data, code, success flag and message from the context into the given
 * InnerDeleteIPv6TranslatorForceResponse and returns that same instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDeleteIPv6TranslatorForceResponse;

public class InnerDeleteIPv6TranslatorForceResponseUnmarshaller {

	public static InnerDeleteIPv6TranslatorForceResponse unmarshall(InnerDeleteIPv6TranslatorForceResponse innerDeleteIPv6TranslatorForceResponse, UnmarshallerContext context) {
		// Every key in this method is lower-case after the prefix, including requestId, which
		// differs from the RequestId key used by the other unmarshallers here.
		innerDeleteIPv6TranslatorForceResponse.setRequestId(context.stringValue("InnerDeleteIPv6TranslatorForceResponse.requestId"));
		innerDeleteIPv6TranslatorForceResponse.setData(context.stringValue("InnerDeleteIPv6TranslatorForceResponse.data"));
		innerDeleteIPv6TranslatorForceResponse.setCode(context.stringValue("InnerDeleteIPv6TranslatorForceResponse.code"));
		// Only success is read with booleanValue; the remaining fields are strings.
		innerDeleteIPv6TranslatorForceResponse.setSuccess(context.booleanValue("InnerDeleteIPv6TranslatorForceResponse.success"));
		innerDeleteIPv6TranslatorForceResponse.setMessage(context.stringValue("InnerDeleteIPv6TranslatorForceResponse.message"));
	 
	 	return innerDeleteIPv6TranslatorForceResponse;
	}
}
