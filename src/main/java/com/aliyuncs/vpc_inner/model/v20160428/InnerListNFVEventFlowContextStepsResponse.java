/*
 * Models one page of NFV event flow context steps: a request id, paging integers and a list of
 * FlowContextStep entries. Each step records its own numeric id, instance id and namespace, plus a
 * context instance id and namespace. It also holds a state, a Long step number, opaque data, a
 * message, and gmt times as text. Fields start null and change only through setters. getInstance
 * hands this object and the context to the static unmarshaller.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerListNFVEventFlowContextStepsResponseUnmarshaller;

public class InnerListNFVEventFlowContextStepsResponse extends AcsResponse {

	private String requestId;
	private Integer total;
	private Integer pageNo;
	private Integer pageSize;
	/**
	 * Kept in whatever order the list was set; nothing here sorts entries by step or id. The
	 * setter keeps the caller's reference.
	 */
	private List<FlowContextStep> flowContextSteps;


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

	public List<FlowContextStep> getFlowContextSteps() {
		return flowContextSteps;
	}

	public void setFlowContextSteps(List<FlowContextStep> flowContextSteps) {
		this.flowContextSteps = flowContextSteps;
	}

	public static class FlowContextStep {

		/**
		 * A numeric id sits beside a string instanceId and namespace, and neither is derived from
		 * the other.
		 */
		private Long id;
		private String regionNo;
		private String instanceId;
		private String namespace;
		private String contextInstanceId;
		private String contextNamespace;
		private String state;
		/**
		 * A Long, so a step can be null and must be unboxed to compare. A sequence such as 1, 2,
		 * 2, 4 is stored without any check for gaps or duplicates.
		 */
		private Long step;
		/**
		 * data and message are opaque Strings that this class never parses.
		 */
		private String data;
		private String message;
		private String gmtCreate;
		private String gmtModify;

		public Long getId() {
			return this.id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getRegionNo() {
			return this.regionNo;
		}

		public void setRegionNo(String regionNo) {
			this.regionNo = regionNo;
		}

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public String getNamespace() {
			return this.namespace;
		}

		public void setNamespace(String namespace) {
			this.namespace = namespace;
		}

		public String getContextInstanceId() {
			return this.contextInstanceId;
		}

		public void setContextInstanceId(String contextInstanceId) {
			this.contextInstanceId = contextInstanceId;
		}

		public String getContextNamespace() {
			return this.contextNamespace;
		}

		public void setContextNamespace(String contextNamespace) {
			this.contextNamespace = contextNamespace;
		}

		public String getState() {
			return this.state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public Long getStep() {
			return this.step;
		}

		public void setStep(Long step) {
			this.step = step;
		}

		public String getData() {
			return this.data;
		}

		public void setData(String data) {
			this.data = data;
		}

		public String getMessage() {
			return this.message;
		}

		public void setMessage(String message) {
			this.message = message;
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
	 * Returns whatever the static unmarshall method produces for this object and context; the
	 * method adds nothing of its own.
	 */
	@Override
	public InnerListNFVEventFlowContextStepsResponse getInstance(UnmarshallerContext context) {
		return InnerListNFVEventFlowContextStepsResponseUnmarshaller.unmarshall(this, context);
	}

}
