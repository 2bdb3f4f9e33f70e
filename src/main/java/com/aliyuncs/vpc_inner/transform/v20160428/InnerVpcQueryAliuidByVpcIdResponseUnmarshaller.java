/*
 * Sets RequestId, CidrBlock and AliUid on the given InnerVpcQueryAliuidByVpcIdResponse, taking
 * each as a string under the "InnerVpcQueryAliuidByVpcIdResponse." root of an UnmarshallerContext,
 * then returns that object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryAliuidByVpcIdResponse;

public class InnerVpcQueryAliuidByVpcIdResponseUnmarshaller {

	public static InnerVpcQueryAliuidByVpcIdResponse unmarshall(InnerVpcQueryAliuidByVpcIdResponse innerVpcQueryAliuidByVpcIdResponse, UnmarshallerContext _ctx) {
		
		innerVpcQueryAliuidByVpcIdResponse.setRequestId(_ctx.stringValue("InnerVpcQueryAliuidByVpcIdResponse.RequestId"));
		innerVpcQueryAliuidByVpcIdResponse.setCidrBlock(_ctx.stringValue("InnerVpcQueryAliuidByVpcIdResponse.CidrBlock"));
		// AliUid is read as a string, not as a number.
		innerVpcQueryAliuidByVpcIdResponse.setAliUid(_ctx.stringValue("InnerVpcQueryAliuidByVpcIdResponse.AliUid"));
	 
	 	return innerVpcQueryAliuidByVpcIdResponse;
	}
}
