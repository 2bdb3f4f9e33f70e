/*
 * Holds one page of public IP redirect rules: request id, three paging counts and a list of Rule
 * beans, each with five strings for source and destination CIDR, direction, next hop and
 * submitter. Accessors store and return values unchanged, and getInstance passes this object and a
 * parsing context to the matching unmarshaller, returning its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribePublicIpRedirectRulesResponseUnmarshaller;

public class InnerVpcDescribePublicIpRedirectRulesResponse extends AcsResponse {

	private String requestId;
	/**
	 * Nullable Integers that nothing checks against each other or against the size of rules.
	 */
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	private List<Rule> rules;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public List<Rule> getRules() {
		return rules;
	}

	public void setRules(List<Rule> rules) {
		this.rules = rules;
	}

	public static class Rule {

		private String srcCidr;
		private String dstCidr;
		private String direction;
		private String nextHop;
		private String submitter;

		public String getSrcCidr() {
			return this.srcCidr;
		}

		public void setSrcCidr(String srcCidr) {
			this.srcCidr = srcCidr;
		}

		public String getDstCidr() {
			return this.dstCidr;
		}

		public void setDstCidr(String dstCidr) {
			this.dstCidr = dstCidr;
		}

		public String getDirection() {
			return this.direction;
		}

		public void setDirection(String direction) {
			this.direction = direction;
		}

		public String getNextHop() {
			return this.nextHop;
		}

		public void setNextHop(String nextHop) {
			this.nextHop = nextHop;
		}

		public String getSubmitter() {
			return this.submitter;
		}

		public void setSubmitter(String submitter) {
			this.submitter = submitter;
		}
	}

	@Override
	public InnerVpcDescribePublicIpRedirectRulesResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribePublicIpRedirectRulesResponseUnmarshaller.unmarshall(this, context);
	}

}
