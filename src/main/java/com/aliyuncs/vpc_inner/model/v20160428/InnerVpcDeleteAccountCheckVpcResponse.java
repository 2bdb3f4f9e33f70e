/*
 * Models the reply to an account-deletion check for Vpc resources: a request identifier, a numeric
 * pk, identifier and task fields, and a result block of success, message, level, url and prompt.
 * Each field is set and read unchanged through its accessor pair with no validation, so unset
 * fields read as null. getInstance passes this object and the parse context to the matching
 * unmarshaller and returns what it yields.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDeleteAccountCheckVpcResponseUnmarshaller;

public class InnerVpcDeleteAccountCheckVpcResponse extends AcsResponse {

	private String requestId;
	/**
	 * Boxed Long; null when unset, so unboxing it without a check throws NullPointerException.
	 */
	private Long pk;
	private String bid;
	private String hid;
	private String country;
	private String taskIdentifier;
	private String taskExtraData;
	/**
	 * An unparsed string; convert it before any comparison by time.
	 */
	private String gmtWakeup;
	/**
	 * A String rather than a Boolean, so it is read as text and never unboxed, in contrast to the
	 * Boolean success of the create responses.
	 */
	private String success;
	private String message;
	private String level;
	private String url;
	private String prompt;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getHid() {
		return hid;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getTaskIdentifier() {
		return taskIdentifier;
	}

	public void setTaskIdentifier(String taskIdentifier) {
		this.taskIdentifier = taskIdentifier;
	}

	public String getTaskExtraData() {
		return taskExtraData;
	}

	public void setTaskExtraData(String taskExtraData) {
		this.taskExtraData = taskExtraData;
	}

	public String getGmtWakeup() {
		return gmtWakeup;
	}

	public void setGmtWakeup(String gmtWakeup) {
		this.gmtWakeup = gmtWakeup;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	@Override
	public InnerVpcDeleteAccountCheckVpcResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDeleteAccountCheckVpcResponseUnmarshaller.unmarshall(this, context);
	}

}
