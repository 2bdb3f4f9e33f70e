/*
 * Copies the request id and HaVipId out of an UnmarshallerContext into the response object passed
 * in, using keys prefixed with the response name, and returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerCreateHaVipPrivilegedResponse;

public class InnerCreateHaVipPrivilegedResponseUnmarshaller {

	public static InnerCreateHaVipPrivilegedResponse unmarshall(InnerCreateHaVipPrivilegedResponse innerCreateHaVipPrivilegedResponse, UnmarshallerContext context) {
		
		innerCreateHaVipPrivilegedResponse.setRequestId(context.stringValue("InnerCreateHaVipPrivilegedResponse.RequestId"));
		innerCreateHaVipPrivilegedResponse.setHaVipId(context.stringValue("InnerCreateHaVipPrivilegedResponse.HaVipId"));
	 
	 	return innerCreateHaVipPrivilegedResponse;
	}
}
