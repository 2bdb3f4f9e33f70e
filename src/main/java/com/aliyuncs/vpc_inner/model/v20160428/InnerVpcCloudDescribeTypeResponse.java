/*
 * Carries a request id, a single cloudType string and a list of CloudType entries, each a flag and
 * a type string; getInstance passes this object and the UnmarshallerContext to its unmarshaller
 * and returns that result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcCloudDescribeTypeResponseUnmarshaller;

public class InnerVpcCloudDescribeTypeResponse extends AcsResponse {

	private String requestId;
	/**
	 * A scalar String alongside the list; this class keeps the two independent and does not check
	 * that it matches any entry.
	 */
	private String cloudType;
	private List<CloudType> cloudTypes;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getCloudType() {
		return cloudType;
	}

	public void setCloudType(String cloudType) {
		this.cloudType = cloudType;
	}

	public List<CloudType> getCloudTypes() {
		return cloudTypes;
	}

	public void setCloudTypes(List<CloudType> cloudTypes) {
		this.cloudTypes = cloudTypes;
	}

	/**
	 * Static nested holder that can be created without a response instance.
	 */
	public static class CloudType {

		private String flag;
		private String type;

		public String getFlag() {
			return this.flag;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}

		public String getType() {
			return this.type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

	@Override
	public InnerVpcCloudDescribeTypeResponse getInstance(UnmarshallerContext context) {
		return InnerVpcCloudDescribeTypeResponseUnmarshaller.unmarshall(this, context);
	}

}
