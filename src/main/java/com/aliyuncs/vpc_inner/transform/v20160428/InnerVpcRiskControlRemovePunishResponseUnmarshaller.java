/*
 * Fills the response for removing a risk-control punishment with the request ID, data, code,
 * message and success flag read from the context, then returns that same response.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcRiskControlRemovePunishResponse;

public class InnerVpcRiskControlRemovePunishResponseUnmarshaller {

	public static InnerVpcRiskControlRemovePunishResponse unmarshall(InnerVpcRiskControlRemovePunishResponse innerVpcRiskControlRemovePunishResponse, UnmarshallerContext context) {
		// The keys use lowercase names such as requestId, the same spelling as the punish and
		// query responses above, and differ from the capitalised keys elsewhere in the package.
		innerVpcRiskControlRemovePunishResponse.setRequestId(context.stringValue("InnerVpcRiskControlRemovePunishResponse.requestId"));
		innerVpcRiskControlRemovePunishResponse.setData(context.stringValue("InnerVpcRiskControlRemovePunishResponse.data"));
		innerVpcRiskControlRemovePunishResponse.setCode(context.stringValue("InnerVpcRiskControlRemovePunishResponse.code"));
		innerVpcRiskControlRemovePunishResponse.setMessage(context.stringValue("InnerVpcRiskControlRemovePunishResponse.message"));
		innerVpcRiskControlRemovePunishResponse.setSuccess(context.booleanValue("InnerVpcRiskControlRemovePunishResponse.success"));
	 	return innerVpcRiskControlRemovePunishResponse;
	}
}
