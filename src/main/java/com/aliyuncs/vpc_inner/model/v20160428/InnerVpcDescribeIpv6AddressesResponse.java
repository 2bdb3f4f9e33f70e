/*
 * Holds one page of IPv6 addresses: a request id, totalCount, pageNumber, pageSize and a list of
 * Ipv6Address records. Each record holds the owning instance, vSwitch and VPC ids, the address, a
 * bound instance id and bind type, a status and an Integer bandwidth. getInstance passes this
 * object and the context to the matching unmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeIpv6AddressesResponseUnmarshaller;

public class InnerVpcDescribeIpv6AddressesResponse extends AcsResponse {

	private String requestId;
	/**
	 * Boxed Integer values that stay null until set, so unboxing one before its setter runs throws
	 * NullPointerException.
	 */
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	private List<Ipv6Address> ipv6Addresses;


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

	public List<Ipv6Address> getIpv6Addresses() {
		return ipv6Addresses;
	}

	public void setIpv6Addresses(List<Ipv6Address> ipv6Addresses) {
		this.ipv6Addresses = ipv6Addresses;
	}

	public static class Ipv6Address {

		/**
		 * instanceId and bindInstanceId are separate fields, and the class does not require them
		 * to match.
		 */
		private String instanceId;
		/**
		 * The accessors are getVSwitchId and setVSwitchId, so by the JavaBeans rule the derived
		 * property name is VSwitchId, not vSwitchId.
		 */
		private String vSwitchId;
		private String vpcId;
		private String ipAddress;
		private String bindInstanceId;
		private String bindType;
		private String status;
		/**
		 * An Integer that is null when unset, whereas GlobalAccelerationInstance keeps bandwidth
		 * as a String.
		 */
		private Integer bandwidth;

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public String getVSwitchId() {
			return this.vSwitchId;
		}

		public void setVSwitchId(String vSwitchId) {
			this.vSwitchId = vSwitchId;
		}

		public String getVpcId() {
			return this.vpcId;
		}

		public void setVpcId(String vpcId) {
			this.vpcId = vpcId;
		}

		public String getIpAddress() {
			return this.ipAddress;
		}

		public void setIpAddress(String ipAddress) {
			this.ipAddress = ipAddress;
		}

		public String getBindInstanceId() {
			return this.bindInstanceId;
		}

		public void setBindInstanceId(String bindInstanceId) {
			this.bindInstanceId = bindInstanceId;
		}

		public String getBindType() {
			return this.bindType;
		}

		public void setBindType(String bindType) {
			this.bindType = bindType;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public Integer getBandwidth() {
			return this.bandwidth;
		}

		public void setBandwidth(Integer bandwidth) {
			this.bandwidth = bandwidth;
		}
	}

	/**
	 * Delegates to the unmarshaller with this instance and the context, and returns its result
	 * typed as this class.
	 */
	@Override
	public InnerVpcDescribeIpv6AddressesResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeIpv6AddressesResponseUnmarshaller.unmarshall(this, context);
	}

}
