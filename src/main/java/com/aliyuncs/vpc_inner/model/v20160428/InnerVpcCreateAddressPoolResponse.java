/*
 * Response bean with a request id and the addressPoolId String, each null until set. getInstance
 * passes this object and the UnmarshallerContext to InnerVpcCreateAddressPoolResponseUnmarshaller
 * and returns its result. The id's format is not checked.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCreateAddressPoolResponseUnmarshaller;

public class InnerVpcCreateAddressPoolResponse extends AcsResponse {

	private String requestId;
	private String addressPoolId;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getAddressPoolId() {
		return addressPoolId;
	}

	public void setAddressPoolId(String addressPoolId) {
		this.addressPoolId = addressPoolId;
	}

	@Override
	public InnerVpcCreateAddressPoolResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCreateAddressPoolResponseUnmarshaller.unmarshall(this, context);
	}

}
