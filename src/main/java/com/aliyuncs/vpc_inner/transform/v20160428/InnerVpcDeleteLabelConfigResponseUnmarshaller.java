/*
 * Fills four string fields of the caller's label-config delete response, the request identifier,
 * Code, Message and Success, and returns the same instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDeleteLabelConfigResponse;

public class InnerVpcDeleteLabelConfigResponseUnmarshaller {

	public static InnerVpcDeleteLabelConfigResponse unmarshall(InnerVpcDeleteLabelConfigResponse deleteLabelConfigResponse, UnmarshallerContext context) {
		deleteLabelConfigResponse.setRequestId(context.stringValue("InnerVpcDeleteLabelConfigResponse.RequestId"));
		// Code, Message and Success all go through stringValue, so Success stays text rather than
		// becoming a boolean.
		deleteLabelConfigResponse.setCode(context.stringValue("InnerVpcDeleteLabelConfigResponse.Code"));
		deleteLabelConfigResponse.setMessage(context.stringValue("InnerVpcDeleteLabelConfigResponse.Message"));
		deleteLabelConfigResponse.setSuccess(context.stringValue("InnerVpcDeleteLabelConfigResponse.Success"));
		return deleteLabelConfigResponse;
	}
}
