/*
 * Describes a single HaVip record from a detail call: ids, a private IP and status, a list of Eip
 * entries and a list of AssociatedInstance entries. getInstance hands this object and the
 * unmarshaller context to the matching unmarshaller and returns its result. The two lists are
 * independent, and nothing here links an Eip to an AssociatedInstance. Every field is null until
 * set, and the setters store values as given.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDetailHaVipResponseUnmarshaller;

public class InnerVpcDetailHaVipResponse extends AcsResponse {

	private String requestId;
	private String vpcId;
	private String vSwitchId;
	private String haVipId;
	private String privateIp;
	private String status;
	/**
	 * Both list fields keep the reference passed to the setter, with no copy and no replacement of
	 * null by an empty list.
	 */
	private List<Eip> eips;
	private List<AssociatedInstance> associatedInstances;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getVpcId() {
		return vpcId;
	}

	public void setVpcId(String vpcId) {
		this.vpcId = vpcId;
	}

	public String getVSwitchId() {
		return vSwitchId;
	}

	public void setVSwitchId(String vSwitchId) {
		this.vSwitchId = vSwitchId;
	}

	public String getHaVipId() {
		return haVipId;
	}

	public void setHaVipId(String haVipId) {
		this.haVipId = haVipId;
	}

	public String getPrivateIp() {
		return privateIp;
	}

	public void setPrivateIp(String privateIp) {
		this.privateIp = privateIp;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<Eip> getEips() {
		return eips;
	}

	public void setEips(List<Eip> eips) {
		this.eips = eips;
	}

	public List<AssociatedInstance> getAssociatedInstances() {
		return associatedInstances;
	}

	public void setAssociatedInstances(List<AssociatedInstance> associatedInstances) {
		this.associatedInstances = associatedInstances;
	}

	public static class Eip {

		private String ip;
		/**
		 * A Long that is null when unset; unboxing a null throws NullPointerException.
		 */
		private Long internetTx;

		public String getIp() {
			return this.ip;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}

		public Long getInternetTx() {
			return this.internetTx;
		}

		public void setInternetTx(Long internetTx) {
			this.internetTx = internetTx;
		}
	}

	public static class AssociatedInstance {

		private String instanceId;
		private String instanceType;
		/**
		 * Boxed Boolean holding null, true or false; Boolean.TRUE.equals(getIsMaster()) treats
		 * null as false without throwing.
		 */
		private Boolean isMaster;

		public String getInstanceId() {
			return this.instanceId;
		}

		public void setInstanceId(String instanceId) {
			this.instanceId = instanceId;
		}

		public String getInstanceType() {
			return this.instanceType;
		}

		public void setInstanceType(String instanceType) {
			this.instanceType = instanceType;
		}

		public Boolean getIsMaster() {
			return this.isMaster;
		}

		public void setIsMaster(Boolean isMaster) {
			this.isMaster = isMaster;
		}
	}

	/**
	 * Delegates to the unmarshaller and returns its result.
	 */
	@Override
	public InnerVpcDetailHaVipResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDetailHaVipResponseUnmarshaller.unmarshall(this, context);
	}

}
