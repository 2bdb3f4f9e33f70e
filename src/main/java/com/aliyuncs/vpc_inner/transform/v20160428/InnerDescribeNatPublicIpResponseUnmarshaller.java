/*
 * Fills an InnerDescribeNatPublicIpResponse from the flattened key-value view held by an
 * UnmarshallerContext. Each key is a dotted path that starts at the response name, and list
 * elements are addressed as NatPublicIps[i]. The six top-level request and count fields are copied
 * first. Then one NatPublicIp is built for each index up to the reported length. The finished list
 * is set on the same response object that was passed in, and that object is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeNatPublicIpResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeNatPublicIpResponse.NatPublicIp;

import java.util.ArrayList;
import java.util.List;

public class InnerDescribeNatPublicIpResponseUnmarshaller {

	public static InnerDescribeNatPublicIpResponse unmarshall(InnerDescribeNatPublicIpResponse innerDescribeNatPublicIpResponse, UnmarshallerContext context) {
		innerDescribeNatPublicIpResponse.setRequestId(context.stringValue("InnerDescribeNatPublicIpResponse.RequestId"));
		innerDescribeNatPublicIpResponse.setTotalCount(context.integerValue("InnerDescribeNatPublicIpResponse.TotalCount"));
		innerDescribeNatPublicIpResponse.setPageNumber(context.integerValue("InnerDescribeNatPublicIpResponse.PageNumber"));
		innerDescribeNatPublicIpResponse.setPageSize(context.integerValue("InnerDescribeNatPublicIpResponse.PageSize"));
		innerDescribeNatPublicIpResponse.setUsedCount(context.integerValue("InnerDescribeNatPublicIpResponse.UsedCount"));
		innerDescribeNatPublicIpResponse.setAvailableCount(context.integerValue("InnerDescribeNatPublicIpResponse.AvailableCount"));

		List<NatPublicIp> natPublicIps = new ArrayList<NatPublicIp>();
		// The bound is read from the context again on every pass. A Length of 3 visits
		// NatPublicIps[0] through NatPublicIps[2], while a Length of 0 skips the body and still
		// leaves an empty list to be set on the response.
		for (int i = 0; i < context.lengthValue("InnerDescribeNatPublicIpResponse.NatPublicIps.Length"); i++) {
			NatPublicIp natPublicIp = new NatPublicIp();
			natPublicIp.setStatus(context.stringValue("InnerDescribeNatPublicIpResponse.NatPublicIps["+ i +"].Status"));
			natPublicIp.setNatPublicIp(context.stringValue("InnerDescribeNatPublicIpResponse.NatPublicIps["+ i +"].NatPublicIp"));
			natPublicIp.setBandwidth(context.stringValue("InnerDescribeNatPublicIpResponse.NatPublicIps["+ i +"].Bandwidth"));
			natPublicIp.setBusinessType(context.stringValue("InnerDescribeNatPublicIpResponse.NatPublicIps["+ i +"].BusinessType"));
			natPublicIp.setAssociatedInstanceId(context.stringValue("InnerDescribeNatPublicIpResponse.NatPublicIps["+ i +"].AssociatedInstanceId"));
			natPublicIp.setAssociatedInstanceType(context.stringValue("InnerDescribeNatPublicIpResponse.NatPublicIps["+ i +"].AssociatedInstanceType"));

			natPublicIps.add(natPublicIp);
		}
		// The list is assigned once, after every entry is built, so readers of the response see
		// either no list yet or the complete one.
		innerDescribeNatPublicIpResponse.setNatPublicIps(natPublicIps);

		return innerDescribeNatPublicIpResponse;
	}
}
