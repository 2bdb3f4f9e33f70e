/*
 * Holds a request id, code, message, an Integer pushed count and a Long data id. Each reads null
 * until set, and getInstance passes this object and the context to the matching unmarshaller and
 * returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcPushEipFlowMonitorDimInfoResponseUnmarshaller;

public class InnerVpcPushEipFlowMonitorDimInfoResponse extends AcsResponse {

	private String requestId;
	private String code;
	private String message;
	/**
	 * Integer wrapper: a never-set count is null, and unboxing it into an int, for example in
	 * arithmetic, throws NullPointerException.
	 */
	private Integer pushedCount;
	/**
	 * Compare two values with equals, since == on Long objects compares references outside the
	 * cached range of -128 to 127.
	 */
	private Long dataId;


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

	public Integer getPushedCount() {
		return pushedCount;
	}

	public void setPushedCount(Integer pushedCount) {
		this.pushedCount = pushedCount;
	}

	public Long getDataId() {
		return dataId;
	}

	public void setDataId(Long dataId) {
		this.dataId = dataId;
	}

	@Override
	public InnerVpcPushEipFlowMonitorDimInfoResponse getInstance(UnmarshallerContext context) {
		// The narrowed return type lets callers read the count fields without casting.
		return InnerVpcPushEipFlowMonitorDimInfoResponseUnmarshaller.unmarshall(this, context);
	}

}
