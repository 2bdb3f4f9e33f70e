/*
 * Fills a public-IP query response from an UnmarshallerContext. It reads the request id and paging
 * values, then builds one IpInstance per index found under "IpInstances[i]". The resulting list is
 * set on the response, which is then returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryPublicIpResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryPublicIpResponse.IpInstance;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcQueryPublicIpResponseUnmarshaller {

	public static InnerVpcQueryPublicIpResponse unmarshall(InnerVpcQueryPublicIpResponse innerVpcQueryPublicIpResponse, UnmarshallerContext context) {
		innerVpcQueryPublicIpResponse.setRequestId(context.stringValue("InnerVpcQueryPublicIpResponse.RequestId"));
		// This response stores its count under "Total", not "TotalCount" as the sibling list
		// responses do, so the key must stay as written.
		innerVpcQueryPublicIpResponse.setTotal(context.integerValue("InnerVpcQueryPublicIpResponse.Total"));
		innerVpcQueryPublicIpResponse.setPageNumber(context.integerValue("InnerVpcQueryPublicIpResponse.PageNumber"));
		innerVpcQueryPublicIpResponse.setPageSize(context.integerValue("InnerVpcQueryPublicIpResponse.PageSize"));

		List<IpInstance> ipInstances = new ArrayList<IpInstance>();
		// The loop bound is re-read from "IpInstances.Length" on each pass. A length of 3 builds
		// instances for indexes 0, 1 and 2, in that order.
		for (int i = 0; i < context.lengthValue("InnerVpcQueryPublicIpResponse.IpInstances.Length"); i++) {
			IpInstance ipInstance = new IpInstance();
			// AliUid and Bandwidth use longValue; every other field of an IpInstance is read as a
			// string.
			ipInstance.setAliUid(context.longValue("InnerVpcQueryPublicIpResponse.IpInstances["+ i +"].AliUid"));
			ipInstance.setBid(context.stringValue("InnerVpcQueryPublicIpResponse.IpInstances["+ i +"].Bid"));
			ipInstance.setRegionId(context.stringValue("InnerVpcQueryPublicIpResponse.IpInstances["+ i +"].RegionId"));
			ipInstance.setStatus(context.stringValue("InnerVpcQueryPublicIpResponse.IpInstances["+ i +"].Status"));
			ipInstance.setIpAddress(context.stringValue("InnerVpcQueryPublicIpResponse.IpInstances["+ i +"].IpAddress"));
			ipInstance.setIpType(context.stringValue("InnerVpcQueryPublicIpResponse.IpInstances["+ i +"].IpType"));
			ipInstance.setInstanceId(context.stringValue("InnerVpcQueryPublicIpResponse.IpInstances["+ i +"].InstanceId"));
			ipInstance.setBandwidth(context.longValue("InnerVpcQueryPublicIpResponse.IpInstances["+ i +"].Bandwidth"));

			ipInstances.add(ipInstance);
		}
		// Sets the list after the loop, so it holds every entry, or none when the length is zero.
		innerVpcQueryPublicIpResponse.setIpInstances(ipInstances);
	 return innerVpcQueryPublicIpResponse;
	}
}
