/*
 * Carries the data of one response as plain mutable fields: a top-level record with string
 * identifiers, a state and two gmt strings, plus a list of nested FlowContextStep entries with
 * fields of their own. No member computes, converts or checks a value, and every field starts null
 * and changes only through its own setter. getInstance passes this object and an
 * UnmarshallerContext to InnerCreateNFVEventFlowContextResponseUnmarshaller and returns that
 * call's result, so the returned reference is the one to read from.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerCreateNFVEventFlowContextResponseUnmarshaller;

public class InnerCreateNFVEventFlowContextResponse extends AcsResponse {

	private String requestId;
	/**
	 * This id is a String, but FlowContextStep.id is a Long. Code that compares a step's id with
	 * this one must convert one side first, because equals between a String and a Long is always
	 * false.
	 */
	private String id;
	private String regionNo;
	private String instanceId;
	private String namespace;
	private String eventInstanceId;
	private String eventNamespace;
	private String state;
	/**
	 * Both gmt fields are plain text. Nothing here parses or checks their format, so an empty or
	 * malformed value is stored and returned unchanged.
	 */
	private String gmtModify;
	private String gmtCreate;
	/**
	 * Stays null until setFlowContextSteps runs, so check for null before iterating or calling
	 * size().
	 */
	private List<FlowContextStep> flowContextSteps;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRegionNo() {
		return regionNo;
	}

	public void setRegionNo(String regionNo) {
		this.regionNo = regionNo;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getEventInstanceId() {
		return eventInstanceId;
	}

	public void setEventInstanceId(String eventInstanceId) {
		this.eventInstanceId = eventInstanceId;
	}

	public String getEventNamespace() {
		return eventNamespace;
	}

	public void setEventNamespace(String eventNamespace) {
		this.eventNamespace = eventNamespace;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getGmtModify() {
		return gmtModify;
	}

	public void setGmtModify(String gmtModify) {
		this.gmtModify = gmtModify;
	}

	public String getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(String gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public List<FlowContextStep> getFlowContextSteps() {
		return flowContextSteps;
	}

	/**
	 * Keeps the caller's list reference, not a copy. Later changes made through either that list
	 * or getFlowContextSteps() are seen by both.
	 */
	public void setFlowContextSteps(List<FlowContextStep> flowContextSteps) {
		this.flowContextSteps = flowContextSteps;
	}

	/**
	 * One entry of flowContextSteps. Its id, step, data and message are boxed Long values that may
	 * be null, and unboxing a null one, as in long s = getStep(), throws NullPointerException.
	 */
	public static class FlowContextStep {

		private Long id;
		private String regionNo;
		private String instanceId;
		private String namespace;
		private String contextInstanceId;
		private String contextNamespace;
		private String state;
		private Long step;
		private Long data;
		private Long message;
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

		public Long getData() {
			return this.data;
		}

		public void setData(Long data) {
			this.data = data;
		}

		public Long getMessage() {
			return this.message;
		}

		public void setMessage(Long message) {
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
	 * Hands this instance and the context to the unmarshaller and returns its result unchanged.
	 * Any exception that call throws propagates from here.
	 */
	@Override
	public InnerCreateNFVEventFlowContextResponse getInstance(UnmarshallerContext context) {
		return InnerCreateNFVEventFlowContextResponseUnmarshaller.unmarshall(this, context);
	}

}
