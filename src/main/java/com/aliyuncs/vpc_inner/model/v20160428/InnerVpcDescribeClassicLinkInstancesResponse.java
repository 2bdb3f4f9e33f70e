/*
 * Holds one page of classic-link instances: a request id, a total, the page number and size, and a
 * list of per-instance records. Values arrive through the setters. getInstance passes this object
 * and an UnmarshallerContext to the matching unmarshaller and returns what that call returns. Each
 * nested ClassicLinkInstance carries only String fields and has no logic of its own.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeClassicLinkInstancesResponseUnmarshaller;

public class InnerVpcDescribeClassicLinkInstancesResponse extends AcsResponse {

	private String requestId;
	/**
	 * These are boxed Integer values, so total, pageNumber and pageSize stay null until their
	 * setters run. Unboxing one of them before then throws NullPointerException.
	 */
	private Integer total;
	private Integer pageNumber;
	private Integer pageSize;
	/**
	 * Stays null until setClassicLinkInstances runs. The setter keeps the caller's list by
	 * reference, so later changes to that list show through getClassicLinkInstances.
	 */
	private List<ClassicLinkInstance> classicLinkInstances;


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

	public List<ClassicLinkInstance> getClassicLinkInstances() {
		return classicLinkInstances;
	}

	public void setClassicLinkInstances(List<ClassicLinkInstance> classicLinkInstances) {
		this.classicLinkInstances = classicLinkInstances;
	}

	/**
	 * One row of the instance list. Every field is a String that stays null until it is set.
	 */
	public static class ClassicLinkInstance {

		private String vpcId;
		private String regionId;
		private String instanceType;
		private String privateIp;
		private String ncIp;
		private String instanceId;

		public String getVpcId() {
			return this.vpcId;
		}

		public void setVpcId(String vpcId) {
			this.vpcId = vpcId;
		}

		public String getRegionId() {
			return this.regionId;
		}

		public void setRegionId(String regionId) {
			this.regionId = regionId;
		}

		public String getInstanceType() {
			return this.instanceType;
		}

		public void setInstanceType(String instanceType) {
			this.instanceType = instanceType;
		}

		public String getPrivateIp() {
			return this.privateIp;
		}

		public void setPrivateIp(String privateIp) {
			this.privateIp = privateIp;
		}

		public String getNcIp() {
			return this.ncIp;
		}

		public void setNcIp(String ncIp) {
			this.ncIp = ncIp;
		}

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}
	}

	/**
	 * Returns the unmarshaller's result typed as this class, so callers need no cast.
	 */
	@Override
	public InnerVpcDescribeClassicLinkInstancesResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeClassicLinkInstancesResponseUnmarshaller.unmarshall(this, context);
	}

}
