/*
 * Carries the data of one response as four strings and the Long rt, each null until its setter
 * runs. getInstance passes this object and the context to
 * InnerDeleteCommonApiConfigResponseUnmarshaller and returns that call's result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerDeleteCommonApiConfigResponseUnmarshaller;

public class InnerDeleteCommonApiConfigResponse extends AcsResponse {

	private String requestId;
	private String code;
	private String message;
	private String desc;
	/**
	 * A boxed Long. Unboxing it while unset, as in long t = getRt(), throws NullPointerException,
	 * so check for null first.
	 */
	private Long rt;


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

	public Long getRt() {
		return rt;
	}

	public void setRt(Long rt) {
		this.rt = rt;
	}

	@Override
	public InnerDeleteCommonApiConfigResponse getInstance(UnmarshallerContext context) {
		return InnerDeleteCommonApiConfigResponseUnmarshaller.unmarshall(this, context);
	}

}
