/*
 * Holds the parsed result of a paged address-pool query as plain mutable fields: a request
 * identifier, three paging counters and a list of nested AddressPool records. getInstance passes
 * this object and an UnmarshallerContext to the matching unmarshaller and returns whatever it
 * returns. That static call is the only link, in the shown code, between this object and response
 * data. Every field starts as null and stays null until its setter runs.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeAddressPoolsResponseUnmarshaller;

public class InnerVpcDescribeAddressPoolsResponse extends AcsResponse {

	private String requestId;
	private Integer totalCount;
	/**
	 * The paging counters are boxed Integer, so each is null until set. Unboxing a null one into
	 * an int throws NullPointerException.
	 */
	private Integer pageNumber;
	private Integer pageSize;
	/**
	 * The setter stores the caller's list reference without copying, and the getter returns that
	 * same reference. Changes made through either side are seen by both.
	 */
	private List<AddressPool> addressPools;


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

	public List<AddressPool> getAddressPools() {
		return addressPools;
	}

	public void setAddressPools(List<AddressPool> addressPools) {
		this.addressPools = addressPools;
	}

	/**
	 * Static nested record for one pool. Every member is a String with a plain getter and setter,
	 * and no value is checked or converted.
	 */
	public static class AddressPool {

		private String addressPoolId;
		private String regionNo;
		private String appId;
		private String useType;
		/**
		 * Held as text rather than a number, so a caller must parse it before doing arithmetic.
		 * Parsing throws on null or non-numeric text.
		 */
		private String availableIpCount;
		/**
		 * The accessors are getCIDRBlock and setCIDRBlock, which differ in case from the field
		 * name cIDRBlock. Code that works by field name and code that works by accessor name must
		 * each use its own spelling.
		 */
		private String cIDRBlock;
		private String name;
		private String description;
		private String creationTime;

		public String getAddressPoolId() {
			return this.addressPoolId;
		}

		public void setAddressPoolId(String addressPoolId) {
			this.addressPoolId = addressPoolId;
		}

		public String getRegionNo() {
			return this.regionNo;
		}

		public void setRegionNo(String regionNo) {
			this.regionNo = regionNo;
		}

		public String getAppId() {
			return this.appId;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public String getUseType() {
			return this.useType;
		}

		public void setUseType(String useType) {
			this.useType = useType;
		}

		public String getAvailableIpCount() {
			return this.availableIpCount;
		}

		public void setAvailableIpCount(String availableIpCount) {
			this.availableIpCount = availableIpCount;
		}

		public String getCIDRBlock() {
			return this.cIDRBlock;
		}

		public void setCIDRBlock(String cIDRBlock) {
			this.cIDRBlock = cIDRBlock;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return this.description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getCreationTime() {
			return this.creationTime;
		}

		public void setCreationTime(String creationTime) {
			this.creationTime = creationTime;
		}
	}

	/**
	 * Overrides the AcsResponse hook. It passes this instance and the context to the
	 * unmarshaller's static unmarshall and returns that result as is, with no null check of its
	 * own.
	 */
	@Override
	public InnerVpcDescribeAddressPoolsResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeAddressPoolsResponseUnmarshaller.unmarshall(this, context);
	}

}
