/*
 * Holds one page of NAT gateway records as plain mutable fields: a request id, three paging counts
 * and a list of NatGateway beans, each with its own nested list of IpList entries. Setters store
 * values as given and getters return them unchanged, with no validation, defaults or copying, so
 * every field stays null until set and list getters hand back the very list last stored.
 * getInstance passes this object and a parsing context to the matching unmarshaller and returns
 * what that call produces.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeNatGatewaysResponseUnmarshaller;

public class InnerVpcDescribeNatGatewaysResponse extends AcsResponse {

	private String requestId;
	/**
	 * The paging counts are boxed Integers that may be null, and unboxing a null one, as in int n
	 * = getTotalCount(), throws NullPointerException; nothing ties totalCount to the size of
	 * natGateways.
	 */
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	private List<NatGateway> natGateways;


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

	public List<NatGateway> getNatGateways() {
		return natGateways;
	}

	public void setNatGateways(List<NatGateway> natGateways) {
		this.natGateways = natGateways;
	}

	public static class NatGateway {

		private String natGatewayId;
		private String name;
		private String description;
		private String expiredTime;
		private String creationTime;
		private String status;
		/**
		 * Null until setIpLists is called; the list is kept by reference, so adding to it after
		 * the call also changes what this gateway reports.
		 */
		private List<IpList> ipLists;

		public String getNatGatewayId() {
			return this.natGatewayId;
		}

		public void setNatGatewayId(String natGatewayId) {
			this.natGatewayId = natGatewayId;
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

		public String getExpiredTime() {
			return this.expiredTime;
		}

		public void setExpiredTime(String expiredTime) {
			this.expiredTime = expiredTime;
		}

		public String getCreationTime() {
			return this.creationTime;
		}

		public void setCreationTime(String creationTime) {
			this.creationTime = creationTime;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public List<IpList> getIpLists() {
			return this.ipLists;
		}

		public void setIpLists(List<IpList> ipLists) {
			this.ipLists = ipLists;
		}

		public static class IpList {

			private String ipAddress;

			public String getIpAddress() {
				return this.ipAddress;
			}

			public void setIpAddress(String ipAddress) {
				this.ipAddress = ipAddress;
			}
		}
	}

	@Override
	public InnerVpcDescribeNatGatewaysResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeNatGatewaysResponseUnmarshaller.unmarshall(this, context);
	}

}
