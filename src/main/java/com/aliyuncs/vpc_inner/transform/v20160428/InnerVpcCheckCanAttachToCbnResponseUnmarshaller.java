/*
 * Copies a check-can-attach-to-CBN reply into the response passed in: the RequestId string and the
 * Allowed flag, read via booleanValue from keys under "InnerVpcCheckCanAttachToCbnResponse".
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCheckCanAttachToCbnResponse;

public class InnerVpcCheckCanAttachToCbnResponseUnmarshaller {

	public static InnerVpcCheckCanAttachToCbnResponse unmarshall(InnerVpcCheckCanAttachToCbnResponse innerVpcCheckCanAttachToCbnResponse, UnmarshallerContext context) {
		
		innerVpcCheckCanAttachToCbnResponse.setRequestId(context.stringValue("InnerVpcCheckCanAttachToCbnResponse.RequestId"));
		innerVpcCheckCanAttachToCbnResponse.setAllowed(context.booleanValue("InnerVpcCheckCanAttachToCbnResponse.Allowed"));
	 
	 	return innerVpcCheckCanAttachToCbnResponse;
	}
}
