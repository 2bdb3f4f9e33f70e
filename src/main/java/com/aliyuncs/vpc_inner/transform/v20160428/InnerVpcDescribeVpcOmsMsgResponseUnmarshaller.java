/*
 * Copies an OMS message reply from an UnmarshallerContext into the given
 * InnerVpcDescribeVpcOmsMsgResponse. It sets the request id, then builds one VpcOmsMsg per
 * VpcOmsMsgs index, reading eight fields through "[i].FieldName" keys. The list is set on the
 * response, which is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVpcOmsMsgResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVpcOmsMsgResponse.VpcOmsMsg;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeVpcOmsMsgResponseUnmarshaller {

	public static InnerVpcDescribeVpcOmsMsgResponse unmarshall(InnerVpcDescribeVpcOmsMsgResponse innerVpcDescribeVpcOmsMsgResponse, UnmarshallerContext context) {
		innerVpcDescribeVpcOmsMsgResponse.setRequestId(context.stringValue("InnerVpcDescribeVpcOmsMsgResponse.RequestId"));

		List<VpcOmsMsg> vpcOmsMsgs = new ArrayList<VpcOmsMsg>();
		// The loop bound is the context's VpcOmsMsgs.Length value, read on every pass. Elements
		// keep the order of their indexes.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeVpcOmsMsgResponse.VpcOmsMsgs.Length"); i++) {
			VpcOmsMsg vpcOmsMsg = new VpcOmsMsg();

			vpcOmsMsg.setAliUid(context.stringValue("InnerVpcDescribeVpcOmsMsgResponse.VpcOmsMsgs["+ i +"].AliUid"));
			vpcOmsMsg.setStatus(context.stringValue("InnerVpcDescribeVpcOmsMsgResponse.VpcOmsMsgs["+ i +"].Status"));
			vpcOmsMsg.setInstanceInfoMessage(context.stringValue("InnerVpcDescribeVpcOmsMsgResponse.VpcOmsMsgs["+ i +"].InstanceInfoMessage"));
			vpcOmsMsg.setActionType(context.stringValue("InnerVpcDescribeVpcOmsMsgResponse.VpcOmsMsgs["+ i +"].ActionType"));
			// InstanceResultMessage is read with booleanValue. The other seven fields of each
			// message are read as strings.
			vpcOmsMsg.setInstanceResultMessage(context.booleanValue("InnerVpcDescribeVpcOmsMsgResponse.VpcOmsMsgs["+ i +"].InstanceResultMessage"));
			vpcOmsMsg.setInstanceId(context.stringValue("InnerVpcDescribeVpcOmsMsgResponse.VpcOmsMsgs["+ i +"].InstanceId"));
			vpcOmsMsg.setEnv(context.stringValue("InnerVpcDescribeVpcOmsMsgResponse.VpcOmsMsgs["+ i +"].Env"));
			// RetryTimes is read with stringValue, so any numeric use needs its own parsing.
			vpcOmsMsg.setRetryTimes(context.stringValue("InnerVpcDescribeVpcOmsMsgResponse.VpcOmsMsgs["+ i +"].RetryTimes"));

			vpcOmsMsgs.add(vpcOmsMsg);
		}
		innerVpcDescribeVpcOmsMsgResponse.setVpcOmsMsgs(vpcOmsMsgs);

	 	return innerVpcDescribeVpcOmsMsgResponse;
	}
}
