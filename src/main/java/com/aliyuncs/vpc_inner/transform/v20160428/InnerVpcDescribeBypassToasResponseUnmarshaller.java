/*
 * Fills a BypassToa list response. The request id is set, then one BypassToa per index under
 * BypassToas is built from its InstanceId string and BypassToa integer, and the given response is
 * returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeBypassToasResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeBypassToasResponse.BypassToa;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeBypassToasResponseUnmarshaller {

	public static InnerVpcDescribeBypassToasResponse unmarshall(InnerVpcDescribeBypassToasResponse innerVpcDescribeBypassToasResponse, UnmarshallerContext _ctx) {
		
		innerVpcDescribeBypassToasResponse.setRequestId(_ctx.stringValue("InnerVpcDescribeBypassToasResponse.RequestId"));

		List<BypassToa> bypassToas = new ArrayList<BypassToa>();
		// For i = 0 the keys are "InnerVpcDescribeBypassToasResponse.BypassToas[0].InstanceId" and
		// "...BypassToas[0].BypassToa". A length of 0 sets an empty list.
		for (int i = 0; i < _ctx.lengthValue("InnerVpcDescribeBypassToasResponse.BypassToas.Length"); i++) {
			BypassToa bypassToa = new BypassToa();
			bypassToa.setInstanceId(_ctx.stringValue("InnerVpcDescribeBypassToasResponse.BypassToas["+ i +"].InstanceId"));
			bypassToa.setBypassToa(_ctx.integerValue("InnerVpcDescribeBypassToasResponse.BypassToas["+ i +"].BypassToa"));

			bypassToas.add(bypassToa);
		}
		innerVpcDescribeBypassToasResponse.setBypassToas(bypassToas);
	 
	 	return innerVpcDescribeBypassToasResponse;
	}
}
