/*
 * Holds the answer to transferring an EIP between accounts: the request id and the order id the
 * call returns.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcTransferEipAccountResponseUnmarshaller;

public class InnerVpcTransferEipAccountResponse extends AcsResponse {

	private String requestId;
	private String orderId;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	@Override
	public InnerVpcTransferEipAccountResponse getInstance(UnmarshallerContext context) {
		// Passes this object and the context to the matching unmarshaller and returns its result.
		return InnerVpcTransferEipAccountResponseUnmarshaller.unmarshall(this, context);
	}

}
