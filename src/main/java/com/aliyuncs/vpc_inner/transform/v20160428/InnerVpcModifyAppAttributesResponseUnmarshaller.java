/*
 * Reads the request id for this response from the context under its dotted key and stores it on
 * the passed-in object, which is then returned unchanged otherwise.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyAppAttributesResponse;

public class InnerVpcModifyAppAttributesResponseUnmarshaller {

	public static InnerVpcModifyAppAttributesResponse unmarshall(InnerVpcModifyAppAttributesResponse innerVpcModifyAppAttributesResponse, UnmarshallerContext context) {
		innerVpcModifyAppAttributesResponse.setRequestId(context.stringValue("InnerVpcModifyAppAttributesResponse.RequestId"));

	 	return innerVpcModifyAppAttributesResponse;
	}
}
