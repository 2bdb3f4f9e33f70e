/*
 * Holds the parsed result of a classic IP-segment query: a request identifier, a total count and a
 * list of IpSegmentItem records with no paging fields. getInstance passes this object and the
 * UnmarshallerContext to the matching unmarshaller and returns its result. Each item mixes Long,
 * Integer and String fields, and all of them, including the boxed numbers, stay null until set.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeClassicIpSegmentsResponseUnmarshaller;

public class InnerVpcDescribeClassicIpSegmentsResponse extends AcsResponse {

	private String requestId;
	/**
	 * A boxed Integer that is null until set. Unboxing it into an int throws NullPointerException.
	 */
	private Integer totalCount;
	/**
	 * The list is named ipSegments while each item also carries its own ipSegment String, so
	 * getIpSegments() and getIpSegment() return different things. The list is stored and returned
	 * by reference.
	 */
	private List<IpSegmentItem> ipSegments;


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

	public List<IpSegmentItem> getIpSegments() {
		return ipSegments;
	}

	public void setIpSegments(List<IpSegmentItem> ipSegments) {
		this.ipSegments = ipSegments;
	}

	/**
	 * One segment row. Nothing in it is validated, converted or cross-checked against another
	 * field.
	 */
	public static class IpSegmentItem {

		private Long bandwidthPackageId;
		/**
		 * beginIp and endIp are held as Long numbers. The class does no conversion to dotted text
		 * and does not check that beginIp is at most endIp.
		 */
		private Long beginIp;
		private Long endIp;
		private String gateway;
		/**
		 * Both timestamps are unparsed Strings, so comparisons order the text.
		 */
		private String gmtCreate;
		private String gmtModify;
		private String ipSegment;
		private String ipType;
		private String ownerId;
		/**
		 * realMask is a boxed Integer with no range check, and unboxing null throws.
		 */
		private Integer realMask;
		private String relationKey;
		/**
		 * relationType and status are boxed Long codes whose meanings are not defined in this
		 * class. Status here is a Long, whereas the other responses hold status as a String.
		 */
		private Long relationType;
		private String serviceProvider;
		private Long status;
		private String vlanId;
		private String vportType;
		/**
		 * xgwReceive and xgwSend are independent Strings set and read with no processing.
		 */
		private String xgwReceive;
		private String xgwSend;

		public Long getBandwidthPackageId() {
			return this.bandwidthPackageId;
		}

		public void setBandwidthPackageId(Long bandwidthPackageId) {
			this.bandwidthPackageId = bandwidthPackageId;
		}

		public Long getBeginIp() {
			return this.beginIp;
		}

		public void setBeginIp(Long beginIp) {
			this.beginIp = beginIp;
		}

		public Long getEndIp() {
			return this.endIp;
		}

		public void setEndIp(Long endIp) {
			this.endIp = endIp;
		}

		public String getGateway() {
			return this.gateway;
		}

		public void setGateway(String gateway) {
			this.gateway = gateway;
		}

		public String getGmtCreate() {
			return this.gmtCreate;
		}

		public void setGmtCreate(String gmtCreate) {
			this.gmtCreate = gmtCreate;
		}

		public String getGmtModify() {
			return this.gmtModify;
		}

		public void setGmtModify(String gmtModify) {
			this.gmtModify = gmtModify;
		}

		public String getIpSegment() {
			return this.ipSegment;
		}

		public void setIpSegment(String ipSegment) {
			this.ipSegment = ipSegment;
		}

		public String getIpType() {
			return this.ipType;
		}

		public void setIpType(String ipType) {
			this.ipType = ipType;
		}

		public String getOwnerId() {
			return this.ownerId;
		}

		public void setOwnerId(String ownerId) {
			this.ownerId = ownerId;
		}

		public Integer getRealMask() {
			return this.realMask;
		}

		public void setRealMask(Integer realMask) {
			this.realMask = realMask;
		}

		public String getRelationKey() {
			return this.relationKey;
		}

		public void setRelationKey(String relationKey) {
			this.relationKey = relationKey;
		}

		public Long getRelationType() {
			return this.relationType;
		}

		public void setRelationType(Long relationType) {
			this.relationType = relationType;
		}

		public String getServiceProvider() {
			return this.serviceProvider;
		}

		public void setServiceProvider(String serviceProvider) {
			this.serviceProvider = serviceProvider;
		}

		public Long getStatus() {
			return this.status;
		}

		public void setStatus(Long status) {
			this.status = status;
		}

		public String getVlanId() {
			return this.vlanId;
		}

		public void setVlanId(String vlanId) {
			this.vlanId = vlanId;
		}

		public String getVportType() {
			return this.vportType;
		}

		public void setVportType(String vportType) {
			this.vportType = vportType;
		}

		public String getXgwReceive() {
			return this.xgwReceive;
		}

		public void setXgwReceive(String xgwReceive) {
			this.xgwReceive = xgwReceive;
		}

		public String getXgwSend() {
			return this.xgwSend;
		}

		public void setXgwSend(String xgwSend) {
			this.xgwSend = xgwSend;
		}
	}

	/**
	 * Hands this instance and the context to the static unmarshaller and returns its result.
	 */
	@Override
	public InnerVpcDescribeClassicIpSegmentsResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeClassicIpSegmentsResponseUnmarshaller.unmarshall(this, context);
	}

}
