/*
 * Copies the request id and order id out of the unmarshaller context into a caller-supplied
 * InnerVpcTransferEipAccountResponse and returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcTransferEipAccountResponse;

public class InnerVpcTransferEipAccountResponseUnmarshaller {

	public static InnerVpcTransferEipAccountResponse unmarshall(InnerVpcTransferEipAccountResponse innerVpcTransferEipAccountResponse, UnmarshallerContext _ctx) {
		
		innerVpcTransferEipAccountResponse.setRequestId(_ctx.stringValue("InnerVpcTransferEipAccountResponse.RequestId"));
		// OrderId is kept as a string, read under the same response-name prefix as RequestId.
		innerVpcTransferEipAccountResponse.setOrderId(_ctx.stringValue("InnerVpcTransferEipAccountResponse.OrderId"));
	 
	 	return innerVpcTransferEipAccountResponse;
	}
}
