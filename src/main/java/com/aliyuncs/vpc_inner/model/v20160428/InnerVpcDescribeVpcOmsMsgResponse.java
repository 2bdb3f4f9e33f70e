/*
 * Holds a list of VpcOmsMsg records from a describe call, plus the request id. getInstance passes
 * this object and the unmarshaller context to the matching unmarshaller and returns what it
 * returns. VpcOmsMsg stores text fields and one Boolean, each null until its setter runs.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeVpcOmsMsgResponseUnmarshaller;

public class InnerVpcDescribeVpcOmsMsgResponse extends AcsResponse {

	private String requestId;
	/**
	 * Returned as the same list reference the setter received, so caller edits show through.
	 */
	private List<VpcOmsMsg> vpcOmsMsgs;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public List<VpcOmsMsg> getVpcOmsMsgs() {
		return vpcOmsMsgs;
	}

	public void setVpcOmsMsgs(List<VpcOmsMsg> vpcOmsMsgs) {
		this.vpcOmsMsgs = vpcOmsMsgs;
	}

	public static class VpcOmsMsg {

		private String aliUid;
		private String status;
		private String instanceInfoMessage;
		private String actionType;
		/**
		 * Boolean, so getInstanceResultMessage yields true, false or null rather than text like
		 * instanceInfoMessage does.
		 */
		private Boolean instanceResultMessage;
		private String instanceId;
		private String env;
		/**
		 * Kept as a String, so a caller needing a number must parse it and handle both null and
		 * non-numeric text.
		 */
		private String retryTimes;

		public String getAliUid() {
			return this.aliUid;
		}

		public void setAliUid(String aliUid) {
			this.aliUid = aliUid;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getInstanceInfoMessage() {
			return this.instanceInfoMessage;
		}

		public void setInstanceInfoMessage(String instanceInfoMessage) {
			this.instanceInfoMessage = instanceInfoMessage;
		}

		public String getActionType() {
			return this.actionType;
		}

		public void setActionType(String actionType) {
			this.actionType = actionType;
		}

		public Boolean getInstanceResultMessage() {
			return this.instanceResultMessage;
		}

		public void setInstanceResultMessage(Boolean instanceResultMessage) {
			this.instanceResultMessage = instanceResultMessage;
		}

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public String getEnv() {
			return this.env;
		}

		public void setEnv(String env) {
			this.env = env;
		}

		public String getRetryTimes() {
			return this.retryTimes;
		}

		public void setRetryTimes(String retryTimes) {
			this.retryTimes = retryTimes;
		}
	}

	/**
	 * Delegates to the unmarshaller; the return type narrows to this class, so callers need no
	 * cast.
	 */
	@Override
	public InnerVpcDescribeVpcOmsMsgResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeVpcOmsMsgResponseUnmarshaller.unmarshall(this, context);
	}

}
