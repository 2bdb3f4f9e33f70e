/*
 * Holds a label config reply whose request id, code, message, list result and success flag are all
 * plain strings. getInstance passes the object to the unmarshaller for filling.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryLabelConfigResponseUnmarshaller;

public class InnerVpcQueryLabelConfigResponse extends AcsResponse {

	private String requestId;
	private String code;
	private String message;
	/**
	 * listResult and success are Strings, so a list arrives as one text value and success is not a
	 * Boolean. Boolean.parseBoolean(getSuccess()) yields false for null and for any text other
	 * than "true", ignoring case.
	 */
	private String listResult;
	private String success;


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

	public String getListResult() {
		return listResult;
	}

	public void setListResult(String listResult) {
		this.listResult = listResult;
	}

	public String getSuccess() {
		return success;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	/**
	 * Returns what the unmarshaller builds from this object and the context.
	 */
	@Override
	public InnerVpcQueryLabelConfigResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQueryLabelConfigResponseUnmarshaller.unmarshall(this, context);
	}

}
