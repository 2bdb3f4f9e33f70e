/*
 * Holds the result of a VSwitch creation call: the request identifier and the new VSwitch
 * identifier, each null until set.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCreateVSwitchResponseUnmarshaller;

public class InnerVpcCreateVSwitchResponse extends AcsResponse {

	private String requestId;
	private String vSwitchId;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getVSwitchId() {
		return vSwitchId;
	}

	public void setVSwitchId(String vSwitchId) {
		this.vSwitchId = vSwitchId;
	}

	@Override
	public InnerVpcCreateVSwitchResponse getInstance(UnmarshallerContext context) {
		// Hands this instance and the parse context to the matching unmarshaller and returns its
		// result.
		return InnerVpcCreateVSwitchResponseUnmarshaller.unmarshall(this, context);
	}

}
