/*
 * Holds the reply to an admin listing call as a status block (request id, success flag, HTTP
 * status code held as text, message) and paging numbers, all boxed values that stay null until
 * set. getInstance hands this object and an UnmarshallerContext to the matching unmarshaller and
 * returns what that call returns. The setters are how that path, or a caller, fills the fields.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcAdminListVirtualBorderRoutersResponseUnmarshaller;

public class InnerVpcAdminListVirtualBorderRoutersResponse extends AcsResponse {

	private String requestId;
	private Boolean success;
	private String httpStatusCode;
	private String message;
	private Integer page;
	private Integer pageSize;
	private Integer totalCount;
	/**
	 * Held as a single Integer, not a list, so it carries one number rather than router entries.
	 */
	private Integer virtualBorderRouters;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public String getHttpStatusCode() {
		return httpStatusCode;
	}

	public void setHttpStatusCode(String httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Integer getPage() {
		return page;
	}

	public void setPage(Integer page) {
		this.page = page;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public Integer getVirtualBorderRouters() {
		return virtualBorderRouters;
	}

	public void setVirtualBorderRouters(Integer virtualBorderRouters) {
		this.virtualBorderRouters = virtualBorderRouters;
	}

	/**
	 * Passes this instance and the context to the static unmarshaller and returns that call's
	 * result unchanged, so callers should use the returned object.
	 */
	@Override
	public InnerVpcAdminListVirtualBorderRoutersResponse getInstance(UnmarshallerContext context) {
		return InnerVpcAdminListVirtualBorderRoutersResponseUnmarshaller.unmarshall(this, context);
	}

}
