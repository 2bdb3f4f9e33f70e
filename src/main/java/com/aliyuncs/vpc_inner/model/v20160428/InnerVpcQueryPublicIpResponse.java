/*
 * Holds one page of public IP query results: a request ID, three paging counters and a list of
 * IpInstance records. The outer class and its nested class only store values through setters and
 * return them through getters, with no checks or derived values. getInstance passes this object
 * and an UnmarshallerContext to the matching unmarshaller and returns that call's result, so the
 * unmarshaller decides how the fields get their values.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryPublicIpResponseUnmarshaller;

public class InnerVpcQueryPublicIpResponse extends AcsResponse {

	private String requestId;
	/**
	 * total, pageNumber and pageSize are boxed Integers, so each stays null until its setter runs;
	 * unboxing one into an int before then throws NullPointerException.
	 */
	private Integer total;
	private Integer pageNumber;
	private Integer pageSize;
	/**
	 * The list is stored and returned by reference with no copy, so a change made through
	 * getIpInstances is seen by every later reader of this response; it is null until
	 * setIpInstances is called.
	 */
	private List<IpInstance> ipInstances;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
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

	public List<IpInstance> getIpInstances() {
		return ipInstances;
	}

	public void setIpInstances(List<IpInstance> ipInstances) {
		this.ipInstances = ipInstances;
	}

	/**
	 * Static nested, so a record can be created without an outer response instance.
	 */
	public static class IpInstance {

		private Long aliUid;
		private String bid;
		private String regionId;
		private String status;
		private String ipAddress;
		private String ipType;
		private String instanceId;
		/**
		 * aliUid and bandwidth are Long objects, so an absent value stays null rather than 0.
		 */
		private Long bandwidth;

		public Long getAliUid() {
			return this.aliUid;
		}

		public void setAliUid(Long aliUid) {
			this.aliUid = aliUid;
		}

		public String getBid() {
			return this.bid;
		}

		public void setBid(String bid) {
			this.bid = bid;
		}

		public String getRegionId() {
			return this.regionId;
		}

		public void setRegionId(String regionId) {
			this.regionId = regionId;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getIpAddress() {
			return this.ipAddress;
		}

		public void setIpAddress(String ipAddress) {
			this.ipAddress = ipAddress;
		}

		public String getIpType() {
			return this.ipType;
		}

		public void setIpType(String ipType) {
			this.ipType = ipType;
		}

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public Long getBandwidth() {
			return this.bandwidth;
		}

		public void setBandwidth(Long bandwidth) {
			this.bandwidth = bandwidth;
		}
	}

	/**
	 * Hands this instance and the context to InnerVpcQueryPublicIpResponseUnmarshaller and returns
	 * whatever that call returns.
	 */
	@Override
	public InnerVpcQueryPublicIpResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQueryPublicIpResponseUnmarshaller.unmarshall(this, context);
	}

}
