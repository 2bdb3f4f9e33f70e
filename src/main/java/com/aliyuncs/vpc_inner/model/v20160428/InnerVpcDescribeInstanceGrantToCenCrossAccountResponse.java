/*
 * Holds the instances returned for a cross-account grant query: a request id and a list of
 * InstanceAttribute entries. Each entry has an instance id, a Long instanceUid and a type string.
 * getInstance passes this object and the context to the matching unmarshaller and returns its
 * result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeInstanceGrantToCenCrossAccountResponseUnmarshaller;

public class InnerVpcDescribeInstanceGrantToCenCrossAccountResponse extends AcsResponse {

	private String requestId;
	/**
	 * Null until set and kept by reference. There are no paging fields, so this one list is all
	 * the class holds besides the request id.
	 */
	private List<InstanceAttribute> instanceAttributes;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public List<InstanceAttribute> getInstanceAttributes() {
		return instanceAttributes;
	}

	public void setInstanceAttributes(List<InstanceAttribute> instanceAttributes) {
		this.instanceAttributes = instanceAttributes;
	}

	public static class InstanceAttribute {

		private String instanceId;
		/**
		 * A boxed Long, so a missing uid stays null and unboxing it throws NullPointerException.
		 */
		private Long instanceUid;
		private String type;

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public Long getInstanceUid() {
			return this.instanceUid;
		}

		public void setInstanceUid(Long instanceUid) {
			this.instanceUid = instanceUid;
		}

		public String getType() {
			return this.type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

	@Override
	public InnerVpcDescribeInstanceGrantToCenCrossAccountResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeInstanceGrantToCenCrossAccountResponseUnmarshaller.unmarshall(this, context);
	}

}
