/*
 * Reads the request id and tunnel id, plus a list of VgwVip pairs, each holding a real server IP
 * and a VgwVip value, from the unmarshaller context into the given response, which it returns.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeSlbPeerInfoResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeSlbPeerInfoResponse.VgwVip;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeSlbPeerInfoResponseUnmarshaller {

	public static InnerVpcDescribeSlbPeerInfoResponse unmarshall(InnerVpcDescribeSlbPeerInfoResponse innerVpcDescribeSlbPeerInfoResponse, UnmarshallerContext context) {
		innerVpcDescribeSlbPeerInfoResponse.setRequestId(context.stringValue("InnerVpcDescribeSlbPeerInfoResponse.RequestId"));
		innerVpcDescribeSlbPeerInfoResponse.setTunnelId(context.stringValue("InnerVpcDescribeSlbPeerInfoResponse.TunnelId"));

		List<VgwVip> vgwVips = new ArrayList<VgwVip>();
		// One VgwVip is made for each index below VgwVips.Length, e.g. i = 0 reads
		// VgwVips[0].RealServerIp and VgwVips[0].VgwVip; a zero length leaves an empty list on the
		// response.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeSlbPeerInfoResponse.VgwVips.Length"); i++) {
			VgwVip vgwVip = new VgwVip();
			vgwVip.setRealServerIp(context.stringValue("InnerVpcDescribeSlbPeerInfoResponse.VgwVips["+ i +"].RealServerIp"));
			vgwVip.setVgwVip(context.stringValue("InnerVpcDescribeSlbPeerInfoResponse.VgwVips["+ i +"].VgwVip"));

			vgwVips.add(vgwVip);
		}
		innerVpcDescribeSlbPeerInfoResponse.setVgwVips(vgwVips);
	 
	 	return innerVpcDescribeSlbPeerInfoResponse;
	}
}
