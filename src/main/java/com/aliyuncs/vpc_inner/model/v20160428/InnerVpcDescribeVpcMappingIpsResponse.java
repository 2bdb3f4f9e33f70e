/*
 * Holds one page of mapping IP records from a describe call, together with the request id and the
 * total count, page number and page size the reply reports. getInstance hands this object and the
 * unmarshaller context to the matching unmarshaller and returns its result. Each MappingIp stores
 * ids, an address string, a status and a port count, all null until set.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeVpcMappingIpsResponseUnmarshaller;

public class InnerVpcDescribeVpcMappingIpsResponse extends AcsResponse {

	private String requestId;
	/**
	 * The three paging numbers are stored as given; nothing here checks that any of them is
	 * positive or that pageNumber times pageSize stays within totalCount.
	 */
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	private List<MappingIp> mappingIps;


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

	public List<MappingIp> getMappingIps() {
		return mappingIps;
	}

	public void setMappingIps(List<MappingIp> mappingIps) {
		this.mappingIps = mappingIps;
	}

	public static class MappingIp {

		private String regionNo;
		private String vpcId;
		private String vswitchId;
		private String mappingIp;
		/**
		 * Integer, so a missing count stays null and must be checked before arithmetic, since
		 * unboxing null throws NullPointerException.
		 */
		private Integer availablePortCount;
		private String status;

		public String getRegionNo() {
			return this.regionNo;
		}

		public void setRegionNo(String regionNo) {
			this.regionNo = regionNo;
		}

		public String getVpcId() {
			return this.vpcId;
		}

		public void setVpcId(String vpcId) {
			this.vpcId = vpcId;
		}

		public String getVswitchId() {
			return this.vswitchId;
		}

		public void setVswitchId(String vswitchId) {
			this.vswitchId = vswitchId;
		}

		public String getMappingIp() {
			return this.mappingIp;
		}

		public void setMappingIp(String mappingIp) {
			this.mappingIp = mappingIp;
		}

		public Integer getAvailablePortCount() {
			return this.availablePortCount;
		}

		public void setAvailablePortCount(Integer availablePortCount) {
			this.availablePortCount = availablePortCount;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}

	/**
	 * Delegates to the unmarshaller with this object and the context and returns its result.
	 */
	@Override
	public InnerVpcDescribeVpcMappingIpsResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeVpcMappingIpsResponseUnmarshaller.unmarshall(this, context);
	}

}
