/*
 * Holds the answer to turning a NAT public IP into an EIP: the request id, the allocation id and
 * the EIP address, all as strings.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcTransformNatpublicIpToEipResponseUnmarshaller;

public class InnerVpcTransformNatpublicIpToEipResponse extends AcsResponse {

	private String requestId;
	private String allocationId;
	/**
	 * The address arrives as text; nothing here parses or checks its form.
	 */
	private String eipAddress;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getAllocationId() {
		return allocationId;
	}

	public void setAllocationId(String allocationId) {
		this.allocationId = allocationId;
	}

	public String getEipAddress() {
		return eipAddress;
	}

	public void setEipAddress(String eipAddress) {
		this.eipAddress = eipAddress;
	}

	@Override
	public InnerVpcTransformNatpublicIpToEipResponse getInstance(UnmarshallerContext context) {
		// Passes this object and the context to the matching unmarshaller and returns its result.
		return InnerVpcTransformNatpublicIpToEipResponseUnmarshaller.unmarshall(this, context);
	}

}
