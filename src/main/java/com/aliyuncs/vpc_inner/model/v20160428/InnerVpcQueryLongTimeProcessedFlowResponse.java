/*
 * Holds a reply listing flow records: a request id and a list of FlowDataType entries. Each entry
 * holds step position, retry counters, tokens, message routing fields, delay values and
 * timestamps. The list is kept by reference, and every field is a String or boxed type that may be
 * null. getInstance passes the object to the unmarshaller for filling.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryLongTimeProcessedFlowResponseUnmarshaller;

public class InnerVpcQueryLongTimeProcessedFlowResponse extends AcsResponse {

	private String requestId;
	/**
	 * Despite the name, this is a List, so order is kept and duplicates are allowed. FlowDataType
	 * does not override equals, so even records with identical values stay distinct.
	 */
	private List<FlowDataType> flowDataTypeSet;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public List<FlowDataType> getFlowDataTypeSet() {
		return flowDataTypeSet;
	}

	public void setFlowDataTypeSet(List<FlowDataType> flowDataTypeSet) {
		this.flowDataTypeSet = flowDataTypeSet;
	}

	/**
	 * Static nested class, so instances exist on their own with no reference to the outer
	 * response.
	 */
	public static class FlowDataType {

		/**
		 * flowId is a Long and may be null. Unboxing a null value to long throws
		 * NullPointerException.
		 */
		private Long flowId;
		private String serviceType;
		private String flowName;
		private String currentStepName;
		/**
		 * currentStep and currentStepName are separate fields. Nothing keeps the number and the
		 * name in step, so setting one leaves the other unchanged.
		 */
		private Integer currentStep;
		private String stepData;
		/**
		 * retryedTimes, autoRetryTimes and warnedTimes are Integers that may be null. A check such
		 * as getRetryedTimes() > 3 throws NullPointerException when the value is missing.
		 */
		private Integer retryedTimes;
		private String stepStatus;
		/**
		 * Boolean with three states. An if test on a null value throws NullPointerException,
		 * whereas Boolean.TRUE.equals(...) yields false.
		 */
		private Boolean singleStep;
		private String token;
		private String bizToken;
		private Long aliUid;
		private String instanceId;
		/**
		 * This requestId belongs to each flow record and is separate from the outer response's
		 * requestId. FlowDataType.setRequestId changes only this record.
		 */
		private String requestId;
		private String resultMsg;
		private String topic;
		private String tags;
		/**
		 * delayTime is a Long while delayBeginTime is a String. Combining them requires parsing
		 * the string first, and this class does no parsing.
		 */
		private Long delayTime;
		private String delayBeginTime;
		private String consumerIp;
		private Integer autoRetryTimes;
		private Integer warnedTimes;
		/**
		 * modificationTime and creationTime are plain strings. Sorting them textually gives time
		 * order only when all values share one fixed-width format.
		 */
		private String modificationTime;
		private String creationTime;

		public Long getFlowId() {
			return this.flowId;
		}

		public void setFlowId(Long flowId) {
			this.flowId = flowId;
		}

		public String getServiceType() {
			return this.serviceType;
		}

		public void setServiceType(String serviceType) {
			this.serviceType = serviceType;
		}

		public String getFlowName() {
			return this.flowName;
		}

		public void setFlowName(String flowName) {
			this.flowName = flowName;
		}

		public String getCurrentStepName() {
			return this.currentStepName;
		}

		public void setCurrentStepName(String currentStepName) {
			this.currentStepName = currentStepName;
		}

		public Integer getCurrentStep() {
			return this.currentStep;
		}

		public void setCurrentStep(Integer currentStep) {
			this.currentStep = currentStep;
		}

		public String getStepData() {
			return this.stepData;
		}

		public void setStepData(String stepData) {
			this.stepData = stepData;
		}

		public Integer getRetryedTimes() {
			return this.retryedTimes;
		}

		public void setRetryedTimes(Integer retryedTimes) {
			this.retryedTimes = retryedTimes;
		}

		public String getStepStatus() {
			return this.stepStatus;
		}

		public void setStepStatus(String stepStatus) {
			this.stepStatus = stepStatus;
		}

		public Boolean getSingleStep() {
			return this.singleStep;
		}

		public void setSingleStep(Boolean singleStep) {
			this.singleStep = singleStep;
		}

		public String getToken() {
			return this.token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getBizToken() {
			return this.bizToken;
		}

		public void setBizToken(String bizToken) {
			this.bizToken = bizToken;
		}

		public Long getAliUid() {
			return this.aliUid;
		}

		public void setAliUid(Long aliUid) {
			this.aliUid = aliUid;
		}

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public String getRequestId() {
			return this.requestId;
		}

		public void setRequestId(String requestId) {
			this.requestId = requestId;
		}

		public String getResultMsg() {
			return this.resultMsg;
		}

		public void setResultMsg(String resultMsg) {
			this.resultMsg = resultMsg;
		}

		public String getTopic() {
			return this.topic;
		}

		public void setTopic(String topic) {
			this.topic = topic;
		}

		public String getTags() {
			return this.tags;
		}

		public void setTags(String tags) {
			this.tags = tags;
		}

		public Long getDelayTime() {
			return this.delayTime;
		}

		public void setDelayTime(Long delayTime) {
			this.delayTime = delayTime;
		}

		public String getDelayBeginTime() {
			return this.delayBeginTime;
		}

		public void setDelayBeginTime(String delayBeginTime) {
			this.delayBeginTime = delayBeginTime;
		}

		public String getConsumerIp() {
			return this.consumerIp;
		}

		public void setConsumerIp(String consumerIp) {
			this.consumerIp = consumerIp;
		}

		public Integer getAutoRetryTimes() {
			return this.autoRetryTimes;
		}

		public void setAutoRetryTimes(Integer autoRetryTimes) {
			this.autoRetryTimes = autoRetryTimes;
		}

		public Integer getWarnedTimes() {
			return this.warnedTimes;
		}

		public void setWarnedTimes(Integer warnedTimes) {
			this.warnedTimes = warnedTimes;
		}

		public String getModificationTime() {
			return this.modificationTime;
		}

		public void setModificationTime(String modificationTime) {
			this.modificationTime = modificationTime;
		}

		public String getCreationTime() {
			return this.creationTime;
		}

		public void setCreationTime(String creationTime) {
			this.creationTime = creationTime;
		}
	}

	/**
	 * Delegates to the unmarshaller with this object and the context, and returns its result.
	 */
	@Override
	public InnerVpcQueryLongTimeProcessedFlowResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQueryLongTimeProcessedFlowResponseUnmarshaller.unmarshall(this, context);
	}

}
