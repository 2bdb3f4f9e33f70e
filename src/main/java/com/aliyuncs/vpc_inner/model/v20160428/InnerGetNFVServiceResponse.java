/*
 * Holds the reply of a single NFV service lookup as a plain data object. It carries a request id,
 * the service's identity, placement, state and description fields, a creation time, and a list of
 * nested Ip entries. Every field starts as null and changes only through its setter, which stores
 * the given value without any check. Each getter hands back the stored value or reference
 * unchanged. The getInstance override passes this object and an UnmarshallerContext to a static
 * unmarshall method and returns what that method gives back; this class itself reads nothing from
 * the context.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerGetNFVServiceResponseUnmarshaller;

public class InnerGetNFVServiceResponse extends AcsResponse {

	private String requestId;
	/**
	 * Every field uses a boxed type, so null can mean the value was never set. Unboxing a null
	 * getResourceUid() or getCreateTime() into a primitive long throws NullPointerException.
	 */
	private Long resourceUid;
	private String resourceBid;
	private String regionId;
	private String instanceId;
	private String namespace;
	private String spec;
	private String vpcInstanceId;
	private String vSwitchInstanceId;
	private String state;
	private String businessState;
	private String name;
	private String description;
	private String managementType;
	private String adminPortState;
	/**
	 * Kept as an opaque String; this class does no parsing or format check on it.
	 */
	private String data;
	/**
	 * Stored as a raw Long; this class fixes no unit and does no conversion.
	 */
	private Long createTime;
	/**
	 * Stays null until setIps is called. Null and an empty list are different states, and callers
	 * must check for each one.
	 */
	private List<Ip> ips;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Long getResourceUid() {
		return resourceUid;
	}

	public void setResourceUid(Long resourceUid) {
		this.resourceUid = resourceUid;
	}

	public String getResourceBid() {
		return resourceBid;
	}

	public void setResourceBid(String resourceBid) {
		this.resourceBid = resourceBid;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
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

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getVpcInstanceId() {
		return vpcInstanceId;
	}

	public void setVpcInstanceId(String vpcInstanceId) {
		this.vpcInstanceId = vpcInstanceId;
	}

	public String getVSwitchInstanceId() {
		return vSwitchInstanceId;
	}

	public void setVSwitchInstanceId(String vSwitchInstanceId) {
		this.vSwitchInstanceId = vSwitchInstanceId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getBusinessState() {
		return businessState;
	}

	public void setBusinessState(String businessState) {
		this.businessState = businessState;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getManagementType() {
		return managementType;
	}

	public void setManagementType(String managementType) {
		this.managementType = managementType;
	}

	public String getAdminPortState() {
		return adminPortState;
	}

	public void setAdminPortState(String adminPortState) {
		this.adminPortState = adminPortState;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public List<Ip> getIps() {
		return ips;
	}

	/**
	 * Stores the caller's list reference itself, with no copy. Later changes to that list, or to
	 * the list returned by getIps, show through this response.
	 */
	public void setIps(List<Ip> ips) {
		this.ips = ips;
	}

	/**
	 * Static nested class, so an Ip has no link to the enclosing response. Its instanceId and
	 * namespace are separate from the outer fields of the same names. Each entry pairs an intranet
	 * address with an internet address, and each address has its own instance id and namespace.
	 */
	public static class Ip {

		private String instanceId;
		private String namespace;
		private String intranetIpInstanceId;
		/**
		 * Spelled intranetIpInstanceNamespace here, while the vip classes in the list responses
		 * call the matching field intranetIpNamespace. Code moved between them must change the
		 * accessor names.
		 */
		private String intranetIpInstanceNamespace;
		private String intranetIp;
		private String internetIpInstanceId;
		private String internetIpInstanceNamespace;
		private String internetIp;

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

		public String getIntranetIpInstanceId() {
			return this.intranetIpInstanceId;
		}

		public void setIntranetIpInstanceId(String intranetIpInstanceId) {
			this.intranetIpInstanceId = intranetIpInstanceId;
		}

		public String getIntranetIpInstanceNamespace() {
			return this.intranetIpInstanceNamespace;
		}

		public void setIntranetIpInstanceNamespace(String intranetIpInstanceNamespace) {
			this.intranetIpInstanceNamespace = intranetIpInstanceNamespace;
		}

		public String getIntranetIp() {
			return this.intranetIp;
		}

		public void setIntranetIp(String intranetIp) {
			this.intranetIp = intranetIp;
		}

		public String getInternetIpInstanceId() {
			return this.internetIpInstanceId;
		}

		public void setInternetIpInstanceId(String internetIpInstanceId) {
			this.internetIpInstanceId = internetIpInstanceId;
		}

		public String getInternetIpInstanceNamespace() {
			return this.internetIpInstanceNamespace;
		}

		public void setInternetIpInstanceNamespace(String internetIpInstanceNamespace) {
			this.internetIpInstanceNamespace = internetIpInstanceNamespace;
		}

		public String getInternetIp() {
			return this.internetIp;
		}

		public void setInternetIp(String internetIp) {
			this.internetIp = internetIp;
		}
	}

	/**
	 * Passes this same object and the context to the static unmarshall method and returns that
	 * method's result unchanged, with the return type declared as this class.
	 */
	@Override
	public InnerGetNFVServiceResponse getInstance(UnmarshallerContext context) {
		return InnerGetNFVServiceResponseUnmarshaller.unmarshall(this, context);
	}

}
