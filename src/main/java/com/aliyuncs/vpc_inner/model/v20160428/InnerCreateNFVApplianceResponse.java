/*
 * Carries the result of one call as plain data: a request identifier, one NFVAppliance and one
 * Event. NFVAppliance nests two lists, vips of Vip and services of Service. Every field in all
 * five classes has a public getter and setter and no other logic. getInstance passes this object
 * and the parsing context to InnerCreateNFVApplianceResponseUnmarshaller and returns its result.
 * Lists start null, boxed numbers may be null, and times stay raw strings.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerCreateNFVApplianceResponseUnmarshaller;

public class InnerCreateNFVApplianceResponse extends AcsResponse {

	private String requestId;
	/**
	 * A single nested object that starts null, because no initializer here creates it.
	 */
	private NFVAppliance nFVAppliance;
	/**
	 * Typed as the nested Event below. It is a distinct type from the identically shaped Event in
	 * InnerAddNFVServiceToApplianceResponse, so instances of the two cannot be assigned to each
	 * other.
	 */
	private Event event;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	/**
	 * Returns the stored reference, so changes made through it show up in this response.
	 */
	public NFVAppliance getNFVAppliance() {
		return nFVAppliance;
	}

	public void setNFVAppliance(NFVAppliance nFVAppliance) {
		this.nFVAppliance = nFVAppliance;
	}

	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	/**
	 * Static nested, created as new InnerCreateNFVApplianceResponse.NFVAppliance() and filled
	 * through setters. It has 19 fields, two of them lists.
	 */
	public static class NFVAppliance {

		/**
		 * A boxed Long that may be null, so guard it before unboxing and compare it with equals,
		 * not ==.
		 */
		private Long aliUid;
		private String bid;
		/**
		 * businessState and state are separate strings, and nothing here keeps them consistent or
		 * limits their values.
		 */
		private String businessState;
		private String instanceId;
		private String namespace;
		private String regionNo;
		private String zoneNo;
		/**
		 * The enclosing network and switch appear only as identifier strings, not as linked
		 * objects.
		 */
		private String vpcInstanceId;
		private String vSwitchInstanceId;
		/**
		 * Target and current versions are independent boxed Longs. No ordering between them is
		 * enforced, and either may be null.
		 */
		private Long targetVersion;
		private Long currentVersion;
		private String name;
		private String description;
		private String state;
		/**
		 * gmtCreate and gmtModify are raw strings, so no date parsing or ordering check happens
		 * here.
		 */
		private String gmtCreate;
		private String gmtModify;
		/**
		 * An opaque string, and any structure inside it is left to the caller.
		 */
		private String backend;
		/**
		 * Both lists start null rather than empty, so code must check each for null before
		 * iterating.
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

		/**
		 * Returns the list itself, not a copy, so edits to it change this appliance.
		 */
		public List<Vip> getVips() {
			return this.vips;
		}

		/**
		 * Stores the caller's list reference, so later changes to that list are seen here too.
		 */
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
		 * Fuller than NFVApplianceServiceVip in InnerAddNFVServiceToApplianceResponse. Besides the
		 * intranet and internet identifier, namespace and address triples, it adds versions, four
		 * bandwidth limits, inUse and two business-state strings, 17 fields in all.
		 */
		public static class Vip {

			private String instanceId;
			private String namespace;
			/**
			 * Per-entry versions, independent of the appliance's own targetVersion and
			 * currentVersion, with nothing here linking them.
			 */
			private Long targetVersion;
			private Long currentVersion;
			private String intranetIpInstanceId;
			private String intranetIpNamespace;
			/**
			 * Addresses are plain strings, stored without any format check.
			 */
			private String intranetIp;
			/**
			 * The four bandwidth limits, in and out for each side, are boxed Longs. No unit is
			 * stated or converted here, and any of them may be null.
			 */
			private Long intranetMaxBandwidthIn;
			private Long intranetMaxBandwidthOut;
			private String internetIpInstanceId;
			private String internetIpNamespace;
			private String internetIp;
			private Long internetMaxBandwidthIn;
			private Long internetMaxBandwidthOut;
			/**
			 * An Integer rather than a Boolean. No range is enforced, and it may be null, so
			 * unboxing it needs a guard.
			 */
			private Integer inUse;
			/**
			 * Per-entry copies of a business state for the appliance and for the service. Nothing
			 * here keeps them in line with NFVAppliance.businessState.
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
		 * Only four fields: an instance identifier, a namespace, and target and current versions.
		 * That is much less than NFVApplianceService in InnerAddNFVServiceToApplianceResponse.
		 */
		public static class Service {

			private String instanceId;
			private String namespace;
			/**
			 * Boxed Longs that may be null, and nothing here requires target and current to match.
			 */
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
	 * Holds 22 fields with plain accessors, the same names and types as the Event in
	 * InnerAddNFVServiceToApplianceResponse, but a separate class.
	 */
	public static class Event {

		/**
		 * A boxed Long, so == compares references, and equals should be used instead.
		 */
		private Long id;
		private String regionNo;
		private String instanceId;
		private String namespace;
		private String sourceInstanceId;
		private String sourceNamespace;
		private String schedulerIp;
		private String handlerIp;
		/**
		 * state and scheduleState are free-form strings with no allowed set enforced.
		 */
		private String state;
		private String scheduleState;
		private String message;
		private String data;
		private String dataSchemaNamespace;
		/**
		 * The three gmt fields are raw strings, and no date format is checked or converted.
		 */
		private String gmtCreate;
		private String gmtModify;
		private String gmtScheduled;
		private String timeoutRetryPolicy;
		private String delayPolicy;
		/**
		 * A plain string that has nothing to do with the UnmarshallerContext parameter of
		 * getInstance, despite the same name.
		 */
		private String context;
		private String priority;
		/**
		 * handledTimes and maxHandleTimes are independent boxed Longs. No relation between them is
		 * checked, and either may be null.
		 */
		private Long handledTimes;
		private Long maxHandleTimes;

		public Long getId() {
			return this.id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getRegionNo() {
			return this.regionNo;
		}

		public void setRegionNo(String regionNo) {
			this.regionNo = regionNo;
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

		public String getSourceInstanceId() {
			return this.sourceInstanceId;
		}

		public void setSourceInstanceId(String sourceInstanceId) {
			this.sourceInstanceId = sourceInstanceId;
		}

		public String getSourceNamespace() {
			return this.sourceNamespace;
		}

		public void setSourceNamespace(String sourceNamespace) {
			this.sourceNamespace = sourceNamespace;
		}

		public String getSchedulerIp() {
			return this.schedulerIp;
		}

		public void setSchedulerIp(String schedulerIp) {
			this.schedulerIp = schedulerIp;
		}

		public String getHandlerIp() {
			return this.handlerIp;
		}

		public void setHandlerIp(String handlerIp) {
			this.handlerIp = handlerIp;
		}

		public String getState() {
			return this.state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getScheduleState() {
			return this.scheduleState;
		}

		public void setScheduleState(String scheduleState) {
			this.scheduleState = scheduleState;
		}

		public String getMessage() {
			return this.message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getData() {
			return this.data;
		}

		public void setData(String data) {
			this.data = data;
		}

		public String getDataSchemaNamespace() {
			return this.dataSchemaNamespace;
		}

		public void setDataSchemaNamespace(String dataSchemaNamespace) {
			this.dataSchemaNamespace = dataSchemaNamespace;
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

		public String getGmtScheduled() {
			return this.gmtScheduled;
		}

		public void setGmtScheduled(String gmtScheduled) {
			this.gmtScheduled = gmtScheduled;
		}

		public String getTimeoutRetryPolicy() {
			return this.timeoutRetryPolicy;
		}

		public void setTimeoutRetryPolicy(String timeoutRetryPolicy) {
			this.timeoutRetryPolicy = timeoutRetryPolicy;
		}

		public String getDelayPolicy() {
			return this.delayPolicy;
		}

		public void setDelayPolicy(String delayPolicy) {
			this.delayPolicy = delayPolicy;
		}

		public String getContext() {
			return this.context;
		}

		public void setContext(String context) {
			this.context = context;
		}

		public String getPriority() {
			return this.priority;
		}

		public void setPriority(String priority) {
			this.priority = priority;
		}

		public Long getHandledTimes() {
			return this.handledTimes;
		}

		public void setHandledTimes(Long handledTimes) {
			this.handledTimes = handledTimes;
		}

		public Long getMaxHandleTimes() {
			return this.maxHandleTimes;
		}

		public void setMaxHandleTimes(Long maxHandleTimes) {
			this.maxHandleTimes = maxHandleTimes;
		}
	}

	/**
	 * Passes this object and the context to the unmarshaller's static unmarshall and returns its
	 * result unchanged, typed as this class through the covariant override of
	 * AcsResponse.getInstance.
	 */
	@Override
	public InnerCreateNFVApplianceResponse getInstance(UnmarshallerContext context) {
		return InnerCreateNFVApplianceResponseUnmarshaller.unmarshall(this, context);
	}

}
