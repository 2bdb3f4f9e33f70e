/*
 * Copies only the request id from the context into the given NAT public IP unassociate response
 * and returns the same object, so its other fields keep whatever values they already held.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerUnAssociateNatPublicIpResponse;

public class InnerUnAssociateNatPublicIpResponseUnmarshaller {

	public static InnerUnAssociateNatPublicIpResponse unmarshall(InnerUnAssociateNatPublicIpResponse innerUnAssociateNatPublicIpResponse, UnmarshallerContext context) {
		innerUnAssociateNatPublicIpResponse.setRequestId(context.stringValue("InnerUnAssociateNatPublicIpResponse.RequestId"));
	 
	 	return innerUnAssociateNatPublicIpResponse;
	}
}
