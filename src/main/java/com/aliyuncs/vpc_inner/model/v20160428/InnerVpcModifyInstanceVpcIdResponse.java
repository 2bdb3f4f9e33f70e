/*
 * Holds the outcome of moving an instance to another VPC id: request id, code, message, desc, a
 * Boolean success flag and an asynToken String. Fields start null and change only through setters.
 * getInstance passes this object and the context to the matching unmarshaller and returns its
 * result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcModifyInstanceVpcIdResponseUnmarshaller;

public class InnerVpcModifyInstanceVpcIdResponse extends AcsResponse {

	private String requestId;
	private String code;
	private String message;
	private String desc;
	/**
	 * A boxed Boolean, so three states; unboxing a null success throws NullPointerException.
	 */
	private Boolean success;
	/**
	 * Kept as the String given; the class does nothing else with it.
	 */
	private String asynToken;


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

	public String getAsynToken() {
		return asynToken;
	}

	public void setAsynToken(String asynToken) {
		this.asynToken = asynToken;
	}

	@Override
	public InnerVpcModifyInstanceVpcIdResponse getInstance(UnmarshallerContext context) {
		return InnerVpcModifyInstanceVpcIdResponseUnmarshaller.unmarshall(this, context);
	}

}
