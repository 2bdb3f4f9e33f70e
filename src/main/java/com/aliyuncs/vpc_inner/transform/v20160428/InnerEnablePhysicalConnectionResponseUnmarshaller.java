/*
 * Copies the single RequestId value from the UnmarshallerContext into the supplied
 * InnerEnablePhysicalConnectionResponse and returns that same object; there are no lists or nested
 * types to read.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerEnablePhysicalConnectionResponse;

public class InnerEnablePhysicalConnectionResponseUnmarshaller {

	public static InnerEnablePhysicalConnectionResponse unmarshall(InnerEnablePhysicalConnectionResponse innerEnablePhysicalConnectionResponse, UnmarshallerContext context) {
		
		innerEnablePhysicalConnectionResponse.setRequestId(context.stringValue("InnerEnablePhysicalConnectionResponse.RequestId"));
	 
	 	return innerEnablePhysicalConnectionResponse;
	}
}
