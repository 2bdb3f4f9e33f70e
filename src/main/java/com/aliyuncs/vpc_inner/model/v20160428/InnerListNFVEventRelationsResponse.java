/*
 * Models one page of links between NFV events: a request id, paging integers and a list of
 * EventRelation entries. Each entry names a parent event and a child event by region number,
 * instance id and namespace. Each entry also has its own numeric id and gmt times as text. The
 * class only stores what its setters receive; it builds no tree and checks for no cycles. A caller
 * rebuilding the hierarchy must match child keys to parent keys itself. getInstance passes this
 * object and the context to the static unmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerListNFVEventRelationsResponseUnmarshaller;

public class InnerListNFVEventRelationsResponse extends AcsResponse {

	private String requestId;
	private Integer total;
	private Integer pageNo;
	private Integer pageSize;
	/**
	 * Null until set, distinct from an empty list. Setter and getter share one reference with the
	 * caller.
	 */
	private List<EventRelation> eventRelations;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public Integer getPageNo() {
		return pageNo;
	}

	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public List<EventRelation> getEventRelations() {
		return eventRelations;
	}

	public void setEventRelations(List<EventRelation> eventRelations) {
		this.eventRelations = eventRelations;
	}

	/**
	 * The class defines no equals, hashCode or key method. To match one relation's child to
	 * another's parent, callers compare region number, instance id and namespace themselves.
	 */
	public static class EventRelation {

		private Long id;
		/**
		 * The three parent fields and the three child fields are set one by one. A partly filled
		 * side, such as an instance id with a null namespace, is stored without complaint.
		 */
		private String parentEventRegionNo;
		private String parentEventInstanceId;
		private String parentEventNamespace;
		private String childEventRegionNo;
		private String childEventInstanceId;
		private String childEventNamespace;
		/**
		 * Times are Strings, so comparing them compares text rather than instants.
		 */
		private String gmtCreate;
		private String gmtModify;

		public Long getId() {
			return this.id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getParentEventRegionNo() {
			return this.parentEventRegionNo;
		}

		public void setParentEventRegionNo(String parentEventRegionNo) {
			this.parentEventRegionNo = parentEventRegionNo;
		}

		public String getParentEventInstanceId() {
			return this.parentEventInstanceId;
		}

		public void setParentEventInstanceId(String parentEventInstanceId) {
			this.parentEventInstanceId = parentEventInstanceId;
		}

		public String getParentEventNamespace() {
			return this.parentEventNamespace;
		}

		public void setParentEventNamespace(String parentEventNamespace) {
			this.parentEventNamespace = parentEventNamespace;
		}

		public String getChildEventRegionNo() {
			return this.childEventRegionNo;
		}

		public void setChildEventRegionNo(String childEventRegionNo) {
			this.childEventRegionNo = childEventRegionNo;
		}

		public String getChildEventInstanceId() {
			return this.childEventInstanceId;
		}

		public void setChildEventInstanceId(String childEventInstanceId) {
			this.childEventInstanceId = childEventInstanceId;
		}

		public String getChildEventNamespace() {
			return this.childEventNamespace;
		}

		public void setChildEventNamespace(String childEventNamespace) {
			this.childEventNamespace = childEventNamespace;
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
	}

	/**
	 * Passes this object and the context to the static unmarshall method and returns its result as
	 * this class's type.
	 */
	@Override
	public InnerListNFVEventRelationsResponse getInstance(UnmarshallerContext context) {
		return InnerListNFVEventRelationsResponseUnmarshaller.unmarshall(this, context);
	}

}
