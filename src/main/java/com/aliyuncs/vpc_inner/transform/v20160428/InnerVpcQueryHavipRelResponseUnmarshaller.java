/*
 * Reads a paged HaVip query result from the unmarshaller context into the supplied response and
 * returns that same instance. After the request id and paging counts, it builds one HaVip per
 * index under HaVips, filling its string fields and two nested lists of plain strings. Those inner
 * lists hold bare values rather than objects, so each element's key ends in the bracketed index
 * with no field name after it.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryHavipRelResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryHavipRelResponse.HaVip;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcQueryHavipRelResponseUnmarshaller {

	public static InnerVpcQueryHavipRelResponse unmarshall(InnerVpcQueryHavipRelResponse innerVpcQueryHavipRelResponse, UnmarshallerContext _ctx) {
		
		innerVpcQueryHavipRelResponse.setRequestId(_ctx.stringValue("InnerVpcQueryHavipRelResponse.RequestId"));
		innerVpcQueryHavipRelResponse.setTotalCount(_ctx.integerValue("InnerVpcQueryHavipRelResponse.TotalCount"));
		innerVpcQueryHavipRelResponse.setPageNumber(_ctx.integerValue("InnerVpcQueryHavipRelResponse.PageNumber"));
		innerVpcQueryHavipRelResponse.setPageSize(_ctx.integerValue("InnerVpcQueryHavipRelResponse.PageSize"));

		List<HaVip> haVips = new ArrayList<HaVip>();
		for (int i = 0; i < _ctx.lengthValue("InnerVpcQueryHavipRelResponse.HaVips.Length"); i++) {
			HaVip haVip = new HaVip();

			haVip.setHaVipId(_ctx.stringValue("InnerVpcQueryHavipRelResponse.HaVips["+ i +"].HaVipId"));
			haVip.setRegionId(_ctx.stringValue("InnerVpcQueryHavipRelResponse.HaVips["+ i +"].RegionId"));
			haVip.setVpcId(_ctx.stringValue("InnerVpcQueryHavipRelResponse.HaVips["+ i +"].VpcId"));
			haVip.setVSwitchId(_ctx.stringValue("InnerVpcQueryHavipRelResponse.HaVips["+ i +"].VSwitchId"));
			haVip.setIpAddress(_ctx.stringValue("InnerVpcQueryHavipRelResponse.HaVips["+ i +"].IpAddress"));
			haVip.setStatus(_ctx.stringValue("InnerVpcQueryHavipRelResponse.HaVips["+ i +"].Status"));
			haVip.setMasterInstanceId(_ctx.stringValue("InnerVpcQueryHavipRelResponse.HaVips["+ i +"].MasterInstanceId"));
			haVip.setDescription(_ctx.stringValue("InnerVpcQueryHavipRelResponse.HaVips["+ i +"].Description"));
			haVip.setCreateTime(_ctx.stringValue("InnerVpcQueryHavipRelResponse.HaVips["+ i +"].CreateTime"));
			
			// For HaVip i = 0 and instance j = 2 the key is
			// InnerVpcQueryHavipRelResponse.HaVips[0].AssociatedInstances[2]. The list is rebuilt
			// for each HaVip, and a Length of zero leaves it empty.
			List<String> associatedInstances = new ArrayList<String>();
			for (int j = 0; j < _ctx.lengthValue("InnerVpcQueryHavipRelResponse.HaVips["+ i +"].AssociatedInstances.Length"); j++) {
				associatedInstances.add(_ctx.stringValue("InnerVpcQueryHavipRelResponse.HaVips["+ i +"].AssociatedInstances["+ j +"]"));
			}
			haVip.setAssociatedInstances(associatedInstances);
			
			// This follows the same pattern as the instance list and reuses j, because each inner
			// loop finishes before the next one starts. The two lists are counted by separate
			// Length keys and need not be the same size.
			List<String> associatedEipAddresses = new ArrayList<String>();
			for (int j = 0; j < _ctx.lengthValue("InnerVpcQueryHavipRelResponse.HaVips["+ i +"].AssociatedEipAddresses.Length"); j++) {
				associatedEipAddresses.add(_ctx.stringValue("InnerVpcQueryHavipRelResponse.HaVips["+ i +"].AssociatedEipAddresses["+ j +"]"));
			}
			haVip.setAssociatedEipAddresses(associatedEipAddresses);
			
			haVips.add(haVip);
		}
		innerVpcQueryHavipRelResponse.setHaVips(haVips);
	 
		return innerVpcQueryHavipRelResponse;
	}
}
