/*
 * Fills a caller-supplied InnerDescribeVpnRouteEntriesResponse from the flattened key/value view
 * held by an UnmarshallerContext, then returns that same object. The paging fields are read first.
 * Each route entry is then read through an indexed key such as
 * "InnerDescribeVpnRouteEntriesResponse.VpnRouteEntries[0].NextHop" and collected into a new list.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeVpnRouteEntriesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeVpnRouteEntriesResponse.VpnRouteEntry;

import java.util.ArrayList;
import java.util.List;

public class InnerDescribeVpnRouteEntriesResponseUnmarshaller {

	/**
	 * Writes into the response passed in rather than creating one, so the caller gets back the
	 * very instance it supplied.
	 */
	public static InnerDescribeVpnRouteEntriesResponse unmarshall(InnerDescribeVpnRouteEntriesResponse innerDescribeVpnRouteEntriesResponse, UnmarshallerContext context) {
		
		innerDescribeVpnRouteEntriesResponse.setRequestId(context.stringValue("InnerDescribeVpnRouteEntriesResponse.RequestId"));
		innerDescribeVpnRouteEntriesResponse.setTotalCount(context.integerValue("InnerDescribeVpnRouteEntriesResponse.TotalCount"));
		innerDescribeVpnRouteEntriesResponse.setPageNumber(context.integerValue("InnerDescribeVpnRouteEntriesResponse.PageNumber"));
		innerDescribeVpnRouteEntriesResponse.setPageSize(context.integerValue("InnerDescribeVpnRouteEntriesResponse.PageSize"));

		List<VpnRouteEntry> vpnRouteEntries = new ArrayList<VpnRouteEntry>();
		// The loop bound is re-read from the ".Length" key on every pass. With a length of 2 the
		// body runs for i = 0 and i = 1; with 0 the list stays empty but is still set on the
		// response.
		for (int i = 0; i < context.lengthValue("InnerDescribeVpnRouteEntriesResponse.VpnRouteEntries.Length"); i++) {
			VpnRouteEntry vpnRouteEntry = new VpnRouteEntry();
			vpnRouteEntry.setVpnInstanceId(context.stringValue("InnerDescribeVpnRouteEntriesResponse.VpnRouteEntries["+ i +"].VpnInstanceId"));
			vpnRouteEntry.setRouteDest(context.stringValue("InnerDescribeVpnRouteEntriesResponse.VpnRouteEntries["+ i +"].RouteDest"));
			vpnRouteEntry.setNextHop(context.stringValue("InnerDescribeVpnRouteEntriesResponse.VpnRouteEntries["+ i +"].NextHop"));
			// Weight and CreateTime go through integerValue and longValue, while the other entry
			// fields are read as strings.
			vpnRouteEntry.setWeight(context.integerValue("InnerDescribeVpnRouteEntriesResponse.VpnRouteEntries["+ i +"].Weight"));
			vpnRouteEntry.setCreateTime(context.longValue("InnerDescribeVpnRouteEntriesResponse.VpnRouteEntries["+ i +"].CreateTime"));
			vpnRouteEntry.setState(context.stringValue("InnerDescribeVpnRouteEntriesResponse.VpnRouteEntries["+ i +"].State"));

			vpnRouteEntries.add(vpnRouteEntry);
		}
		innerDescribeVpnRouteEntriesResponse.setVpnRouteEntries(vpnRouteEntries);
	 
	 	return innerDescribeVpnRouteEntriesResponse;
	}
}
