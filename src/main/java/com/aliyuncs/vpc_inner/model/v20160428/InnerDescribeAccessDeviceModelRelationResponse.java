/*
 * Paged response listing model relations. The total, page number and page size describe the page,
 * and modelRelations holds the entries, each a ModelRelation with a model string and two
 * list-named string fields. Every field is null until set, and getInstance hands this object and
 * the context to the unmarshaller.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerDescribeAccessDeviceModelRelationResponseUnmarshaller;

public class InnerDescribeAccessDeviceModelRelationResponse extends AcsResponse {

	private String requestId;
	/**
	 * The paging values are boxed Integers stored as given; this class does not check that the
	 * list size matches pageSize or stays within total.
	 */
	private Integer total;
	private Integer pageNo;
	private Integer pageSize;
	private List<ModelRelation> modelRelations;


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

	/**
	 * Returns the stored list reference, not a copy, so edits made through it change this
	 * response.
	 */
	public List<ModelRelation> getModelRelations() {
		return modelRelations;
	}

	public void setModelRelations(List<ModelRelation> modelRelations) {
		this.modelRelations = modelRelations;
	}

	/**
	 * One relation entry made of three plain Strings, with no validation.
	 */
	public static class ModelRelation {

		private String model;
		/**
		 * Despite their names, portTypeList and priorityList are single Strings; nothing here
		 * splits them into items or pairs them by position.
		 */
		private String portTypeList;
		private String priorityList;

		public String getModel() {
			return this.model;
		}

		public void setModel(String model) {
			this.model = model;
		}

		public String getPortTypeList() {
			return this.portTypeList;
		}

		public void setPortTypeList(String portTypeList) {
			this.portTypeList = portTypeList;
		}

		public String getPriorityList() {
			return this.priorityList;
		}

		public void setPriorityList(String priorityList) {
			this.priorityList = priorityList;
		}
	}

	/**
	 * Delegates to the static unmarshaller with this instance and the context and returns its
	 * result.
	 */
	@Override
	public InnerDescribeAccessDeviceModelRelationResponse getInstance(UnmarshallerContext context) {
		return InnerDescribeAccessDeviceModelRelationResponseUnmarshaller.unmarshall(this, context);
	}

}
