/*
 * Paged response listing NAT public IPs. Besides totalCount, pageNumber and pageSize, it reports
 * usedCount and availableCount, and natPublicIps holds one NatPublicIp per entry with status,
 * address, bandwidth, business type and the associated instance id and type. Each field is a plain
 * holder that is null until set; no value is derived from another. getInstance passes this object
 * and the context to the unmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerDescribeNatPublicIpResponseUnmarshaller;

public class InnerDescribeNatPublicIpResponse extends AcsResponse {

	private String requestId;
	/**
	 * The five counters are independent boxed Integers. This class never checks that usedCount
	 * plus availableCount adds up to anything, or that the list length matches pageSize.
	 */
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	/**
	 * usedCount and availableCount are taken as given rather than computed from the entries, so
	 * counting statuses in natPublicIps need not reproduce them.
	 */
	private Integer usedCount;
	private Integer availableCount;
	private List<NatPublicIp> natPublicIps;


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

	public Integer getUsedCount() {
		return usedCount;
	}

	public void setUsedCount(Integer usedCount) {
		this.usedCount = usedCount;
	}

	public Integer getAvailableCount() {
		return availableCount;
	}

	public void setAvailableCount(Integer availableCount) {
		this.availableCount = availableCount;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it affect this response.
	 */
	public List<NatPublicIp> getNatPublicIps() {
		return natPublicIps;
	}

	public void setNatPublicIps(List<NatPublicIp> natPublicIps) {
		this.natPublicIps = natPublicIps;
	}

	/**
	 * One NAT public IP entry made only of Strings, with no parsing or validation of any of them.
	 */
	public static class NatPublicIp {

		private String status;
		private String natPublicIp;
		/**
		 * Bandwidth is a String, not a number, so a caller must parse it before comparing or
		 * summing values.
		 */
		private String bandwidth;
		private String businessType;
		/**
		 * The associated instance id and type are two separate Strings; nothing enforces that both
		 * are set together.
		 */
		private String associatedInstanceId;
		private String associatedInstanceType;

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getNatPublicIp() {
			return this.natPublicIp;
		}

		public void setNatPublicIp(String natPublicIp) {
			this.natPublicIp = natPublicIp;
		}

		public String getBandwidth() {
			return this.bandwidth;
		}

		public void setBandwidth(String bandwidth) {
			this.bandwidth = bandwidth;
		}

		public String getBusinessType() {
			return this.businessType;
		}

		public void setBusinessType(String businessType) {
			this.businessType = businessType;
		}

		public String getAssociatedInstanceId() {
			return this.associatedInstanceId;
		}

		public void setAssociatedInstanceId(String associatedInstanceId) {
			this.associatedInstanceId = associatedInstanceId;
		}

		public String getAssociatedInstanceType() {
			return this.associatedInstanceType;
		}

		public void setAssociatedInstanceType(String associatedInstanceType) {
			this.associatedInstanceType = associatedInstanceType;
		}
	}

	/**
	 * Returns what the static unmarshaller builds from this object and the context.
	 */
	@Override
	public InnerDescribeNatPublicIpResponse getInstance(UnmarshallerContext context) {
		return InnerDescribeNatPublicIpResponseUnmarshaller.unmarshall(this, context);
	}

}
