/*
 * Carries the result of a peer-info lookup: a request id, a tunnel id and a list of VgwVip
 * entries, each pairing a realServerIp string with a vgwVip string. All members are plain field
 * accessors, and getInstance hands decoding to InnerVpcDescribeSlbPeerInfoResponseUnmarshaller.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeSlbPeerInfoResponseUnmarshaller;

public class InnerVpcDescribeSlbPeerInfoResponse extends AcsResponse {

	private String requestId;
	private String tunnelId;
	/**
	 * The getter returns this same list object, not a copy, so changes made through it show up in
	 * this response. The list is null until set.
	 */
	private List<VgwVip> vgwVips;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getTunnelId() {
		return tunnelId;
	}

	public void setTunnelId(String tunnelId) {
		this.tunnelId = tunnelId;
	}

	public List<VgwVip> getVgwVips() {
		return vgwVips;
	}

	public void setVgwVips(List<VgwVip> vgwVips) {
		this.vgwVips = vgwVips;
	}

	/**
	 * Both strings are stored as given; neither is checked for address format here.
	 */
	public static class VgwVip {

		private String realServerIp;
		private String vgwVip;

		public String getRealServerIp() {
			return this.realServerIp;
		}

		public void setRealServerIp(String realServerIp) {
			this.realServerIp = realServerIp;
		}

		public String getVgwVip() {
			return this.vgwVip;
		}

		public void setVgwVip(String vgwVip) {
			this.vgwVip = vgwVip;
		}
	}

	@Override
	public InnerVpcDescribeSlbPeerInfoResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeSlbPeerInfoResponseUnmarshaller.unmarshall(this, context);
	}

}
