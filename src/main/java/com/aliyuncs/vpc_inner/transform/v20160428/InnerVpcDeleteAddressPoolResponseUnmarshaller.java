/*
 * Sets only the request identifier on the caller's address-pool delete response and returns that
 * same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteAddressPoolResponse;

public class InnerVpcDeleteAddressPoolResponseUnmarshaller {

	public static InnerVpcDeleteAddressPoolResponse unmarshall(InnerVpcDeleteAddressPoolResponse deleteAddressPoolResponse, UnmarshallerContext context) {
		// The key combines the response name with RequestId; the context reads it as a string.
		deleteAddressPoolResponse.setRequestId(context.stringValue("InnerVpcDeleteAddressPoolResponse.RequestId"));
 		return deleteAddressPoolResponse;
	}
}
