/*
 * Holds the parsed result of an IP-segment query: a request identifier, one overall count and a
 * list of IpSegment records, with no page-number or page-size fields. getInstance passes this
 * object and the UnmarshallerContext to the matching unmarshaller and returns its result. All
 * fields are null until set.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeAzIpSegmentsResponseUnmarshaller;

public class InnerVpcDescribeAzIpSegmentsResponse extends AcsResponse {

	private String requestId;
	/**
	 * This count belongs to the whole response and is separate from each IpSegment's own
	 * totalCount. Nothing ties the two together.
	 */
	private Integer totalCount;
	private List<IpSegment> ipSegments;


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

	public List<IpSegment> getIpSegments() {
		return ipSegments;
	}

	/**
	 * The list reference is stored as given and returned as is, so it is shared with the caller.
	 */
	public void setIpSegments(List<IpSegment> ipSegments) {
		this.ipSegments = ipSegments;
	}

	/**
	 * One segment record that mixes types: some counts are Integer while availableCount is a
	 * String.
	 */
	public static class IpSegment {

		/**
		 * availableCount is a String while inUseCount and totalCount are Integer. Comparing them
		 * needs availableCount parsed first, and that parse throws on null or non-numeric text.
		 */
		private String availableCount;
		private String cidrBlock;
		private String ipType;
		private String availableZoneId;
		private Integer inUseCount;
		private String serviceProvider;
		private Integer totalCount;

		public String getAvailableCount() {
			return this.availableCount;
		}

		public void setAvailableCount(String availableCount) {
			this.availableCount = availableCount;
		}

		public String getCidrBlock() {
			return this.cidrBlock;
		}

		public void setCidrBlock(String cidrBlock) {
			this.cidrBlock = cidrBlock;
		}

		public String getIpType() {
			return this.ipType;
		}

		public void setIpType(String ipType) {
			this.ipType = ipType;
		}

		public String getAvailableZoneId() {
			return this.availableZoneId;
		}

		public void setAvailableZoneId(String availableZoneId) {
			this.availableZoneId = availableZoneId;
		}

		public Integer getInUseCount() {
			return this.inUseCount;
		}

		public void setInUseCount(Integer inUseCount) {
			this.inUseCount = inUseCount;
		}

		public String getServiceProvider() {
			return this.serviceProvider;
		}

		public void setServiceProvider(String serviceProvider) {
			this.serviceProvider = serviceProvider;
		}

		public Integer getTotalCount() {
			return this.totalCount;
		}

		public void setTotalCount(Integer totalCount) {
			this.totalCount = totalCount;
		}
	}

	/**
	 * Delegates to the static unmarshaller with this instance and the context, and returns its
	 * result.
	 */
	@Override
	public InnerVpcDescribeAzIpSegmentsResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeAzIpSegmentsResponseUnmarshaller.unmarshall(this, context);
	}

}
