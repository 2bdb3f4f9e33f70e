/*
 * Holds the reply to the prepay-paid notification as a request id and one data String. getInstance
 * passes this object and the context to its unmarshaller.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerNFVServiceCommonBuyNotifyPrepayPaidResponseUnmarshaller;

public class InnerNFVServiceCommonBuyNotifyPrepayPaidResponse extends AcsResponse {

	private String requestId;
	/**
	 * An opaque String; nothing here parses or checks its content.
	 */
	private String data;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Delegates to the matching unmarshaller and returns its result.
	 */
	@Override
	public InnerNFVServiceCommonBuyNotifyPrepayPaidResponse getInstance(UnmarshallerContext context) {
		return InnerNFVServiceCommonBuyNotifyPrepayPaidResponseUnmarshaller.unmarshall(this, context);
	}

}
