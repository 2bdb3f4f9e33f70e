/*
 * Response bean with a request id and an Integer number. getInstance fills it through
 * InnerVpcCountEipResponseUnmarshaller, passing this object and the UnmarshallerContext.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCountEipResponseUnmarshaller;

public class InnerVpcCountEipResponse extends AcsResponse {

	private String requestId;
	/**
	 * number is boxed, so it is null until set, and unboxing it in that state throws
	 * NullPointerException.
	 */
	private Integer number;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}

	@Override
	public InnerVpcCountEipResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCountEipResponseUnmarshaller.unmarshall(this, context);
	}

}
