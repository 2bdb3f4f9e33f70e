/*
 * Holds a request id and a Boolean result for a firmware upgrade call; getInstance delegates to
 * InnerUpgradeNFVApplianceFirmwareResponseUnmarshaller.unmarshall with this object and the
 * context.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerUpgradeNFVApplianceFirmwareResponseUnmarshaller;

public class InnerUpgradeNFVApplianceFirmwareResponse extends AcsResponse {

	private String requestId;
	/**
	 * Nullable Boolean, so if (r.getData()) throws NullPointerException when unset;
	 * Boolean.TRUE.equals(r.getData()) treats null as false.
	 */
	private Boolean data;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Boolean getData() {
		return data;
	}

	public void setData(Boolean data) {
		this.data = data;
	}

	@Override
	public InnerUpgradeNFVApplianceFirmwareResponse getInstance(UnmarshallerContext context) {
		return InnerUpgradeNFVApplianceFirmwareResponseUnmarshaller.unmarshall(this, context);
	}

}
