/*
 * Sets only the request id on the supplied response from the unmarshaller context and returns the
 * object it was given, so callers keep their own reference.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyAddressPoolAttributesResponse;

public class InnerVpcModifyAddressPoolAttributesResponseUnmarshaller {

	public static InnerVpcModifyAddressPoolAttributesResponse unmarshall(InnerVpcModifyAddressPoolAttributesResponse innerVpcModifyAddressPoolAttributesResponse, UnmarshallerContext context) {
		// Any other field of this response model is left as the caller set it.
		innerVpcModifyAddressPoolAttributesResponse.setRequestId(context.stringValue("InnerVpcModifyAddressPoolAttributesResponse.RequestId"));

	 	return innerVpcModifyAddressPoolAttributesResponse;
	}
}
