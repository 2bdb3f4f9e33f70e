/*
 * Describes gateway groups with a top-level request id, code, message, total, allBackuped and
 * desc, plus a list of GwGroup entries. Each GwGroup has ids, status, location, name and
 * minWorkNum, plus two nested lists. RoleInfo entries pair a vip with a role. Gateway entries hold
 * dataIp, manageIp, oobIp, ecsSn, status and gatewayId. Every scalar at every level is a String,
 * so counts and flags arrive as text. getInstance passes this object and the context to the
 * matching unmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeGatewayGroupsResponseUnmarshaller;

public class InnerVpcDescribeGatewayGroupsResponse extends AcsResponse {

	private String requestId;
	private String code;
	private String message;
	/**
	 * total is a String here, unlike the Integer totals of the paged responses in this package.
	 * Summing or comparing it needs a parse first.
	 */
	private String total;
	/**
	 * A flag kept as text. Boolean.parseBoolean returns true only for "true" in any letter case,
	 * and false for null or any other text.
	 */
	private String allBackuped;
	private String desc;
	private List<GwGroup> gwGroups;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getAllBackuped() {
		return allBackuped;
	}

	public void setAllBackuped(String allBackuped) {
		this.allBackuped = allBackuped;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<GwGroup> getGwGroups() {
		return gwGroups;
	}

	public void setGwGroups(List<GwGroup> gwGroups) {
		this.gwGroups = gwGroups;
	}

	/**
	 * One group. Its three id fields are independent Strings, and nothing here checks that
	 * backupGwGroupId or debugGwGroupId matches another entry of gwGroups.
	 */
	public static class GwGroup {

		private String backupGwGroupId;
		private String debugGwGroupId;
		private String gwGroupId;
		private String status;
		private String location;
		private String name;
		/**
		 * Kept as a String like total, so Integer.parseInt is needed before any numeric use.
		 */
		private String minWorkNum;
		/**
		 * Both lists are null until set and are stored by reference. A group without gateways may
		 * therefore hold either null or an empty list, depending on what was set.
		 */
		private List<RoleInfo> roleInfos;
		private List<Gateway> gateways;

		public String getBackupGwGroupId() {
			return this.backupGwGroupId;
		}

		public void setBackupGwGroupId(String backupGwGroupId) {
			this.backupGwGroupId = backupGwGroupId;
		}

		public String getDebugGwGroupId() {
			return this.debugGwGroupId;
		}

		public void setDebugGwGroupId(String debugGwGroupId) {
			this.debugGwGroupId = debugGwGroupId;
		}

		public String getGwGroupId() {
			return this.gwGroupId;
		}

		public void setGwGroupId(String gwGroupId) {
			this.gwGroupId = gwGroupId;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getLocation() {
			return this.location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMinWorkNum() {
			return this.minWorkNum;
		}

		public void setMinWorkNum(String minWorkNum) {
			this.minWorkNum = minWorkNum;
		}

		public List<RoleInfo> getRoleInfos() {
			return this.roleInfos;
		}

		public void setRoleInfos(List<RoleInfo> roleInfos) {
			this.roleInfos = roleInfos;
		}

		public List<Gateway> getGateways() {
			return this.gateways;
		}

		public void setGateways(List<Gateway> gateways) {
			this.gateways = gateways;
		}

		/**
		 * Pairs a vip string with a role string. The class accepts any role text without checking
		 * it.
		 */
		public static class RoleInfo {

			private String vip;
			private String role;

			public String getVip() {
				return this.vip;
			}

			public void setVip(String vip) {
				this.vip = vip;
			}

			public String getRole() {
				return this.role;
			}

			public void setRole(String role) {
				this.role = role;
			}
		}

		/**
		 * One gateway. Its status field is separate from the enclosing group's status, and nothing
		 * here keeps the two in step.
		 */
		public static class Gateway {

			private String dataIp;
			private String status;
			private String manageIp;
			private String oobIp;
			private String ecsSn;
			private String gatewayId;

			public String getDataIp() {
				return this.dataIp;
			}

			public void setDataIp(String dataIp) {
				this.dataIp = dataIp;
			}

			public String getStatus() {
				return this.status;
			}

			public void setStatus(String status) {
				this.status = status;
			}

			public String getManageIp() {
				return this.manageIp;
			}

			public void setManageIp(String manageIp) {
				this.manageIp = manageIp;
			}

			public String getOobIp() {
				return this.oobIp;
			}

			public void setOobIp(String oobIp) {
				this.oobIp = oobIp;
			}

			public String getEcsSn() {
				return this.ecsSn;
			}

			public void setEcsSn(String ecsSn) {
				this.ecsSn = ecsSn;
			}

			public String getGatewayId() {
				return this.gatewayId;
			}

			public void setGatewayId(String gatewayId) {
				this.gatewayId = gatewayId;
			}
		}
	}

	/**
	 * Delegates to the unmarshaller with this instance and the context, and returns its result
	 * typed as this class.
	 */
	@Override
	public InnerVpcDescribeGatewayGroupsResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeGatewayGroupsResponseUnmarshaller.unmarshall(this, context);
	}

}
