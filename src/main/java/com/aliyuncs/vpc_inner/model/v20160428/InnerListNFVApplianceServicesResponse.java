/*
 * Models one page of appliance-service listings: a request id, three paging integers, and a list
 * of service entries. Each entry links an appliance to a service by instance id and namespace. It
 * also holds target and current versions, an opaque data string, a management type, and a nested
 * list of vip entries. Data nests three levels deep, from response to service entry to vip entry,
 * and each level is a static class reached only through its parent's list getter. All fields start
 * null and are set only by plain setters. getInstance defers to a static unmarshaller, passing
 * this object and the context.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerListNFVApplianceServicesResponseUnmarshaller;

public class InnerListNFVApplianceServicesResponse extends AcsResponse {

	private String requestId;
	/**
	 * total, pageNo and pageSize are stored independently. Nothing here checks them against each
	 * other or against the size of the list, and each stays null until set.
	 */
	private Integer total;
	private Integer pageNo;
	private Integer pageSize;
	/**
	 * The accessors spell this list as NFVApplianceServices, with a capital N. Callers use those
	 * accessor names, so keep that spelling when renaming.
	 */
	private List<NFVApplianceService> nFVApplianceServices;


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

	public List<NFVApplianceService> getNFVApplianceServices() {
		return nFVApplianceServices;
	}

	/**
	 * Keeps the given list reference rather than a copy, so the caller and this response share one
	 * list.
	 */
	public void setNFVApplianceServices(List<NFVApplianceService> nFVApplianceServices) {
		this.nFVApplianceServices = nFVApplianceServices;
	}

	public static class NFVApplianceService {

		private String applianceInstanceId;
		private String applianceNamespace;
		private String serviceInstanceId;
		private String serviceNamespace;
		/**
		 * The two Long versions are stored with no ordering enforced. For example, a target of 5
		 * and a current of 3 are kept exactly as given, and either may be null.
		 */
		private Long serviceTargetVersion;
		private Long serviceCurrentVersion;
		private String serviceData;
		private String serviceManagementType;
		/**
		 * Null until setNFVApplianceServiceVips is called, which is distinct from an empty list.
		 * The getter returns the shared reference.
		 */
		private List<NFVApplianceServiceVip> nFVApplianceServiceVips;

		public String getApplianceInstanceId() {
			return this.applianceInstanceId;
		}

		public void setApplianceInstanceId(String applianceInstanceId) {
			this.applianceInstanceId = applianceInstanceId;
		}

		public String getApplianceNamespace() {
			return this.applianceNamespace;
		}

		public void setApplianceNamespace(String applianceNamespace) {
			this.applianceNamespace = applianceNamespace;
		}

		public String getServiceInstanceId() {
			return this.serviceInstanceId;
		}

		public void setServiceInstanceId(String serviceInstanceId) {
			this.serviceInstanceId = serviceInstanceId;
		}

		public String getServiceNamespace() {
			return this.serviceNamespace;
		}

		public void setServiceNamespace(String serviceNamespace) {
			this.serviceNamespace = serviceNamespace;
		}

		public Long getServiceTargetVersion() {
			return this.serviceTargetVersion;
		}

		public void setServiceTargetVersion(Long serviceTargetVersion) {
			this.serviceTargetVersion = serviceTargetVersion;
		}

		public Long getServiceCurrentVersion() {
			return this.serviceCurrentVersion;
		}

		public void setServiceCurrentVersion(Long serviceCurrentVersion) {
			this.serviceCurrentVersion = serviceCurrentVersion;
		}

		public String getServiceData() {
			return this.serviceData;
		}

		public void setServiceData(String serviceData) {
			this.serviceData = serviceData;
		}

		public String getServiceManagementType() {
			return this.serviceManagementType;
		}

		public void setServiceManagementType(String serviceManagementType) {
			this.serviceManagementType = serviceManagementType;
		}

		public List<NFVApplianceServiceVip> getNFVApplianceServiceVips() {
			return this.nFVApplianceServiceVips;
		}

		public void setNFVApplianceServiceVips(List<NFVApplianceServiceVip> nFVApplianceServiceVips) {
			this.nFVApplianceServiceVips = nFVApplianceServiceVips;
		}

		/**
		 * Nested inside the service entry rather than the response, so its full name is
		 * InnerListNFVApplianceServicesResponse.NFVApplianceService.NFVApplianceServiceVip. Its
		 * address namespaces are named intranetIpNamespace and internetIpNamespace, unlike the Ip
		 * class of the single-service response.
		 */
		public static class NFVApplianceServiceVip {

			private String instanceId;
			private String namespace;
			private String intranetIpInstanceId;
			private String intranetIpNamespace;
			private String intranetIp;
			private String internetIpInstanceId;
			private String internetIpNamespace;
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
		}
	}

	/**
	 * Hands this object and the context to the static unmarshall method and returns its result as
	 * this class's type; no field is read or set here.
	 */
	@Override
	public InnerListNFVApplianceServicesResponse getInstance(UnmarshallerContext context) {
		return InnerListNFVApplianceServicesResponseUnmarshaller.unmarshall(this, context);
	}

}
