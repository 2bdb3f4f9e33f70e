/*
 * Carries a batch of VPC details: a request id and a list of Vpc entries, each with a CIDR block,
 * a classic-link CIDR and flag, a status, a tunnel id, a VPC id and a list of user CIDRs.
 * getInstance passes this object and the UnmarshallerContext to its unmarshaller and returns that
 * result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcBatchDetailVpcResponseUnmarshaller;

public class InnerVpcBatchDetailVpcResponse extends AcsResponse {

	private String requestId;
	private List<Vpc> vpcs;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public List<Vpc> getVpcs() {
		return vpcs;
	}

	public void setVpcs(List<Vpc> vpcs) {
		this.vpcs = vpcs;
	}

	public static class Vpc {

		private String cidrBlock;
		private String classicLinkCidr;
		/**
		 * Boxed Boolean, so null means unset and must be checked before unboxing to avoid a
		 * NullPointerException in a plain boolean test.
		 */
		private Boolean classicLinkEnabled;
		private String status;
		/**
		 * Long rather than int, and null until set.
		 */
		private Long tunnelId;
		private String vpcId;
		/**
		 * A list of strings nested inside each entry, stored by reference through setUserCidrs
		 * without a copy.
		 */
		private List<String> userCidrs;

		public String getCidrBlock() {
			return this.cidrBlock;
		}

		public void setCidrBlock(String cidrBlock) {
			this.cidrBlock = cidrBlock;
		}

		public String getClassicLinkCidr() {
			return this.classicLinkCidr;
		}

		public void setClassicLinkCidr(String classicLinkCidr) {
			this.classicLinkCidr = classicLinkCidr;
		}

		public Boolean getClassicLinkEnabled() {
			return this.classicLinkEnabled;
		}

		public void setClassicLinkEnabled(Boolean classicLinkEnabled) {
			this.classicLinkEnabled = classicLinkEnabled;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public Long getTunnelId() {
			return this.tunnelId;
		}

		public void setTunnelId(Long tunnelId) {
			this.tunnelId = tunnelId;
		}

		public String getVpcId() {
			return this.vpcId;
		}

		public void setVpcId(String vpcId) {
			this.vpcId = vpcId;
		}

		public List<String> getUserCidrs() {
			return this.userCidrs;
		}

		public void setUserCidrs(List<String> userCidrs) {
			this.userCidrs = userCidrs;
		}
	}

	@Override
	public InnerVpcBatchDetailVpcResponse getInstance(UnmarshallerContext context) {
		return InnerVpcBatchDetailVpcResponseUnmarshaller.unmarshall(this, context);
	}

}
