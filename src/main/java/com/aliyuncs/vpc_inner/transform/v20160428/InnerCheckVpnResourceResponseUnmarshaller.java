/*
 * Copies a boolean success flag and the pk and bid strings from lower-case keys into the caller's
 * response, which is then returned; no request id is read here.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerCheckVpnResourceResponse;

public class InnerCheckVpnResourceResponseUnmarshaller {

	public static InnerCheckVpnResourceResponse unmarshall(InnerCheckVpnResourceResponse innerCheckVpnResourceResponse, UnmarshallerContext _ctx) {
		
		innerCheckVpnResourceResponse.setSuccess(_ctx.booleanValue("InnerCheckVpnResourceResponse.success"));
		innerCheckVpnResourceResponse.setPk(_ctx.stringValue("InnerCheckVpnResourceResponse.pk"));
		innerCheckVpnResourceResponse.setBid(_ctx.stringValue("InnerCheckVpnResourceResponse.bid"));
	 
	 	return innerCheckVpnResourceResponse;
	}
}
