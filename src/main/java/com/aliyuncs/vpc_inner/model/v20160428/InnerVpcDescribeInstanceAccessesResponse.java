/*
 * Holds one page of instance-access mappings: a request id, totalCount, pageNumber, pageSize and a
 * list of InstanceAccess records. Each record links an appId, a VPC and an instance to an instance
 * IP and port, a mapping IP and port, and a status string. This is the type named by
 * InnerVpcDescribeInstanceAccessesRequest.getResponseClass. getInstance passes this object and the
 * context to the matching unmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeInstanceAccessesResponseUnmarshaller;

public class InnerVpcDescribeInstanceAccessesResponse extends AcsResponse {

	private String requestId;
	/**
	 * Boxed Integer values that stay null until set. They are separate from the request's
	 * pageNumber and pageSize, and nothing here compares the two.
	 */
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	private List<InstanceAccess> instanceAccesses;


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

	public List<InstanceAccess> getInstanceAccesses() {
		return instanceAccesses;
	}

	public void setInstanceAccesses(List<InstanceAccess> instanceAccesses) {
		this.instanceAccesses = instanceAccesses;
	}

	public static class InstanceAccess {

		private String appId;
		private String vpcId;
		private String instanceId;
		private String instanceIp;
		/**
		 * Ports are boxed Integer values, so an unset port is null rather than 0. Nothing here
		 * limits them to the 0 to 65535 range.
		 */
		private Integer instancePort;
		/**
		 * mappingIp and mappingPort are paired with instanceIp and instancePort. The class keeps
		 * all four as given and never checks that they belong together.
		 */
		private String mappingIp;
		private Integer mappingPort;
		private String status;

		public String getAppId() {
			return this.appId;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public String getVpcId() {
			return this.vpcId;
		}

		public void setVpcId(String vpcId) {
			this.vpcId = vpcId;
		}

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public String getInstanceIp() {
			return this.instanceIp;
		}

		public void setInstanceIp(String instanceIp) {
			this.instanceIp = instanceIp;
		}

		public Integer getInstancePort() {
			return this.instancePort;
		}

		public void setInstancePort(Integer instancePort) {
			this.instancePort = instancePort;
		}

		public String getMappingIp() {
			return this.mappingIp;
		}

		public void setMappingIp(String mappingIp) {
			this.mappingIp = mappingIp;
		}

		public Integer getMappingPort() {
			return this.mappingPort;
		}

		public void setMappingPort(Integer mappingPort) {
			this.mappingPort = mappingPort;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}

	/**
	 * Delegates to the unmarshaller with this instance and the context, and returns its result
	 * typed as this class.
	 */
	@Override
	public InnerVpcDescribeInstanceAccessesResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeInstanceAccessesResponseUnmarshaller.unmarshall(this, context);
	}

}
