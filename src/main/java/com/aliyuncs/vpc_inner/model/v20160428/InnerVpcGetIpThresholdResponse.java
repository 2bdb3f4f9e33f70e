/*
 * Holds a request id and three Long thresholds, filled by
 * InnerVpcGetIpThresholdResponseUnmarshaller when getInstance runs. No value is checked, compared
 * or derived from another here.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcGetIpThresholdResponseUnmarshaller;

public class InnerVpcGetIpThresholdResponse extends AcsResponse {

	private String requestId;
	/**
	 * All three Long values may be null if the payload lacks them, and no unit conversion happens.
	 * Callers get the numbers exactly as unmarshalled, and unboxing a null throws
	 * NullPointerException.
	 */
	private Long cleanPps;
	private Long cleanBps;
	private Long blackHoleBps;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Long getCleanPps() {
		return cleanPps;
	}

	public void setCleanPps(Long cleanPps) {
		this.cleanPps = cleanPps;
	}

	public Long getCleanBps() {
		return cleanBps;
	}

	public void setCleanBps(Long cleanBps) {
		this.cleanBps = cleanBps;
	}

	public Long getBlackHoleBps() {
		return blackHoleBps;
	}

	public void setBlackHoleBps(Long blackHoleBps) {
		this.blackHoleBps = blackHoleBps;
	}

	@Override
	public InnerVpcGetIpThresholdResponse getInstance(UnmarshallerContext context) {
		return InnerVpcGetIpThresholdResponseUnmarshaller.unmarshall(this, context);
	}

}
