/*
 * Models the reply to a virtual-router-entry creation call: top-level status fields (request id,
 * success flag, HTTP status code, message) plus one nested VRouterEntry describing the entry. Both
 * the outer object and the nested one are plain holders with no checks, and each getter returns
 * exactly what its setter stored. getInstance passes this object and the parse context to the
 * matching unmarshaller and returns what it yields.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCreateVRouterEntryResponseUnmarshaller;

public class InnerVpcCreateVRouterEntryResponse extends AcsResponse {

	private String requestId;
	/**
	 * Boxed Boolean, so it is null until set; unboxing it straight into a boolean, as in if
	 * (getSuccess()), throws NullPointerException when unset.
	 */
	private Boolean success;
	/**
	 * The HTTP status code is kept as text, not a number, so any numeric comparison needs the
	 * caller to parse it first.
	 */
	private String httpStatusCode;
	private String message;
	/**
	 * Stays null when no entry has been set, so check it before reading any nested field.
	 */
	private VRouterEntry vRouterEntry;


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

	public VRouterEntry getVRouterEntry() {
		return vRouterEntry;
	}

	public void setVRouterEntry(VRouterEntry vRouterEntry) {
		this.vRouterEntry = vRouterEntry;
	}

	/**
	 * Static nested holder for one entry; the create and modify times are plain strings with no
	 * date parsing, and id is a boxed Long that may be null.
	 */
	public static class VRouterEntry {

		private Long id;
		private String gmtCreate;
		private String gmtModify;
		private String destinationCidrBlock;
		private String tableInstanceId;
		private String nextRouterInstanceId;
		private String status;
		private String type;
		private String nexthopType;
		private List<String> nextHopLists;

		public Long getId() {
			return this.id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getGmtCreate() {
			return this.gmtCreate;
		}

		public void setGmtCreate(String gmtCreate) {
			this.gmtCreate = gmtCreate;
		}

		public String getGmtModify() {
			return this.gmtModify;
		}

		public void setGmtModify(String gmtModify) {
			this.gmtModify = gmtModify;
		}

		public String getDestinationCidrBlock() {
			return this.destinationCidrBlock;
		}

		public void setDestinationCidrBlock(String destinationCidrBlock) {
			this.destinationCidrBlock = destinationCidrBlock;
		}

		public String getTableInstanceId() {
			return this.tableInstanceId;
		}

		public void setTableInstanceId(String tableInstanceId) {
			this.tableInstanceId = tableInstanceId;
		}

		public String getNextRouterInstanceId() {
			return this.nextRouterInstanceId;
		}

		public void setNextRouterInstanceId(String nextRouterInstanceId) {
			this.nextRouterInstanceId = nextRouterInstanceId;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getType() {
			return this.type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getNexthopType() {
			return this.nexthopType;
		}

		public void setNexthopType(String nexthopType) {
			this.nexthopType = nexthopType;
		}

		public List<String> getNextHopLists() {
			return this.nextHopLists;
		}

		/**
		 * Stores the caller's list itself, not a copy, so later changes to that list show through
		 * getNextHopLists.
		 */
		public void setNextHopLists(List<String> nextHopLists) {
			this.nextHopLists = nextHopLists;
		}
	}

	@Override
	public InnerVpcCreateVRouterEntryResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCreateVRouterEntryResponseUnmarshaller.unmarshall(this, context);
	}

}
