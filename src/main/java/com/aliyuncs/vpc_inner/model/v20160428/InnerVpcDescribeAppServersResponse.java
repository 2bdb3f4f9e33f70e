/*
 * Holds the parsed result of a paged app-server query: a request identifier, paging counters and a
 * list of AppServer records. getInstance hands this object and the UnmarshallerContext to the
 * matching unmarshaller and returns its result. All fields are null until set, and the list is
 * held by reference.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeAppServersResponseUnmarshaller;

public class InnerVpcDescribeAppServersResponse extends AcsResponse {

	private String requestId;
	private Integer totalCount;
	/**
	 * Boxed Integer paging counters. Auto-unboxing one that was never set throws
	 * NullPointerException.
	 */
	private Integer pageNumber;
	private Integer pageSize;
	/**
	 * Stored and returned as the same reference without copying. Mutating the returned list
	 * changes what this response holds.
	 */
	private List<AppServer> appServers;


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

	public List<AppServer> getAppServers() {
		return appServers;
	}

	public void setAppServers(List<AppServer> appServers) {
		this.appServers = appServers;
	}

	/**
	 * One server entry made only of String fields with plain accessors. None of them is validated,
	 * parsed or linked to another object here.
	 */
	public static class AppServer {

		/**
		 * Shares its name with AddressPool's addressPoolId, but nothing in this class checks that
		 * a value matches any pool.
		 */
		private String addressPoolId;
		private String serverType;
		private String vpcId;
		private String appId;
		private String serverId;
		private String serverIp;
		private String serverMappingIp;
		/**
		 * Status is free text. Compare it with equals rather than ==, and guard against null
		 * before calling methods on it.
		 */
		private String status;

		public String getAddressPoolId() {
			return this.addressPoolId;
		}

		public void setAddressPoolId(String addressPoolId) {
			this.addressPoolId = addressPoolId;
		}

		public String getServerType() {
			return this.serverType;
		}

		public void setServerType(String serverType) {
			this.serverType = serverType;
		}

		public String getVpcId() {
			return this.vpcId;
		}

		public void setVpcId(String vpcId) {
			this.vpcId = vpcId;
		}

		public String getAppId() {
			return this.appId;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public String getServerId() {
			return this.serverId;
		}

		public void setServerId(String serverId) {
			this.serverId = serverId;
		}

		public String getServerIp() {
			return this.serverIp;
		}

		public void setServerIp(String serverIp) {
			this.serverIp = serverIp;
		}

		public String getServerMappingIp() {
			return this.serverMappingIp;
		}

		public void setServerMappingIp(String serverMappingIp) {
			this.serverMappingIp = serverMappingIp;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}

	/**
	 * Delegates to the static unmarshaller with this instance and the context, and returns that
	 * result unchanged.
	 */
	@Override
	public InnerVpcDescribeAppServersResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeAppServersResponseUnmarshaller.unmarshall(this, context);
	}

}
