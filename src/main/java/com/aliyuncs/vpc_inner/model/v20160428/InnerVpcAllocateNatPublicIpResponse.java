/*
 * Carries a request id and a list of NatPublicIp entries, each pairing an instance id with an
 * address string; getInstance passes this object and the UnmarshallerContext to its unmarshaller
 * and returns that result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcAllocateNatPublicIpResponseUnmarshaller;

public class InnerVpcAllocateNatPublicIpResponse extends AcsResponse {

	private String requestId;
	private List<NatPublicIp> natPublicIps;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public List<NatPublicIp> getNatPublicIps() {
		return natPublicIps;
	}

	/**
	 * Keeps the given list reference without a copy, so the caller and this response share one
	 * list; null is stored as is.
	 */
	public void setNatPublicIps(List<NatPublicIp> natPublicIps) {
		this.natPublicIps = natPublicIps;
	}

	/**
	 * Static, so entries can be created without an enclosing response.
	 */
	public static class NatPublicIp {

		private String instanceId;
		private String natPublicIp;

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public String getNatPublicIp() {
			return this.natPublicIp;
		}

		public void setNatPublicIp(String natPublicIp) {
			this.natPublicIp = natPublicIp;
		}
	}

	@Override
	public InnerVpcAllocateNatPublicIpResponse getInstance(UnmarshallerContext context) {
		return InnerVpcAllocateNatPublicIpResponseUnmarshaller.unmarshall(this, context);
	}

}
