/*
 * Holds the result of an instance info query: a top-level request id, code, message, desc and a
 * Boolean success flag, plus a list of InstancesItem records. Each record mixes String fields
 * (resourceStatus, chargeType, bid, marketType, instanceId, billingTag) with a Boolean autoRenewal
 * and Long ids and times. getInstance passes this object and the context to the matching
 * unmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeInstanceSpInfoResponseUnmarshaller;

public class InnerVpcDescribeInstanceSpInfoResponse extends AcsResponse {

	private String requestId;
	private String code;
	private String message;
	private String desc;
	/**
	 * A boxed Boolean, so null is neither true nor false. Boolean.TRUE.equals(getSuccess()) avoids
	 * the NullPointerException that unboxing null would throw.
	 */
	private Boolean success;
	private List<InstancesItem> instances;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public List<InstancesItem> getInstances() {
		return instances;
	}

	public void setInstances(List<InstancesItem> instances) {
		this.instances = instances;
	}

	public static class InstancesItem {

		private String resourceStatus;
		private String chargeType;
		private String bid;
		private String marketType;
		/**
		 * A boxed Boolean that is null until set. Read it with the same null care as success.
		 */
		private Boolean autoRenewal;
		private String instanceId;
		/**
		 * aliUid and buyerId are Long values that are null when unset. Unboxing either to long
		 * throws NullPointerException in that case.
		 */
		private Long aliUid;
		private Long buyerId;
		private String billingTag;
		/**
		 * createdTime and endTime are Long values, unlike the String time fields of other
		 * responses in this package. This class fixes no unit, so a subtraction such as 5000 -
		 * 2000 = 3000 is only a plain number.
		 */
		private Long createdTime;
		private Long endTime;

		public String getResourceStatus() {
			return this.resourceStatus;
		}

		public void setResourceStatus(String resourceStatus) {
			this.resourceStatus = resourceStatus;
		}

		public String getChargeType() {
			return this.chargeType;
		}

		public void setChargeType(String chargeType) {
			this.chargeType = chargeType;
		}

		public String getBid() {
			return this.bid;
		}

		public void setBid(String bid) {
			this.bid = bid;
		}

		public String getMarketType() {
			return this.marketType;
		}

		public void setMarketType(String marketType) {
			this.marketType = marketType;
		}

		public Boolean getAutoRenewal() {
			return this.autoRenewal;
		}

		public void setAutoRenewal(Boolean autoRenewal) {
			this.autoRenewal = autoRenewal;
		}

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public Long getAliUid() {
			return this.aliUid;
		}

		public void setAliUid(Long aliUid) {
			this.aliUid = aliUid;
		}

		public Long getBuyerId() {
			return this.buyerId;
		}

		public void setBuyerId(Long buyerId) {
			this.buyerId = buyerId;
		}

		public String getBillingTag() {
			return this.billingTag;
		}

		public void setBillingTag(String billingTag) {
			this.billingTag = billingTag;
		}

		public Long getCreatedTime() {
			return this.createdTime;
		}

		public void setCreatedTime(Long createdTime) {
			this.createdTime = createdTime;
		}

		public Long getEndTime() {
			return this.endTime;
		}

		public void setEndTime(Long endTime) {
			this.endTime = endTime;
		}
	}

	/**
	 * Delegates to the unmarshaller with this instance and the context, and returns its result
	 * typed as this class.
	 */
	@Override
	public InnerVpcDescribeInstanceSpInfoResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeInstanceSpInfoResponseUnmarshaller.unmarshall(this, context);
	}

}
