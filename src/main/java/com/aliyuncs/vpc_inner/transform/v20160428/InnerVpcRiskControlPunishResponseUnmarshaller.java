/*
 * Fills a risk-control punish response with the request ID, data, code, message and a boolean
 * success flag from the context, and returns the same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcRiskControlPunishResponse;

public class InnerVpcRiskControlPunishResponseUnmarshaller {

	public static InnerVpcRiskControlPunishResponse unmarshall(InnerVpcRiskControlPunishResponse innerVpcRiskControlPunishResponse, UnmarshallerContext context) {
		// All five keys use lowercase field names, e.g.
		// InnerVpcRiskControlPunishResponse.requestId, so a capitalised RequestId key is not the
		// one read here.
		innerVpcRiskControlPunishResponse.setRequestId(context.stringValue("InnerVpcRiskControlPunishResponse.requestId"));
		innerVpcRiskControlPunishResponse.setData(context.stringValue("InnerVpcRiskControlPunishResponse.data"));
		innerVpcRiskControlPunishResponse.setCode(context.stringValue("InnerVpcRiskControlPunishResponse.code"));
		innerVpcRiskControlPunishResponse.setMessage(context.stringValue("InnerVpcRiskControlPunishResponse.message"));
		innerVpcRiskControlPunishResponse.setSuccess(context.booleanValue("InnerVpcRiskControlPunishResponse.success"));
	 	return innerVpcRiskControlPunishResponse;
	}
}
