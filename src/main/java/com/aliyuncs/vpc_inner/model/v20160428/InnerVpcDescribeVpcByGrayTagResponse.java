/*
 * Lists VPC records with their gray tags as returned by a describe call, alongside the request id.
 * getInstance passes this object and the unmarshaller context to the matching unmarshaller and
 * returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeVpcByGrayTagResponseUnmarshaller;

public class InnerVpcDescribeVpcByGrayTagResponse extends AcsResponse {

	private String requestId;
	/**
	 * Null until set, and stored without copying.
	 */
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

		private String vpcId;
		/**
		 * A single String, not a list; any splitting of several tags is left to the caller.
		 */
		private String grayTags;

		public String getVpcId() {
			return this.vpcId;
		}

		public void setVpcId(String vpcId) {
			this.vpcId = vpcId;
		}

		public String getGrayTags() {
			return this.grayTags;
		}

		public void setGrayTags(String grayTags) {
			this.grayTags = grayTags;
		}
	}

	@Override
	public InnerVpcDescribeVpcByGrayTagResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeVpcByGrayTagResponseUnmarshaller.unmarshall(this, context);
	}

}
