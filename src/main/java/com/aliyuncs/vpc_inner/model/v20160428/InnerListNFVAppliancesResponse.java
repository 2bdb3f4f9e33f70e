/*
 * Models one page of NFV appliances: a request id, paging integers, and a list of appliance
 * entries. Each entry carries account and business identifiers, and its placement by region, zone,
 * VPC and vSwitch. It also holds target and current versions, state strings, gmt timestamps as
 * text, a backend string, and two child lists of vip and service entries. Vip and Service are
 * static classes nested in NFVAppliance, so a caller walks getNFVAppliances and then getVips or
 * getServices on each entry. Every field begins null, changes only through its setter, and is
 * never derived from another. getInstance passes this object and the context to the static
 * unmarshaller and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerListNFVAppliancesResponseUnmarshaller;

public class InnerListNFVAppliancesResponse extends AcsResponse {

	private String requestId;
	/**
	 * The three paging values are plain Integers with no link to the list size. Each is null until
	 * set, and unboxing null into an int throws NullPointerException.
	 */
	private Integer total;
	private Integer pageNo;
	private Integer pageSize;
	private List<NFVAppliance> nFVAppliances;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public Integer getPageNo() {
		return pageNo;
	}

	public void setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public List<NFVAppliance> getNFVAppliances() {
		return nFVAppliances;
	}

	/**
	 * Stores the list reference as given, so edits made through the caller's list or through
	 * getNFVAppliances change this response.
	 */
	public void setNFVAppliances(List<NFVAppliance> nFVAppliances) {
		this.nFVAppliances = nFVAppliances;
	}

	public static class NFVAppliance {

		/**
		 * A boxed Long, so it stays null until set. Assigning getAliUid() to a primitive long when
		 * unset throws NullPointerException.
		 */
		private Long aliUid;
		private String bid;
		private String businessState;
		private String instanceId;
		private String namespace;
		private String regionNo;
		private String zoneNo;
		private String vpcInstanceId;
		private String vSwitchInstanceId;
		/**
		 * Target and current versions are independent Longs with no check between them. For
		 * example, a target of 7 and a current of 6 are stored as given.
		 */
		private Long targetVersion;
		private Long currentVersion;
		private String name;
		private String description;
		private String state;
		/**
		 * Timestamps are kept as unparsed Strings. Comparing two of them compares characters, not
		 * instants, so they must be parsed first to order entries by time.
		 */
		private String gmtCreate;
		private String gmtModify;
		/**
		 * Opaque String; this class does not parse or validate it.
		 */
		private String backend;
		/**
		 * Each child list is null until its setter runs, which is distinct from empty. The setters
		 * store the caller's reference without copying.
		 */
		private List<Vip> vips;
		private List<Service> services;

		public Long getAliUid() {
			return this.aliUid;
		}

		public void setAliUid(Long aliUid) {
			this.aliUid = aliUid;
		}

		public String getBid() {
			return this.bid;
		}

		public void setBid(String bid) {
			this.bid = bid;
		}

		public String getBusinessState() {
			return this.businessState;
		}

		public void setBusinessState(String businessState) {
			this.businessState = businessState;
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

		public String getRegionNo() {
			return this.regionNo;
		}

		public void setRegionNo(String regionNo) {
			this.regionNo = regionNo;
		}

		public String getZoneNo() {
			return this.zoneNo;
		}

		public void setZoneNo(String zoneNo) {
			this.zoneNo = zoneNo;
		}

		public String getVpcInstanceId() {
			return this.vpcInstanceId;
		}

		public void setVpcInstanceId(String vpcInstanceId) {
			this.vpcInstanceId = vpcInstanceId;
		}

		public String getVSwitchInstanceId() {
			return this.vSwitchInstanceId;
		}

		public void setVSwitchInstanceId(String vSwitchInstanceId) {
			this.vSwitchInstanceId = vSwitchInstanceId;
		}

		public Long getTargetVersion() {
			return this.targetVersion;
		}

		public void setTargetVersion(Long targetVersion) {
			this.targetVersion = targetVersion;
		}

		public Long getCurrentVersion() {
			return this.currentVersion;
		}

		public void setCurrentVersion(Long currentVersion) {
			this.currentVersion = currentVersion;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return this.description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getState() {
			return this.state;
		}

		public void setState(String state) {
			this.state = state;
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

		public String getBackend() {
			return this.backend;
		}

		public void setBackend(String backend) {
			this.backend = backend;
		}

		public List<Vip> getVips() {
			return this.vips;
		}

		public void setVips(List<Vip> vips) {
			this.vips = vips;
		}

		public List<Service> getServices() {
			return this.services;
		}

		public void setServices(List<Service> services) {
			this.services = services;
		}

		/**
		 * Unlike the vip entry of the services listing, this one also carries versions, in and out
		 * bandwidth limits for each address, an inUse Integer, and the business states of both the
		 * appliance and the service.
		 */
		public static class Vip {

			private String instanceId;
			private String namespace;
			private Long targetVersion;
			private Long currentVersion;
			private String intranetIpInstanceId;
			private String intranetIpNamespace;
			private String intranetIp;
			/**
			 * Four separate Long limits: in and out, for both intranet and internet. No unit is
			 * fixed here, and null means unset rather than zero.
			 */
			private Long intranetMaxBandwidthIn;
			private Long intranetMaxBandwidthOut;
			private String internetIpInstanceId;
			private String internetIpNamespace;
			private String internetIp;
			private Long internetMaxBandwidthIn;
			private Long internetMaxBandwidthOut;
			/**
			 * Held as an Integer rather than a boolean, so any integer value is accepted. Writing
			 * int u = vip.getInUse() while it is unset throws NullPointerException.
			 */
			private Integer inUse;
			/**
			 * The vip keeps its own appliance and service business states, separate from the
			 * enclosing NFVAppliance's businessState. Nothing in this class keeps them in step.
			 */
			private String applianceBusinessState;
			private String serviceBusinessState;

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

			public Long getTargetVersion() {
				return this.targetVersion;
			}

			public void setTargetVersion(Long targetVersion) {
				this.targetVersion = targetVersion;
			}

			public Long getCurrentVersion() {
				return this.currentVersion;
			}

			public void setCurrentVersion(Long currentVersion) {
				this.currentVersion = currentVersion;
			}

			public String getIntranetIpInstanceId() {
				return this.intranetIpInstanceId;
			}

			public void setIntranetIpInstanceId(String intranetIpInstanceId) {
				this.intranetIpInstanceId = intranetIpInstanceId;
			}

			public String getIntranetIpNamespace() {
				return this.intranetIpNamespace;
			}

			public void setIntranetIpNamespace(String intranetIpNamespace) {
				this.intranetIpNamespace = intranetIpNamespace;
			}

			public String getIntranetIp() {
				return this.intranetIp;
			}

			public void setIntranetIp(String intranetIp) {
				this.intranetIp = intranetIp;
			}

			public Long getIntranetMaxBandwidthIn() {
				return this.intranetMaxBandwidthIn;
			}

			public void setIntranetMaxBandwidthIn(Long intranetMaxBandwidthIn) {
				this.intranetMaxBandwidthIn = intranetMaxBandwidthIn;
			}

			public Long getIntranetMaxBandwidthOut() {
				return this.intranetMaxBandwidthOut;
			}

			public void setIntranetMaxBandwidthOut(Long intranetMaxBandwidthOut) {
				this.intranetMaxBandwidthOut = intranetMaxBandwidthOut;
			}

			public String getInternetIpInstanceId() {
				return this.internetIpInstanceId;
			}

			public void setInternetIpInstanceId(String internetIpInstanceId) {
				this.internetIpInstanceId = internetIpInstanceId;
			}

			public String getInternetIpNamespace() {
				return this.internetIpNamespace;
			}

			public void setInternetIpNamespace(String internetIpNamespace) {
				this.internetIpNamespace = internetIpNamespace;
			}

			public String getInternetIp() {
				return this.internetIp;
			}

			public void setInternetIp(String internetIp) {
				this.internetIp = internetIp;
			}

			public Long getInternetMaxBandwidthIn() {
				return this.internetMaxBandwidthIn;
			}

			public void setInternetMaxBandwidthIn(Long internetMaxBandwidthIn) {
				this.internetMaxBandwidthIn = internetMaxBandwidthIn;
			}

			public Long getInternetMaxBandwidthOut() {
				return this.internetMaxBandwidthOut;
			}

			public void setInternetMaxBandwidthOut(Long internetMaxBandwidthOut) {
				this.internetMaxBandwidthOut = internetMaxBandwidthOut;
			}

			public Integer getInUse() {
				return this.inUse;
			}

			public void setInUse(Integer inUse) {
				this.inUse = inUse;
			}

			public String getApplianceBusinessState() {
				return this.applianceBusinessState;
			}

			public void setApplianceBusinessState(String applianceBusinessState) {
				this.applianceBusinessState = applianceBusinessState;
			}

			public String getServiceBusinessState() {
				return this.serviceBusinessState;
			}

			public void setServiceBusinessState(String serviceBusinessState) {
				this.serviceBusinessState = serviceBusinessState;
			}
		}

		/**
		 * Holds only identity and the two versions, with no business state or data. Its simple
		 * name Service can clash with other imported types, so NFVAppliance.Service is the
		 * unambiguous reference.
		 */
		public static class Service {

			private String instanceId;
			private String namespace;
			private Long targetVersion;
			private Long currentVersion;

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

			public Long getTargetVersion() {
				return this.targetVersion;
			}

			public void setTargetVersion(Long targetVersion) {
				this.targetVersion = targetVersion;
			}

			public Long getCurrentVersion() {
				return this.currentVersion;
			}

			public void setCurrentVersion(Long currentVersion) {
				this.currentVersion = currentVersion;
			}
		}
	}

	/**
	 * Delegates to the static unmarshall method with this object and the context and returns that
	 * result unchanged.
	 */
	@Override
	public InnerListNFVAppliancesResponse getInstance(UnmarshallerContext context) {
		return InnerListNFVAppliancesResponseUnmarshaller.unmarshall(this, context);
	}

}
