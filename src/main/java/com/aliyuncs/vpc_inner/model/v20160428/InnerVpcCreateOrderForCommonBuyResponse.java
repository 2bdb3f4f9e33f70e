/*
 * Response bean of six properties, five Strings and a Boolean success flag, each null until set.
 * getInstance hands this object and the UnmarshallerContext to
 * InnerVpcCreateOrderForCommonBuyResponseUnmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCreateOrderForCommonBuyResponseUnmarshaller;

public class InnerVpcCreateOrderForCommonBuyResponse extends AcsResponse {

	private String requestId;
	private String code;
	private String message;
	private String desc;
	/**
	 * success, code and message are separate fields and nothing here keeps them consistent. Test
	 * success with Boolean.TRUE.equals so that an unset flag reads as false instead of throwing on
	 * unboxing.
	 */
	private Boolean success;
	private String orderId;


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

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	@Override
	public InnerVpcCreateOrderForCommonBuyResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCreateOrderForCommonBuyResponseUnmarshaller.unmarshall(this, context);
	}

}
