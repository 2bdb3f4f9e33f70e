/*
 * Models one page of Ubsms message records together with the call's outcome: request ID, numeric
 * HTTP status, code, success flag, message and paging counters. Each UbsmsMessage is a plain
 * record with two timestamps, instance and aliUid IDs, a numeric status, an action, a message, a
 * result and a token. Neither class validates or derives anything, so values come out of the
 * getters exactly as they went into the setters. getInstance passes this object and the
 * UnmarshallerContext to the Ubsms unmarshaller and returns that call's result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryUbsmsResponseUnmarshaller;

public class InnerVpcQueryUbsmsResponse extends AcsResponse {

	private String requestId;
	/**
	 * Unlike several sibling responses, httpStatusCode is an Integer here, so compare it
	 * numerically; it is null, not 0, when never set.
	 */
	private Integer httpStatusCode;
	private String code;
	private Boolean success;
	private String message;
	private Integer pageSize;
	private Integer pageNumber;
	/**
	 * pageSize, pageNumber and totalCount are stored as given, and no code here ties totalCount to
	 * the size of ubsmsMessageList.
	 */
	private Integer totalCount;
	/**
	 * The list reference is kept and handed back unchanged, so edits made through
	 * getUbsmsMessageList alter this response's contents.
	 */
	private List<UbsmsMessage> ubsmsMessageList;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Integer getHttpStatusCode() {
		return httpStatusCode;
	}

	public void setHttpStatusCode(Integer httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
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

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public List<UbsmsMessage> getUbsmsMessageList() {
		return ubsmsMessageList;
	}

	public void setUbsmsMessageList(List<UbsmsMessage> ubsmsMessageList) {
		this.ubsmsMessageList = ubsmsMessageList;
	}

	/**
	 * Static nested, so a record can be built without an outer response instance.
	 */
	public static class UbsmsMessage {

		/**
		 * gmtCreated and gmtModified are plain strings; nothing here parses or checks their
		 * format, so callers that need dates must parse them.
		 */
		private String gmtCreated;
		private String gmtModified;
		private String instanceId;
		private Long aliUid;
		/**
		 * status is an Integer in this record, unlike the String status held by the other records
		 * in this package; null means it was never set.
		 */
		private Integer status;
		private String action;
		/**
		 * This per-record message is separate from the outer response's message field, and the two
		 * are never linked.
		 */
		private String message;
		private String result;
		private String token;

		public String getGmtCreated() {
			return this.gmtCreated;
		}

		public void setGmtCreated(String gmtCreated) {
			this.gmtCreated = gmtCreated;
		}

		public String getGmtModified() {
			return this.gmtModified;
		}

		public void setGmtModified(String gmtModified) {
			this.gmtModified = gmtModified;
		}

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public Long getAliUid() {
			return this.aliUid;
		}

		public void setAliUid(Long aliUid) {
			this.aliUid = aliUid;
		}

		public Integer getStatus() {
			return this.status;
		}

		public void setStatus(Integer status) {
			this.status = status;
		}

		public String getAction() {
			return this.action;
		}

		public void setAction(String action) {
			this.action = action;
		}

		public String getMessage() {
			return this.message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getResult() {
			return this.result;
		}

		public void setResult(String result) {
			this.result = result;
		}

		public String getToken() {
			return this.token;
		}

		public void setToken(String token) {
			this.token = token;
		}
	}

	/**
	 * Delegates to InnerVpcQueryUbsmsResponseUnmarshaller with this object and the context, and
	 * returns that result as the response.
	 */
	@Override
	public InnerVpcQueryUbsmsResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQueryUbsmsResponseUnmarshaller.unmarshall(this, context);
	}

}
