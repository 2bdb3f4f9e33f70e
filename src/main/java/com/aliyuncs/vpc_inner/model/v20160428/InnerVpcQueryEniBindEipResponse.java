/*
 * Holds a request id and a list of Eip records. Each record gives instance ids, an IP, a private
 * IP address and a mode, all as strings. The list is kept by reference, and getInstance delegates
 * filling to the unmarshaller.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryEniBindEipResponseUnmarshaller;

public class InnerVpcQueryEniBindEipResponse extends AcsResponse {

	private String requestId;
	private List<Eip> eips;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public List<Eip> getEips() {
		return eips;
	}

	public void setEips(List<Eip> eips) {
		this.eips = eips;
	}

	/**
	 * Static nested record with identity equality inherited from Object. Two Eip objects with the
	 * same IP are therefore not merged or matched by equals.
	 */
	public static class Eip {

		private String instanceId;
		private String ip;
		private String bindInstanceId;
		private String privateIpAddress;
		/**
		 * mode is free text; this class defines no allowed values and performs no check on what is
		 * stored.
		 */
		private String mode;

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public String getIp() {
			return this.ip;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}

		public String getBindInstanceId() {
			return this.bindInstanceId;
		}

		public void setBindInstanceId(String bindInstanceId) {
			this.bindInstanceId = bindInstanceId;
		}

		public String getPrivateIpAddress() {
			return this.privateIpAddress;
		}

		public void setPrivateIpAddress(String privateIpAddress) {
			this.privateIpAddress = privateIpAddress;
		}

		public String getMode() {
			return this.mode;
		}

		public void setMode(String mode) {
			this.mode = mode;
		}
	}

	/**
	 * Passes this object and the context to the unmarshaller and returns its result.
	 */
	@Override
	public InnerVpcQueryEniBindEipResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQueryEniBindEipResponseUnmarshaller.unmarshall(this, context);
	}

}
