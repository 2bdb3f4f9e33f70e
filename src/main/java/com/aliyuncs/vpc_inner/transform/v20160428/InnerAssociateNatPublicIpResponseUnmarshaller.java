/*
 * Reads only the request id of a NAT public IP association reply into the caller's response and
 * returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerAssociateNatPublicIpResponse;

public class InnerAssociateNatPublicIpResponseUnmarshaller {

	public static InnerAssociateNatPublicIpResponse unmarshall(InnerAssociateNatPublicIpResponse innerAssociateNatPublicIpResponse, UnmarshallerContext _ctx) {
		
		innerAssociateNatPublicIpResponse.setRequestId(_ctx.stringValue("InnerAssociateNatPublicIpResponse.RequestId"));
	 
	 	return innerAssociateNatPublicIpResponse;
	}
}
