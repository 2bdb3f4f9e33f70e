/*
 * Holds the parsed result of a bypass query: a request identifier and a list of BypassToa entries,
 * each pairing an instance id with an Integer value. getInstance passes this object and the
 * UnmarshallerContext to the matching unmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeBypassToasResponseUnmarshaller;

public class InnerVpcDescribeBypassToasResponse extends AcsResponse {

	private String requestId;
	private List<BypassToa> bypassToas;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public List<BypassToa> getBypassToas() {
		return bypassToas;
	}

	public void setBypassToas(List<BypassToa> bypassToas) {
		this.bypassToas = bypassToas;
	}

	public static class BypassToa {

		private String instanceId;
		/**
		 * An Integer, not a Boolean, so any int or null is accepted. Unboxing null throws
		 * NullPointerException.
		 */
		private Integer bypassToa;

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public Integer getBypassToa() {
			return this.bypassToa;
		}

		public void setBypassToa(Integer bypassToa) {
			this.bypassToa = bypassToa;
		}
	}

	/**
	 * Returns whatever the unmarshaller produces for this instance and the context.
	 */
	@Override
	public InnerVpcDescribeBypassToasResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeBypassToasResponseUnmarshaller.unmarshall(this, context);
	}

}
