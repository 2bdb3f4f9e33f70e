/*
 * Holds the result of a paged VPN connection listing as a tree of mutable beans: request id and
 * paging counters at the top, then a list of connections, each nesting one IKE block, one IPsec
 * block and one health-check block. Nothing here parses or validates values. getInstance hands
 * this object and the SDK's UnmarshallerContext to a separate unmarshaller and returns what that
 * call returns. Every field is a reference type, so anything never set reads back as null.
 * Connections here carry no resourceUid, resourceBid, regionId or description, unlike those in
 * InnerDescribeVpnConnectionsResponse.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerDescribeVpnConnectionsGlobalResponseUnmarshaller;

public class InnerDescribeVpnConnectionsGlobalResponse extends AcsResponse {

	private String requestId;
	/**
	 * The paging counters are boxed Integers that start as null, so unboxing one into an int
	 * before it has been set throws NullPointerException; check for null first.
	 */
	private Integer totalCount;
	private Integer pageNumber;
	private Integer pageSize;
	/**
	 * The setter keeps the caller's list and the getter returns that same object, so edits made
	 * through either side show up in this response. The field stays null, not empty, until the
	 * setter runs.
	 */
	private List<VpnConnection> vpnConnections;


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

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public List<VpnConnection> getVpnConnections() {
		return vpnConnections;
	}

	public void setVpnConnections(List<VpnConnection> vpnConnections) {
		this.vpnConnections = vpnConnections;
	}

	/**
	 * Static nested class, so it can be created with new
	 * InnerDescribeVpnConnectionsGlobalResponse.VpnConnection() without an outer response. It is a
	 * different type from the VpnConnection nested in InnerDescribeVpnConnectionsResponse, so
	 * values move between the two only field by field.
	 */
	public static class VpnConnection {

		private String vpnConnectionId;
		private String customerGatewayId;
		private String vpnGatewayId;
		private String name;
		private String localSubnet;
		private String remoteSubnet;
		/**
		 * Creation time is a Long with no unit conversion applied in this class; turning it into a
		 * date is left to the caller.
		 */
		private Long createTime;
		/**
		 * Boxed Boolean with three states: true, false, and null when never set. Using it directly
		 * in an if auto-unboxes it and throws on null.
		 */
		private Boolean effectImmediately;
		private String status;
		/**
		 * Each connection holds at most one of each nested block, and each block is null until
		 * set, so a chain such as getIkeConfig().getIkeVersion() needs a null check on the middle
		 * step.
		 */
		private IkeConfig ikeConfig;
		private IpsecConfig ipsecConfig;
		private VcoHealthCheck vcoHealthCheck;

		public String getVpnConnectionId() {
			return this.vpnConnectionId;
		}

		public void setVpnConnectionId(String vpnConnectionId) {
			this.vpnConnectionId = vpnConnectionId;
		}

		public String getCustomerGatewayId() {
			return this.customerGatewayId;
		}

		public void setCustomerGatewayId(String customerGatewayId) {
			this.customerGatewayId = customerGatewayId;
		}

		public String getVpnGatewayId() {
			return this.vpnGatewayId;
		}

		public void setVpnGatewayId(String vpnGatewayId) {
			this.vpnGatewayId = vpnGatewayId;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getLocalSubnet() {
			return this.localSubnet;
		}

		public void setLocalSubnet(String localSubnet) {
			this.localSubnet = localSubnet;
		}

		public String getRemoteSubnet() {
			return this.remoteSubnet;
		}

		public void setRemoteSubnet(String remoteSubnet) {
			this.remoteSubnet = remoteSubnet;
		}

		public Long getCreateTime() {
			return this.createTime;
		}

		public void setCreateTime(Long createTime) {
			this.createTime = createTime;
		}

		public Boolean getEffectImmediately() {
			return this.effectImmediately;
		}

		public void setEffectImmediately(Boolean effectImmediately) {
			this.effectImmediately = effectImmediately;
		}

		public String getStatus() {
			return this.status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public IkeConfig getIkeConfig() {
			return this.ikeConfig;
		}

		public void setIkeConfig(IkeConfig ikeConfig) {
			this.ikeConfig = ikeConfig;
		}

		public IpsecConfig getIpsecConfig() {
			return this.ipsecConfig;
		}

		public void setIpsecConfig(IpsecConfig ipsecConfig) {
			this.ipsecConfig = ipsecConfig;
		}

		public VcoHealthCheck getVcoHealthCheck() {
			return this.vcoHealthCheck;
		}

		public void setVcoHealthCheck(VcoHealthCheck vcoHealthCheck) {
			this.vcoHealthCheck = vcoHealthCheck;
		}

		/**
		 * IKE settings are plain Strings except the lifetime, which is a Long. No value is checked
		 * against a set of allowed algorithms, modes or versions here.
		 */
		public static class IkeConfig {

			private String psk;
			private String ikeVersion;
			private String ikeMode;
			private String ikeEncAlg;
			private String ikeAuthAlg;
			private String ikePfs;
			private Long ikeLifetime;
			private String localId;
			private String remoteId;

			public String getPsk() {
				return this.psk;
			}

			public void setPsk(String psk) {
				this.psk = psk;
			}

			public String getIkeVersion() {
				return this.ikeVersion;
			}

			public void setIkeVersion(String ikeVersion) {
				this.ikeVersion = ikeVersion;
			}

			public String getIkeMode() {
				return this.ikeMode;
			}

			public void setIkeMode(String ikeMode) {
				this.ikeMode = ikeMode;
			}

			public String getIkeEncAlg() {
				return this.ikeEncAlg;
			}

			public void setIkeEncAlg(String ikeEncAlg) {
				this.ikeEncAlg = ikeEncAlg;
			}

			public String getIkeAuthAlg() {
				return this.ikeAuthAlg;
			}

			public void setIkeAuthAlg(String ikeAuthAlg) {
				this.ikeAuthAlg = ikeAuthAlg;
			}

			public String getIkePfs() {
				return this.ikePfs;
			}

			public void setIkePfs(String ikePfs) {
				this.ikePfs = ikePfs;
			}

			public Long getIkeLifetime() {
				return this.ikeLifetime;
			}

			public void setIkeLifetime(Long ikeLifetime) {
				this.ikeLifetime = ikeLifetime;
			}

			public String getLocalId() {
				return this.localId;
			}

			public void setLocalId(String localId) {
				this.localId = localId;
			}

			public String getRemoteId() {
				return this.remoteId;
			}

			public void setRemoteId(String remoteId) {
				this.remoteId = remoteId;
			}
		}

		/**
		 * Same shape as the IKE block: algorithm and PFS values as text, and a Long lifetime that
		 * may be null.
		 */
		public static class IpsecConfig {

			private String ipsecEncAlg;
			private String ipsecAuthAlg;
			private String ipsecPfs;
			private Long ipsecLifetime;

			public String getIpsecEncAlg() {
				return this.ipsecEncAlg;
			}

			public void setIpsecEncAlg(String ipsecEncAlg) {
				this.ipsecEncAlg = ipsecEncAlg;
			}

			public String getIpsecAuthAlg() {
				return this.ipsecAuthAlg;
			}

			public void setIpsecAuthAlg(String ipsecAuthAlg) {
				this.ipsecAuthAlg = ipsecAuthAlg;
			}

			public String getIpsecPfs() {
				return this.ipsecPfs;
			}

			public void setIpsecPfs(String ipsecPfs) {
				this.ipsecPfs = ipsecPfs;
			}

			public Long getIpsecLifetime() {
				return this.ipsecLifetime;
			}

			public void setIpsecLifetime(Long ipsecLifetime) {
				this.ipsecLifetime = ipsecLifetime;
			}
		}

		/**
		 * enable and status are Strings, not Boolean or enum, so compare them as text. interval
		 * and retry are Integers that read as null when not set.
		 */
		public static class VcoHealthCheck {

			private String enable;
			private String sip;
			private String dip;
			private Integer interval;
			private Integer retry;
			private String status;

			public String getEnable() {
				return this.enable;
			}

			public void setEnable(String enable) {
				this.enable = enable;
			}

			public String getSip() {
				return this.sip;
			}

			public void setSip(String sip) {
				this.sip = sip;
			}

			public String getDip() {
				return this.dip;
			}

			public void setDip(String dip) {
				this.dip = dip;
			}

			public Integer getInterval() {
				return this.interval;
			}

			public void setInterval(Integer interval) {
				this.interval = interval;
			}

			public Integer getRetry() {
				return this.retry;
			}

			public void setRetry(Integer retry) {
				this.retry = retry;
			}

			public String getStatus() {
				return this.status;
			}

			public void setStatus(String status) {
				this.status = status;
			}
		}
	}

	/**
	 * Override of the AcsResponse hook: it passes this instance and the context to the static
	 * unmarshall method and returns the result typed as this class, so callers need no cast.
	 */
	@Override
	public InnerDescribeVpnConnectionsGlobalResponse getInstance(UnmarshallerContext context) {
		return InnerDescribeVpnConnectionsGlobalResponseUnmarshaller.unmarshall(this, context);
	}

}
