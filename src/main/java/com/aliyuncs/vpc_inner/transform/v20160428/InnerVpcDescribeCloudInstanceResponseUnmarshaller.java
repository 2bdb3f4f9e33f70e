/*
 * Fills a cloud-instance description response from the unmarshalling context. It makes one string
 * read per top-level key and has no lists or nested objects.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeCloudInstanceResponse;

public class InnerVpcDescribeCloudInstanceResponseUnmarshaller {

	/**
	 * Mutates and returns the passed-in response. Every field is read as a string, including the
	 * two Gmt time fields, so no date parsing happens here.
	 */
	public static InnerVpcDescribeCloudInstanceResponse unmarshall(InnerVpcDescribeCloudInstanceResponse innerVpcDescribeCloudInstanceResponse, UnmarshallerContext _ctx) {
		
		innerVpcDescribeCloudInstanceResponse.setRequestId(_ctx.stringValue("InnerVpcDescribeCloudInstanceResponse.RequestId"));
		innerVpcDescribeCloudInstanceResponse.setVpcId(_ctx.stringValue("InnerVpcDescribeCloudInstanceResponse.VpcId"));
		innerVpcDescribeCloudInstanceResponse.setVSwitchId(_ctx.stringValue("InnerVpcDescribeCloudInstanceResponse.VSwitchId"));
		innerVpcDescribeCloudInstanceResponse.setInstanceId(_ctx.stringValue("InnerVpcDescribeCloudInstanceResponse.InstanceId"));
		innerVpcDescribeCloudInstanceResponse.setPrivateIp(_ctx.stringValue("InnerVpcDescribeCloudInstanceResponse.PrivateIp"));
		innerVpcDescribeCloudInstanceResponse.setTunnelType(_ctx.stringValue("InnerVpcDescribeCloudInstanceResponse.TunnelType"));
		innerVpcDescribeCloudInstanceResponse.setLvsGwVip(_ctx.stringValue("InnerVpcDescribeCloudInstanceResponse.LvsGwVip"));
		innerVpcDescribeCloudInstanceResponse.setStatus(_ctx.stringValue("InnerVpcDescribeCloudInstanceResponse.Status"));
		innerVpcDescribeCloudInstanceResponse.setType(_ctx.stringValue("InnerVpcDescribeCloudInstanceResponse.Type"));
		innerVpcDescribeCloudInstanceResponse.setVgwVip(_ctx.stringValue("InnerVpcDescribeCloudInstanceResponse.VgwVip"));
		innerVpcDescribeCloudInstanceResponse.setGmtLvsGwVipSet(_ctx.stringValue("InnerVpcDescribeCloudInstanceResponse.GmtLvsGwVipSet"));
		innerVpcDescribeCloudInstanceResponse.setGmtCreate(_ctx.stringValue("InnerVpcDescribeCloudInstanceResponse.GmtCreate"));
	 
	 	return innerVpcDescribeCloudInstanceResponse;
	}
}
