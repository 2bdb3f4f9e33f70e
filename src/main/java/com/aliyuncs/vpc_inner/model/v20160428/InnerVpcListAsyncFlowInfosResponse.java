/*
 * Holds one page of async flow records: the Integer counters totalCount, pageNumber and pageSize,
 * plus a list of FlowInfo entries, each a flat set of flow fields. The counters and the list are
 * independent fields; nothing here checks that the list size matches pageSize or totalCount.
 * getInstance passes this object and the context to the matching unmarshaller and returns its
 * result, so the values come from there or from the setters.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcListAsyncFlowInfosResponseUnmarshaller;

public class InnerVpcListAsyncFlowInfosResponse extends AcsResponse {

	private String requestId;
	/**
	 * These counters are Integer wrappers, so each is null when never set; unboxing one into an
	 * int without a check throws NullPointerException.
	 */
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	private List<FlowInfo> flowInfos;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Returns the stored list reference itself, not a copy, so changes made through it show up in
	 * this response; it is null until setFlowInfos runs.
	 */
	public List<FlowInfo> getFlowInfos() {
		return flowInfos;
	}

	public void setFlowInfos(List<FlowInfo> flowInfos) {
		this.flowInfos = flowInfos;
	}

	/**
	 * One flow record. Being static, it can be created without an enclosing response, and it
	 * carries its own requestId apart from the outer one.
	 */
	public static class FlowInfo {

		private String requestId;
		/**
		 * Both timestamps are kept as the Long values given; nothing in this class turns them into
		 * dates or checks their order.
		 */
		private Long gmtModified;
		private Long gmtCreate;
		private String regionNo;
		private String instanceId;
		/**
		 * Kept as a Long, unlike instanceId and flowId, which are Strings.
		 */
		private Long aliUid;
		private String flowId;
		private String flowName;
		private String status;
		private String context;
		private String systemType;
		private String env;

		public String getRequestId() {
			return this.requestId;
		}

		public void setRequestId(String requestId) {
			this.requestId = requestId;
		}

		public Long getGmtModified() {
			return this.gmtModified;
		}

		public void setGmtModified(Long gmtModified) {
			this.gmtModified = gmtModified;
		}

		public Long getGmtCreate() {
			return this.gmtCreate;
		}

		public void setGmtCreate(Long gmtCreate) {
			this.gmtCreate = gmtCreate;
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

		public Long getAliUid() {
			return this.aliUid;
		}

		public void setAliUid(Long aliUid) {
			this.aliUid = aliUid;
		}

		public String getFlowId() {
			return this.flowId;
		}

		public void setFlowId(String flowId) {
			this.flowId = flowId;
		}

		public String getFlowName() {
			return this.flowName;
		}

		public void setFlowName(String flowName) {
			this.flowName = flowName;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getContext() {
			return this.context;
		}

		public void setContext(String context) {
			this.context = context;
		}

		public String getSystemType() {
			return this.systemType;
		}

		public void setSystemType(String systemType) {
			this.systemType = systemType;
		}

		public String getEnv() {
			return this.env;
		}

		public void setEnv(String env) {
			this.env = env;
		}
	}

	@Override
	public InnerVpcListAsyncFlowInfosResponse getInstance(UnmarshallerContext context) {
		return InnerVpcListAsyncFlowInfosResponseUnmarshaller.unmarshall(this, context);
	}

}
