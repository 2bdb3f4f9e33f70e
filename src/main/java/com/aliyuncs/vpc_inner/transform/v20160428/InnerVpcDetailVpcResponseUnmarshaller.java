/*
 * Copies VPC detail fields out of an UnmarshallerContext into the given InnerVpcDetailVpcResponse
 * and returns it. TunnelId is read as an integer, ClassicLinkEnabled as a boolean and the other
 * fields as strings, followed by a plain string list.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDetailVpcResponse;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDetailVpcResponseUnmarshaller {

	public static InnerVpcDetailVpcResponse unmarshall(InnerVpcDetailVpcResponse innerVpcDetailVpcResponse, UnmarshallerContext context) {
		innerVpcDetailVpcResponse.setRequestId(context.stringValue("InnerVpcDetailVpcResponse.RequestId"));
		innerVpcDetailVpcResponse.setVpcId(context.stringValue("InnerVpcDetailVpcResponse.VpcId"));
		innerVpcDetailVpcResponse.setTunnelId(context.integerValue("InnerVpcDetailVpcResponse.TunnelId"));
		innerVpcDetailVpcResponse.setCidrBlock(context.stringValue("InnerVpcDetailVpcResponse.CidrBlock"));
		innerVpcDetailVpcResponse.setStatus(context.stringValue("InnerVpcDetailVpcResponse.Status"));

		innerVpcDetailVpcResponse.setClassicLinkEnabled(context.booleanValue("InnerVpcDetailVpcResponse.ClassicLinkEnabled"));
		innerVpcDetailVpcResponse.setClassicLinkCidr(context.stringValue("InnerVpcDetailVpcResponse.ClassicLinkCidr"));
		List<String> userCidrs = new ArrayList<String>();
		// UserCidrs is a list of bare strings, so each element key is just UserCidrs[i] with no
		// field suffix. A Length of 3 reads indices 0, 1 and 2 in order, and a Length of 0 leaves
		// an empty list.
		for (int i = 0; i < context.lengthValue("InnerVpcDetailVpcResponse.UserCidrs.Length"); i++) {
			userCidrs.add(context.stringValue("InnerVpcDetailVpcResponse.UserCidrs["+ i +"]"));
		}
		innerVpcDetailVpcResponse.setUserCidrs(userCidrs);
	 

	
		return innerVpcDetailVpcResponse;
	}
}
