/*
 * Fills the supplied InnerVpcCloudQueryCloudInstanceResponse with eleven scalar fields, each read
 * from the context as a string, and returns the same object. No lists or nested types are
 * involved, and the calls do not depend on each other's order.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudQueryCloudInstanceResponse;

public class InnerVpcCloudQueryCloudInstanceResponseUnmarshaller {

	public static InnerVpcCloudQueryCloudInstanceResponse unmarshall(InnerVpcCloudQueryCloudInstanceResponse innerVpcCloudQueryCloudInstanceResponse, UnmarshallerContext _ctx) {
		
		innerVpcCloudQueryCloudInstanceResponse.setRequestId(_ctx.stringValue("InnerVpcCloudQueryCloudInstanceResponse.RequestId"));
		innerVpcCloudQueryCloudInstanceResponse.setVpcId(_ctx.stringValue("InnerVpcCloudQueryCloudInstanceResponse.VpcId"));
		innerVpcCloudQueryCloudInstanceResponse.setVSwitchId(_ctx.stringValue("InnerVpcCloudQueryCloudInstanceResponse.VSwitchId"));
		innerVpcCloudQueryCloudInstanceResponse.setCloudInstanceIp(_ctx.stringValue("InnerVpcCloudQueryCloudInstanceResponse.CloudInstanceIp"));
		// Each key string is used exactly as written, including the CloudIntance spelling here and
		// on the GenTime key below. Any change to a key must match the incoming data.
		innerVpcCloudQueryCloudInstanceResponse.setCloudIntanceType(_ctx.stringValue("InnerVpcCloudQueryCloudInstanceResponse.CloudIntanceType"));
		innerVpcCloudQueryCloudInstanceResponse.setStatus(_ctx.stringValue("InnerVpcCloudQueryCloudInstanceResponse.Status"));
		innerVpcCloudQueryCloudInstanceResponse.setVgwIp(_ctx.stringValue("InnerVpcCloudQueryCloudInstanceResponse.VgwIp"));
		// Both GenTime values are taken with stringValue, so they stay as text and nothing here
		// parses them into dates or numbers.
		innerVpcCloudQueryCloudInstanceResponse.setCloudIntanceIpGenTime(_ctx.stringValue("InnerVpcCloudQueryCloudInstanceResponse.CloudIntanceIpGenTime"));
		innerVpcCloudQueryCloudInstanceResponse.setLvsGwVipGenTime(_ctx.stringValue("InnerVpcCloudQueryCloudInstanceResponse.LvsGwVipGenTime"));
		innerVpcCloudQueryCloudInstanceResponse.setTunnelType(_ctx.stringValue("InnerVpcCloudQueryCloudInstanceResponse.TunnelType"));
		innerVpcCloudQueryCloudInstanceResponse.setLvsGwVip(_ctx.stringValue("InnerVpcCloudQueryCloudInstanceResponse.LvsGwVip"));
	 
	 	return innerVpcCloudQueryCloudInstanceResponse;
	}
}
