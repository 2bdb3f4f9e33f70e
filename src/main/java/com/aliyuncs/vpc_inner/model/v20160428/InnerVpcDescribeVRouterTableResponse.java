/*
 * Models one page of a router-table listing: status fields (success, httpStatusCode, message),
 * paging counters, and a list of VRouterTable records whose route entries are kept only as plain
 * strings. Every member is a bare field accessor with no validation. getInstance passes decoding
 * to InnerVpcDescribeVRouterTableResponseUnmarshaller.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeVRouterTableResponseUnmarshaller;

public class InnerVpcDescribeVRouterTableResponse extends AcsResponse {

	private String requestId;
	/**
	 * A boxed Boolean, so writing if (getSuccess()) unboxes it and throws NullPointerException
	 * when it was never set.
	 */
	private Boolean success;
	/**
	 * Held as text rather than a number, so a comparison such as "200" against 200 needs an
	 * explicit parse first.
	 */
	private String httpStatusCode;
	private String message;
	/**
	 * page, pageSize and totalCount are stored independently; nothing here checks them against
	 * each other or against the size of vRouterTables.
	 */
	private Integer page;
	private Integer pageSize;
	private Integer totalCount;
	/**
	 * Returned by reference without copying, and null until set, so an empty page and an unset
	 * list look different to callers.
	 */
	private List<VRouterTable> vRouterTables;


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

	public List<VRouterTable> getVRouterTables() {
		return vRouterTables;
	}

	public void setVRouterTables(List<VRouterTable> vRouterTables) {
		this.vRouterTables = vRouterTables;
	}

	public static class VRouterTable {

		private Long id;
		private String routerType;
		private String routerInstanceId;
		private String description;
		private String name;
		private String instanceId;
		/**
		 * A Long, while bid in the same record is a String, so the two cannot be compared without
		 * conversion.
		 */
		private Long aliUid;
		private String bid;
		private String type;
		private String status;
		/**
		 * Each entry is a bare string with no structure kept, so any fields inside an entry have
		 * to be parsed by the caller.
		 */
		private List<String> vRouterEntrys;

		public Long getId() {
			return this.id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getRouterType() {
			return this.routerType;
		}

		public void setRouterType(String routerType) {
			this.routerType = routerType;
		}

		public String getRouterInstanceId() {
			return this.routerInstanceId;
		}

		public void setRouterInstanceId(String routerInstanceId) {
			this.routerInstanceId = routerInstanceId;
		}

		public String getDescription() {
			return this.description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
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

		public String getBid() {
			return this.bid;
		}

		public void setBid(String bid) {
			this.bid = bid;
		}

		public String getType() {
			return this.type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public List<String> getVRouterEntrys() {
			return this.vRouterEntrys;
		}

		public void setVRouterEntrys(List<String> vRouterEntrys) {
			this.vRouterEntrys = vRouterEntrys;
		}
	}

	/**
	 * Passes this instance and the context to InnerVpcDescribeVRouterTableResponseUnmarshaller and
	 * returns its result typed as this class.
	 */
	@Override
	public InnerVpcDescribeVRouterTableResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeVRouterTableResponseUnmarshaller.unmarshall(this, context);
	}

}
