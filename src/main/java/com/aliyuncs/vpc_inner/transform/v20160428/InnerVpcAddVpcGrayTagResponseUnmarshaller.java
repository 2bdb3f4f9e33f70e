/*
 * Reads RequestId from its flat path in the unmarshaller context into the given gray-tag response
 * and returns that same object, changed in place.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAddVpcGrayTagResponse;

public class InnerVpcAddVpcGrayTagResponseUnmarshaller {

	public static InnerVpcAddVpcGrayTagResponse unmarshall(InnerVpcAddVpcGrayTagResponse innerVpcAddVpcGrayTagResponse, UnmarshallerContext context) {
		
		innerVpcAddVpcGrayTagResponse.setRequestId(context.stringValue("InnerVpcAddVpcGrayTagResponse.RequestId"));

	 	return innerVpcAddVpcGrayTagResponse;
	}
}
