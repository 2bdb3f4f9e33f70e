/*
 * Fills the given response with the request id and one VpcInfo per index under VpcInfos, then
 * returns the same object. Keys take the indexed form
 * InnerVpcQueryInfosResponse.VpcInfos[i].Field, and the list is set even when the reported Length
 * is zero.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryInfosResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryInfosResponse.VpcInfo;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcQueryInfosResponseUnmarshaller {

	public static InnerVpcQueryInfosResponse unmarshall(InnerVpcQueryInfosResponse innerVpcQueryInfosResponse, UnmarshallerContext _ctx) {
		
		innerVpcQueryInfosResponse.setRequestId(_ctx.stringValue("InnerVpcQueryInfosResponse.RequestId"));

		List<VpcInfo> vpcInfos = new ArrayList<VpcInfo>();
		for (int i = 0; i < _ctx.lengthValue("InnerVpcQueryInfosResponse.VpcInfos.Length"); i++) {
			VpcInfo vpcInfo = new VpcInfo();

			vpcInfo.setVswInstanceId(_ctx.stringValue("InnerVpcQueryInfosResponse.VpcInfos["+ i +"].VswInstanceId"));
			vpcInfo.setEcsInstanceId(_ctx.stringValue("InnerVpcQueryInfosResponse.VpcInfos["+ i +"].EcsInstanceId"));
			vpcInfo.setVpcInstanceId(_ctx.stringValue("InnerVpcQueryInfosResponse.VpcInfos["+ i +"].VpcInstanceId"));
			vpcInfo.setEipInstanceId(_ctx.stringValue("InnerVpcQueryInfosResponse.VpcInfos["+ i +"].EipInstanceId"));
			// EipBandwidth is the only numeric field in each entry and is read as a long; the
			// other five are strings.
			vpcInfo.setEipBandwidth(_ctx.longValue("InnerVpcQueryInfosResponse.VpcInfos["+ i +"].EipBandwidth"));
			vpcInfo.setEipIpAddress(_ctx.stringValue("InnerVpcQueryInfosResponse.VpcInfos["+ i +"].EipIpAddress"));
			
			vpcInfos.add(vpcInfo);
		}
		innerVpcQueryInfosResponse.setVpcInfos(vpcInfos);
	 
		return innerVpcQueryInfosResponse;
	}
}
