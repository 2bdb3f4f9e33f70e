/*
 * Fills an address-pool creation response with its request id and pool id, each read as a string
 * by a dotted key under the response's root name, and returns the object it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateAddressPoolResponse;

public class InnerVpcCreateAddressPoolResponseUnmarshaller {

	public static InnerVpcCreateAddressPoolResponse unmarshall(InnerVpcCreateAddressPoolResponse innerVpcCreateAddressPoolResponse, UnmarshallerContext _ctx) {
		
		innerVpcCreateAddressPoolResponse.setRequestId(_ctx.stringValue("InnerVpcCreateAddressPoolResponse.RequestId"));
		innerVpcCreateAddressPoolResponse.setAddressPoolId(_ctx.stringValue("InnerVpcCreateAddressPoolResponse.AddressPoolId"));
	 
	 	return innerVpcCreateAddressPoolResponse;
	}
}
