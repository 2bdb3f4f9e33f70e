/*
 * Holds the result of the InnerVpcFlowLogConfigSlsInfo call as plain fields: a request id, code,
 * success flag and message, plus an endpoint, source and target log project and log store names,
 * and endpointAvs. Each field starts null and changes only through its setter. getInstance passes
 * this object and the unmarshaller context to the matching unmarshaller and returns that call's
 * result, so any values the response ends up with come from there or from direct setter calls.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcFlowLogConfigSlsInfoResponseUnmarshaller;

public class InnerVpcFlowLogConfigSlsInfoResponse extends AcsResponse {

	private String requestId;
	private String code;
	/**
	 * A boxed Boolean has three states: true, false, or null when nothing set it. Unboxing a null
	 * into a boolean throws NullPointerException, so check for null first.
	 */
	private Boolean success;
	private String message;
	private String endpoint;
	private String sourceLogProject;
	private String sourceLogStore;
	private String targetLogProject;
	private String targetLogStore;
	private String endpointAvs;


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

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getSourceLogProject() {
		return sourceLogProject;
	}

	public void setSourceLogProject(String sourceLogProject) {
		this.sourceLogProject = sourceLogProject;
	}

	public String getSourceLogStore() {
		return sourceLogStore;
	}

	public void setSourceLogStore(String sourceLogStore) {
		this.sourceLogStore = sourceLogStore;
	}

	public String getTargetLogProject() {
		return targetLogProject;
	}

	public void setTargetLogProject(String targetLogProject) {
		this.targetLogProject = targetLogProject;
	}

	public String getTargetLogStore() {
		return targetLogStore;
	}

	public void setTargetLogStore(String targetLogStore) {
		this.targetLogStore = targetLogStore;
	}

	public String getEndpointAvs() {
		return endpointAvs;
	}

	public void setEndpointAvs(String endpointAvs) {
		this.endpointAvs = endpointAvs;
	}

	/**
	 * Returns whatever the unmarshaller returns for this object and context, which need not be
	 * this same instance.
	 */
	@Override
	public InnerVpcFlowLogConfigSlsInfoResponse getInstance(UnmarshallerContext context) {
		return InnerVpcFlowLogConfigSlsInfoResponseUnmarshaller.unmarshall(this, context);
	}

}
