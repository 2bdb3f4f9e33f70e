/*
 * Response bean that pairs a request id and an Integer totalCount with a list of nested
 * AzRolesType entries, each entry holding five String properties. getInstance passes this object
 * and the UnmarshallerContext to InnerVpcControllerDescribeAzRolesResponseUnmarshaller and returns
 * its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcControllerDescribeAzRolesResponseUnmarshaller;

public class InnerVpcControllerDescribeAzRolesResponse extends AcsResponse {

	private String requestId;
	/**
	 * totalCount is stored separately from azRolesSet and nothing keeps the two in step.
	 * totalCount can therefore differ from azRolesSet.size(), and both are null until set.
	 */
	private Integer totalCount;
	private List<AzRolesType> azRolesSet;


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

	public List<AzRolesType> getAzRolesSet() {
		return azRolesSet;
	}

	/**
	 * The setter keeps the caller's list reference without copying it, so later changes to that
	 * list show through getAzRolesSet.
	 */
	public void setAzRolesSet(List<AzRolesType> azRolesSet) {
		this.azRolesSet = azRolesSet;
	}

	public static class AzRolesType {

		private String assignedToGatewayGroup;
		private String role;
		/**
		 * vip and vips are independent String fields. This class enforces no link between them.
		 */
		private String vip;
		private String vipSubnet;
		private String vips;

		public String getAssignedToGatewayGroup() {
			return this.assignedToGatewayGroup;
		}

		public void setAssignedToGatewayGroup(String assignedToGatewayGroup) {
			this.assignedToGatewayGroup = assignedToGatewayGroup;
		}

		public String getRole() {
			return this.role;
		}

		public void setRole(String role) {
			this.role = role;
		}

		public String getVip() {
			return this.vip;
		}

		public void setVip(String vip) {
			this.vip = vip;
		}

		public String getVipSubnet() {
			return this.vipSubnet;
		}

		public void setVipSubnet(String vipSubnet) {
			this.vipSubnet = vipSubnet;
		}

		public String getVips() {
			return this.vips;
		}

		public void setVips(String vips) {
			this.vips = vips;
		}
	}

	@Override
	public InnerVpcControllerDescribeAzRolesResponse getInstance(UnmarshallerContext context) {
		return InnerVpcControllerDescribeAzRolesResponseUnmarshaller.unmarshall(this, context);
	}

}
