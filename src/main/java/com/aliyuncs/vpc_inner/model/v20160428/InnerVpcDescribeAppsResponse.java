/*
 * Holds the parsed result of a paged app query: a request identifier, paging counters and a list
 * of App records. getInstance passes this object and the UnmarshallerContext to the matching
 * unmarshaller and returns its result. Fields are null until set.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeAppsResponseUnmarshaller;

public class InnerVpcDescribeAppsResponse extends AcsResponse {

	private String requestId;
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	/**
	 * The setter keeps the caller's list and the getter returns it, with no defensive copy in
	 * either direction.
	 */
	private List<App> apps;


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

	public List<App> getApps() {
		return apps;
	}

	public void setApps(List<App> apps) {
		this.apps = apps;
	}

	/**
	 * One app entry. Most members are Strings, plus a list of address-pool values.
	 */
	public static class App {

		private String appId;
		private String regionNo;
		private String name;
		private String description;
		private String status;
		/**
		 * createionTime holds the time as an unparsed String. Sorting by it orders the text, not
		 * points in time.
		 */
		private String createionTime;
		/**
		 * A List<String>, unlike the AddressPool records used by the address-pool response. It
		 * holds bare strings by reference and is null until set.
		 */
		private List<String> addressPools;

		public String getAppId() {
			return this.appId;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public String getRegionNo() {
			return this.regionNo;
		}

		public void setRegionNo(String regionNo) {
			this.regionNo = regionNo;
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

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getCreateionTime() {
			return this.createionTime;
		}

		public void setCreateionTime(String createionTime) {
			this.createionTime = createionTime;
		}

		public List<String> getAddressPools() {
			return this.addressPools;
		}

		public void setAddressPools(List<String> addressPools) {
			this.addressPools = addressPools;
		}
	}

	/**
	 * Hands this instance and the context to the unmarshaller and returns its result without
	 * further checks.
	 */
	@Override
	public InnerVpcDescribeAppsResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeAppsResponseUnmarshaller.unmarshall(this, context);
	}

}
