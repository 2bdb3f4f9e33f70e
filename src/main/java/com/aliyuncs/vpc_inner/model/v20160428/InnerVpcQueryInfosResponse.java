/*
 * Returns a request id and a list of VpcInfo records, each linking vswitch, ECS, VPC and EIP
 * instance ids with an EIP bandwidth and address. The list is stored by reference, and getInstance
 * passes the object with its parse context to the unmarshaller.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryInfosResponseUnmarshaller;

public class InnerVpcQueryInfosResponse extends AcsResponse {

	private String requestId;
	private List<VpcInfo> vpcInfos;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public List<VpcInfo> getVpcInfos() {
		return vpcInfos;
	}

	public void setVpcInfos(List<VpcInfo> vpcInfos) {
		this.vpcInfos = vpcInfos;
	}

	/**
	 * Static nested class with no link to an outer instance. Equality is by identity because
	 * equals is not overridden.
	 */
	public static class VpcInfo {

		private String vswInstanceId;
		private String ecsInstanceId;
		private String vpcInstanceId;
		private String eipInstanceId;
		/**
		 * Unlike the String bandwidth in InnerVpcQueryEipResponse, this value is a Long, so
		 * arithmetic works directly once null is ruled out. For example, summing 5 and 10 gives 15
		 * with no parsing.
		 */
		private Long eipBandwidth;
		private String eipIpAddress;

		public String getVswInstanceId() {
			return this.vswInstanceId;
		}

		public void setVswInstanceId(String vswInstanceId) {
			this.vswInstanceId = vswInstanceId;
		}

		public String getEcsInstanceId() {
			return this.ecsInstanceId;
		}

		public void setEcsInstanceId(String ecsInstanceId) {
			this.ecsInstanceId = ecsInstanceId;
		}

		public String getVpcInstanceId() {
			return this.vpcInstanceId;
		}

		public void setVpcInstanceId(String vpcInstanceId) {
			this.vpcInstanceId = vpcInstanceId;
		}

		public String getEipInstanceId() {
			return this.eipInstanceId;
		}

		public void setEipInstanceId(String eipInstanceId) {
			this.eipInstanceId = eipInstanceId;
		}

		public Long getEipBandwidth() {
			return this.eipBandwidth;
		}

		public void setEipBandwidth(Long eipBandwidth) {
			this.eipBandwidth = eipBandwidth;
		}

		public String getEipIpAddress() {
			return this.eipIpAddress;
		}

		public void setEipIpAddress(String eipIpAddress) {
			this.eipIpAddress = eipIpAddress;
		}
	}

	/**
	 * Delegates to the unmarshaller with this object and context, and returns that result.
	 */
	@Override
	public InnerVpcQueryInfosResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQueryInfosResponseUnmarshaller.unmarshall(this, context);
	}

}
