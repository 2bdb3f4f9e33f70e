/*
 * Holds the reply to one inner VPC CSW command query as four String fields: requestId, code,
 * message and content. Each field stays null until its setter runs.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryCswCommandResponseUnmarshaller;

public class InnerVpcQueryCswCommandResponse extends AcsResponse {

	private String requestId;
	private String code;
	private String message;
	private String content;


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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Hands this object and the parse context to the matching unmarshaller and returns whatever
	 * that call gives back. Nothing is parsed in this class itself.
	 */
	@Override
	public InnerVpcQueryCswCommandResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQueryCswCommandResponseUnmarshaller.unmarshall(this, context);
	}

}
