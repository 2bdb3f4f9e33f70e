/*
 * Returns the given physical-connection order response untouched: the context is never read, so
 * this method sets not even a request id.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerOrderAndApprovePhysicalConnectionResponse;

public class InnerOrderAndApprovePhysicalConnectionResponseUnmarshaller {

	public static InnerOrderAndApprovePhysicalConnectionResponse unmarshall(InnerOrderAndApprovePhysicalConnectionResponse innerOrderAndApprovePhysicalConnectionResponse, UnmarshallerContext context) {
	 
	 	return innerOrderAndApprovePhysicalConnectionResponse;
	}
}
