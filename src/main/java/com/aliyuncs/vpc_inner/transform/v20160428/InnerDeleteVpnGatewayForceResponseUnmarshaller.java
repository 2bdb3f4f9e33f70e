/*
 * Copies the request id, data, code, success flag and message of a forced VPN gateway delete from
 * the UnmarshallerContext into the given response, then returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDeleteVpnGatewayForceResponse;

public class InnerDeleteVpnGatewayForceResponseUnmarshaller {

	public static InnerDeleteVpnGatewayForceResponse unmarshall(InnerDeleteVpnGatewayForceResponse innerDeleteVpnGatewayForceResponse, UnmarshallerContext context) {
		// Keys use lowercase names under the InnerDeleteVpnGatewayForceResponse root, so changing
		// the case on either side breaks the match.
		innerDeleteVpnGatewayForceResponse.setRequestId(context.stringValue("InnerDeleteVpnGatewayForceResponse.requestId"));
		innerDeleteVpnGatewayForceResponse.setData(context.stringValue("InnerDeleteVpnGatewayForceResponse.data"));
		innerDeleteVpnGatewayForceResponse.setCode(context.stringValue("InnerDeleteVpnGatewayForceResponse.code"));
		// The success field is the only one that is not a string, and it is read with
		// booleanValue.
		innerDeleteVpnGatewayForceResponse.setSuccess(context.booleanValue("InnerDeleteVpnGatewayForceResponse.success"));
		innerDeleteVpnGatewayForceResponse.setMessage(context.stringValue("InnerDeleteVpnGatewayForceResponse.message"));
	 
	 	return innerDeleteVpnGatewayForceResponse;
	}
}
