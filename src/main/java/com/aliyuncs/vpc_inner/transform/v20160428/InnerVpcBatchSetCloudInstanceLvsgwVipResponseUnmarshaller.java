/*
 * Reads five string fields of a batch set-LVS-gateway-VIP reply (RequestId, Code, Message, Token,
 * FailInstanceList) from keys under "InnerVpcBatchSetCloudInstanceLvsgwVipResponse" into the
 * response passed in, and returns that object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcBatchSetCloudInstanceLvsgwVipResponse;

public class InnerVpcBatchSetCloudInstanceLvsgwVipResponseUnmarshaller {

	public static InnerVpcBatchSetCloudInstanceLvsgwVipResponse unmarshall(InnerVpcBatchSetCloudInstanceLvsgwVipResponse innerVpcBatchSetCloudInstanceLvsgwVipResponse, UnmarshallerContext context) {
		
		innerVpcBatchSetCloudInstanceLvsgwVipResponse.setRequestId(context.stringValue("InnerVpcBatchSetCloudInstanceLvsgwVipResponse.RequestId"));
		innerVpcBatchSetCloudInstanceLvsgwVipResponse.setCode(context.stringValue("InnerVpcBatchSetCloudInstanceLvsgwVipResponse.Code"));
		innerVpcBatchSetCloudInstanceLvsgwVipResponse.setMessage(context.stringValue("InnerVpcBatchSetCloudInstanceLvsgwVipResponse.Message"));
		innerVpcBatchSetCloudInstanceLvsgwVipResponse.setToken(context.stringValue("InnerVpcBatchSetCloudInstanceLvsgwVipResponse.Token"));
		// FailInstanceList is taken as one string through stringValue, so no Length key or
		// per-item index is read for it here.
		innerVpcBatchSetCloudInstanceLvsgwVipResponse.setFailInstanceList(context.stringValue("InnerVpcBatchSetCloudInstanceLvsgwVipResponse.FailInstanceList"));
	 
	 	return innerVpcBatchSetCloudInstanceLvsgwVipResponse;
	}
}
