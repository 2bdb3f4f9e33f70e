/*
 * Describes the addresses tied to one ECS instance: its VPC, vSwitch and private IP, one nested
 * Eip object and a list of HaVip entries. Eip pairs an ip String with a Long internetTx. Each
 * HaVip pairs an id and an ip with a Boolean isMaster. getInstance passes this object and the
 * context to the matching unmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeEcsInstanceAddressesResponseUnmarshaller;

public class InnerVpcDescribeEcsInstanceAddressesResponse extends AcsResponse {

	private String requestId;
	private String vpcId;
	private String vSwitchId;
	private String privateIp;
	/**
	 * A single object rather than a list, and null until setEip runs.
	 */
	private Eip eip;
	private List<HaVip> haVips;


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

	public String getPrivateIp() {
		return privateIp;
	}

	public void setPrivateIp(String privateIp) {
		this.privateIp = privateIp;
	}

	public Eip getEip() {
		return eip;
	}

	public void setEip(Eip eip) {
		this.eip = eip;
	}

	public List<HaVip> getHaVips() {
		return haVips;
	}

	public void setHaVips(List<HaVip> haVips) {
		this.haVips = haVips;
	}

	public static class Eip {

		private String ip;
		/**
		 * This is a boxed Long, so it may be null. Auto-unboxing it into a long throws
		 * NullPointerException in that case.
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

	public static class HaVip {

		private String haVipId;
		private String ip;
		/**
		 * A boxed Boolean read through getIsMaster, so the JavaBeans property is isMaster. If the
		 * value is null, writing if (getIsMaster()) throws NullPointerException.
		 */
		private Boolean isMaster;

		public String getHaVipId() {
			return this.haVipId;
		}

		public void setHaVipId(String haVipId) {
			this.haVipId = haVipId;
		}

		public String getIp() {
			return this.ip;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}

		public Boolean getIsMaster() {
			return this.isMaster;
		}

		public void setIsMaster(Boolean isMaster) {
			this.isMaster = isMaster;
		}
	}

	@Override
	public InnerVpcDescribeEcsInstanceAddressesResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeEcsInstanceAddressesResponseUnmarshaller.unmarshall(this, context);
	}

}
