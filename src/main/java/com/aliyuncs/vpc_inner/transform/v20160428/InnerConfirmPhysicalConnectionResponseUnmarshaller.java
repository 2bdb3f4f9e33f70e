/*
 * Reads only the request id of a physical connection confirmation reply into the caller's response
 * and returns that same object, mapping no other fields.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerConfirmPhysicalConnectionResponse;

public class InnerConfirmPhysicalConnectionResponseUnmarshaller {

	public static InnerConfirmPhysicalConnectionResponse unmarshall(InnerConfirmPhysicalConnectionResponse innerConfirmPhysicalConnectionResponse, UnmarshallerContext _ctx) {
		
		innerConfirmPhysicalConnectionResponse.setRequestId(_ctx.stringValue("InnerConfirmPhysicalConnectionResponse.RequestId"));
	 
	 	return innerConfirmPhysicalConnectionResponse;
	}
}
