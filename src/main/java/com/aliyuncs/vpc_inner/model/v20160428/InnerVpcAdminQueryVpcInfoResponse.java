/*
 * Carries a query reply of a request id, a tunnel id and tag info, each null until set;
 * getInstance passes this object with the UnmarshallerContext to its unmarshaller and returns that
 * result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcAdminQueryVpcInfoResponseUnmarshaller;

public class InnerVpcAdminQueryVpcInfoResponse extends AcsResponse {

	private String requestId;
	/**
	 * Boxed Long, so unboxing it while unset throws NullPointerException.
	 */
	private Long tunnelId;
	private String tagInfo;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Long getTunnelId() {
		return tunnelId;
	}

	public void setTunnelId(Long tunnelId) {
		this.tunnelId = tunnelId;
	}

	public String getTagInfo() {
		return tagInfo;
	}

	public void setTagInfo(String tagInfo) {
		this.tagInfo = tagInfo;
	}

	@Override
	public InnerVpcAdminQueryVpcInfoResponse getInstance(UnmarshallerContext context) {
		return InnerVpcAdminQueryVpcInfoResponseUnmarshaller.unmarshall(this, context);
	}

}
