/*
 * Copies only the RequestId value from the UnmarshallerContext into the given response and returns
 * that same object; no other fields are read here.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeClassicCloudInstancesResponse;

public class InnerVpcDescribeClassicCloudInstancesResponseUnmarshaller {

	public static InnerVpcDescribeClassicCloudInstancesResponse unmarshall(InnerVpcDescribeClassicCloudInstancesResponse innerVpcDescribeClassicCloudInstancesResponse, UnmarshallerContext _ctx) {
		
		innerVpcDescribeClassicCloudInstancesResponse.setRequestId(_ctx.stringValue("InnerVpcDescribeClassicCloudInstancesResponse.RequestId"));
	 
	 	return innerVpcDescribeClassicCloudInstancesResponse;
	}
}
