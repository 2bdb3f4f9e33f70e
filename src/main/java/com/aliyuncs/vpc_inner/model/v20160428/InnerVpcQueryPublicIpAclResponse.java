/*
 * Models a paged public IP ACL reply: a request id, three paging counts and a list of Acl rules.
 * Each rule has source and destination CIDR and port, a protocol, direction, policy and level. The
 * list is held by reference, and getInstance passes the object to the unmarshaller.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryPublicIpAclResponseUnmarshaller;

public class InnerVpcQueryPublicIpAclResponse extends AcsResponse {

	private String requestId;
	/**
	 * The paging counts are Integer and can each be null. Unboxing a missing one in arithmetic
	 * throws NullPointerException.
	 */
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	private List<Acl> acls;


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

	public List<Acl> getAcls() {
		return acls;
	}

	public void setAcls(List<Acl> acls) {
		this.acls = acls;
	}

	/**
	 * Static nested rule record with identity equality. Two rules with the same fields are not
	 * treated as duplicates by equals.
	 */
	public static class Acl {

		/**
		 * CIDR values are plain strings. Nothing here parses the prefix length or checks the
		 * address.
		 */
		private String srcCidr;
		/**
		 * Ports are Integer, so a rule can have a null port. No range check exists, so values such
		 * as -1 or 70000 pass through unchanged.
		 */
		private Integer srcPort;
		private String dstCidr;
		private Integer dstPort;
		private String proto;
		private String direction;
		private String policy;
		/**
		 * level is an Integer. This class does not sort the list by it, so rules keep whatever
		 * order the list was given in.
		 */
		private Integer level;

		public String getSrcCidr() {
			return this.srcCidr;
		}

		public void setSrcCidr(String srcCidr) {
			this.srcCidr = srcCidr;
		}

		public Integer getSrcPort() {
			return this.srcPort;
		}

		public void setSrcPort(Integer srcPort) {
			this.srcPort = srcPort;
		}

		public String getDstCidr() {
			return this.dstCidr;
		}

		public void setDstCidr(String dstCidr) {
			this.dstCidr = dstCidr;
		}

		public Integer getDstPort() {
			return this.dstPort;
		}

		public void setDstPort(Integer dstPort) {
			this.dstPort = dstPort;
		}

		public String getProto() {
			return this.proto;
		}

		public void setProto(String proto) {
			this.proto = proto;
		}

		public String getDirection() {
			return this.direction;
		}

		public void setDirection(String direction) {
			this.direction = direction;
		}

		public String getPolicy() {
			return this.policy;
		}

		public void setPolicy(String policy) {
			this.policy = policy;
		}

		public Integer getLevel() {
			return this.level;
		}

		public void setLevel(Integer level) {
			this.level = level;
		}
	}

	/**
	 * Returns whatever the unmarshaller produces from this object and the context.
	 */
	@Override
	public InnerVpcQueryPublicIpAclResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQueryPublicIpAclResponseUnmarshaller.unmarshall(this, context);
	}

}
