/*
 * Holds one page of instance records, each a type, an id and an IP address string, from a describe
 * call, with the request id and the paging numbers from the reply. getInstance passes this object
 * and the unmarshaller context to the matching unmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeVpcSubnetInstancesResponseUnmarshaller;

public class InnerVpcDescribeVpcSubnetInstancesResponse extends AcsResponse {

	private String requestId;
	/**
	 * Boxed Integers; each stays null if never set, so unboxing one without a check throws
	 * NullPointerException.
	 */
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	private List<Instance> instances;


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

	public List<Instance> getInstances() {
		return instances;
	}

	public void setInstances(List<Instance> instances) {
		this.instances = instances;
	}

	public static class Instance {

		private String instanceType;
		private String instanceId;
		/**
		 * Plain text; nothing here validates the address format.
		 */
		private String ipAddress;

		public String getInstanceType() {
			return this.instanceType;
		}

		public void setInstanceType(String instanceType) {
			this.instanceType = instanceType;
		}

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public String getIpAddress() {
			return this.ipAddress;
		}

		public void setIpAddress(String ipAddress) {
			this.ipAddress = ipAddress;
		}
	}

	/**
	 * Delegates to the unmarshaller with this instance and the context.
	 */
	@Override
	public InnerVpcDescribeVpcSubnetInstancesResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeVpcSubnetInstancesResponseUnmarshaller.unmarshall(this, context);
	}

}
