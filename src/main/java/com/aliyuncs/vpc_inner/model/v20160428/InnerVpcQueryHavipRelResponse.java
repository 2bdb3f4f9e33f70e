/*
 * Represents a paged HaVip query reply: a request id, three paging counts and a list of HaVip
 * records. Each record carries string identifiers plus two string lists of associated instances
 * and EIP addresses. All lists are held by reference, so changes made through a setter's argument
 * show through the getter. getInstance hands the object and a parse context to the unmarshaller.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryHavipRelResponseUnmarshaller;

public class InnerVpcQueryHavipRelResponse extends AcsResponse {

	private String requestId;
	/**
	 * Boxed paging values may each be null. Unboxing any of them for arithmetic throws
	 * NullPointerException, so check before computing.
	 */
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	private List<HaVip> haVips;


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

	public List<HaVip> getHaVips() {
		return haVips;
	}

	public void setHaVips(List<HaVip> haVips) {
		this.haVips = haVips;
	}

	public static class HaVip {

		private String haVipId;
		private String regionId;
		private String vpcId;
		/**
		 * By JavaBeans rules, the property name derived from getVSwitchId is VSwitchId, not
		 * vSwitchId, because its first two letters are capitals. Tools that map by property name
		 * see it that way.
		 */
		private String vSwitchId;
		private String ipAddress;
		private String status;
		private String masterInstanceId;
		private String description;
		/**
		 * createTime is a String with no parsing here. Textual order matches time order only if
		 * every value uses the same fixed-width format.
		 */
		private String createTime;
		/**
		 * Two independent string lists: no code here ties an entry in associatedInstances to the
		 * same index in associatedEipAddresses. Either list may be null or empty on its own.
		 */
		private List<String> associatedInstances;
		private List<String> associatedEipAddresses;

		public String getHaVipId() {
			return this.haVipId;
		}

		public void setHaVipId(String haVipId) {
			this.haVipId = haVipId;
		}

		public String getRegionId() {
			return this.regionId;
		}

		public void setRegionId(String regionId) {
			this.regionId = regionId;
		}

		public String getVpcId() {
			return this.vpcId;
		}

		public void setVpcId(String vpcId) {
			this.vpcId = vpcId;
		}

		public String getVSwitchId() {
			return this.vSwitchId;
		}

		public void setVSwitchId(String vSwitchId) {
			this.vSwitchId = vSwitchId;
		}

		public String getIpAddress() {
			return this.ipAddress;
		}

		public void setIpAddress(String ipAddress) {
			this.ipAddress = ipAddress;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getMasterInstanceId() {
			return this.masterInstanceId;
		}

		public void setMasterInstanceId(String masterInstanceId) {
			this.masterInstanceId = masterInstanceId;
		}

		public String getDescription() {
			return this.description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getCreateTime() {
			return this.createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public List<String> getAssociatedInstances() {
			return this.associatedInstances;
		}

		public void setAssociatedInstances(List<String> associatedInstances) {
			this.associatedInstances = associatedInstances;
		}

		public List<String> getAssociatedEipAddresses() {
			return this.associatedEipAddresses;
		}

		public void setAssociatedEipAddresses(List<String> associatedEipAddresses) {
			this.associatedEipAddresses = associatedEipAddresses;
		}
	}

	/**
	 * Returns whatever the unmarshaller produces from this object and the context.
	 */
	@Override
	public InnerVpcQueryHavipRelResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQueryHavipRelResponseUnmarshaller.unmarshall(this, context);
	}

}
