/*
 * Carries the data of one response as a flat set of string fields, each null until its setter
 * runs. Nothing here parses, converts or checks a value. getInstance passes this object and an
 * UnmarshallerContext to InnerCreateNFVEventFlowContextStepResponseUnmarshaller and returns that
 * call's result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerCreateNFVEventFlowContextStepResponseUnmarshaller;

public class InnerCreateNFVEventFlowContextStepResponse extends AcsResponse {

	private String requestId;
	private String id;
	private String regionNo;
	private String instanceId;
	private String namespace;
	private String contextInstanceId;
	private String contextNamespace;
	private String state;
	/**
	 * Here step, data and message are Strings, while the same-named fields of
	 * InnerCreateNFVEventFlowContextResponse.FlowContextStep are Long. Moving a value between the
	 * two needs an explicit conversion such as Long.valueOf, which throws NumberFormatException on
	 * non-numeric text like "abc".
	 */
	private String step;
	private String data;
	private String message;
	private String gmtModify;
	private String gmtCreate;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRegionNo() {
		return regionNo;
	}

	public void setRegionNo(String regionNo) {
		this.regionNo = regionNo;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getContextInstanceId() {
		return contextInstanceId;
	}

	public void setContextInstanceId(String contextInstanceId) {
		this.contextInstanceId = contextInstanceId;
	}

	public String getContextNamespace() {
		return contextNamespace;
	}

	public void setContextNamespace(String contextNamespace) {
		this.contextNamespace = contextNamespace;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getGmtModify() {
		return gmtModify;
	}

	public void setGmtModify(String gmtModify) {
		this.gmtModify = gmtModify;
	}

	public String getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(String gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	/**
	 * Returns whatever the unmarshaller returns for this instance and context. No field of this
	 * object is read or changed here.
	 */
	@Override
	public InnerCreateNFVEventFlowContextStepResponse getInstance(UnmarshallerContext context) {
		return InnerCreateNFVEventFlowContextStepResponseUnmarshaller.unmarshall(this, context);
	}

}
