/*
 * Models one page of NFV events: a request id, paging integers and a list of Event entries. Each
 * event carries its identity and source, the scheduler and handler addresses, a state and a
 * schedule state, and a message and data with a data schema namespace. It also holds three gmt
 * times as text, retry, delay and priority settings as strings, a context string, and handled and
 * maximum handle counts. All fields start null and are set only by setters. Nothing here derives
 * or checks one field from another. getInstance hands this object and the context to the static
 * unmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerListNFVEventsResponseUnmarshaller;

public class InnerListNFVEventsResponse extends AcsResponse {

	private String requestId;
	private Integer total;
	private Integer pageNo;
	private Integer pageSize;
	/**
	 * The field is nFVEvents of element type Event, reached through getNFVEvents and setNFVEvents.
	 * The setter stores the caller's reference as is.
	 */
	private List<Event> nFVEvents;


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

	public List<Event> getNFVEvents() {
		return nFVEvents;
	}

	public void setNFVEvents(List<Event> nFVEvents) {
		this.nFVEvents = nFVEvents;
	}

	public static class Event {

		private Long id;
		private String regionNo;
		private String instanceId;
		private String namespace;
		private String sourceInstanceId;
		private String sourceNamespace;
		/**
		 * Both addresses are plain Strings; nothing here parses or checks their format.
		 */
		private String schedulerIp;
		private String handlerIp;
		private String state;
		/**
		 * scheduleState is kept apart from state, and this class never sets one from the other.
		 */
		private String scheduleState;
		private String message;
		private String data;
		private String dataSchemaNamespace;
		private String gmtCreate;
		private String gmtModify;
		private String gmtScheduled;
		/**
		 * Retry, delay and the context are opaque Strings; this class does not interpret them.
		 */
		private String timeoutRetryPolicy;
		private String delayPolicy;
		private String context;
		/**
		 * Stored as a String, so ordering events by priority compares text. For example, "10"
		 * sorts before "9".
		 */
		private String priority;
		/**
		 * Two independent Longs that nothing here compares. For example, handledTimes 4 with
		 * maxHandleTimes 3 is stored as is, and either value may be null.
		 */
		private Long handledTimes;
		private Long maxHandleTimes;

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

		public String getSourceInstanceId() {
			return this.sourceInstanceId;
		}

		public void setSourceInstanceId(String sourceInstanceId) {
			this.sourceInstanceId = sourceInstanceId;
		}

		public String getSourceNamespace() {
			return this.sourceNamespace;
		}

		public void setSourceNamespace(String sourceNamespace) {
			this.sourceNamespace = sourceNamespace;
		}

		public String getSchedulerIp() {
			return this.schedulerIp;
		}

		public void setSchedulerIp(String schedulerIp) {
			this.schedulerIp = schedulerIp;
		}

		public String getHandlerIp() {
			return this.handlerIp;
		}

		public void setHandlerIp(String handlerIp) {
			this.handlerIp = handlerIp;
		}

		public String getState() {
			return this.state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getScheduleState() {
			return this.scheduleState;
		}

		public void setScheduleState(String scheduleState) {
			this.scheduleState = scheduleState;
		}

		public String getMessage() {
			return this.message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getData() {
			return this.data;
		}

		public void setData(String data) {
			this.data = data;
		}

		public String getDataSchemaNamespace() {
			return this.dataSchemaNamespace;
		}

		public void setDataSchemaNamespace(String dataSchemaNamespace) {
			this.dataSchemaNamespace = dataSchemaNamespace;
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

		public String getGmtScheduled() {
			return this.gmtScheduled;
		}

		public void setGmtScheduled(String gmtScheduled) {
			this.gmtScheduled = gmtScheduled;
		}

		public String getTimeoutRetryPolicy() {
			return this.timeoutRetryPolicy;
		}

		public void setTimeoutRetryPolicy(String timeoutRetryPolicy) {
			this.timeoutRetryPolicy = timeoutRetryPolicy;
		}

		public String getDelayPolicy() {
			return this.delayPolicy;
		}

		public void setDelayPolicy(String delayPolicy) {
			this.delayPolicy = delayPolicy;
		}

		public String getContext() {
			return this.context;
		}

		public void setContext(String context) {
			this.context = context;
		}

		public String getPriority() {
			return this.priority;
		}

		public void setPriority(String priority) {
			this.priority = priority;
		}

		public Long getHandledTimes() {
			return this.handledTimes;
		}

		public void setHandledTimes(Long handledTimes) {
			this.handledTimes = handledTimes;
		}

		public Long getMaxHandleTimes() {
			return this.maxHandleTimes;
		}

		public void setMaxHandleTimes(Long maxHandleTimes) {
			this.maxHandleTimes = maxHandleTimes;
		}
	}

	/**
	 * Delegates to the static unmarshall method with this object and the context and returns its
	 * result unchanged.
	 */
	@Override
	public InnerListNFVEventsResponse getInstance(UnmarshallerContext context) {
		return InnerListNFVEventsResponseUnmarshaller.unmarshall(this, context);
	}

}
