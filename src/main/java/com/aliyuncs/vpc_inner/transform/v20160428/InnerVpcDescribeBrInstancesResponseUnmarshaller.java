/*
 * Fills a response that lists Br items along with paging data, reading from an UnmarshallerContext
 * by flat dotted keys. After the request id and the TotalCount, PageNumber and PageSize integers,
 * an outer loop builds each Br. An inner loop then builds that Br's RouteTable list from keys
 * nested under the Br's index. The passed-in response is filled and returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeBrInstancesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeBrInstancesResponse.Br;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeBrInstancesResponse.Br.RouteTable;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeBrInstancesResponseUnmarshaller {

	public static InnerVpcDescribeBrInstancesResponse unmarshall(InnerVpcDescribeBrInstancesResponse innerVpcDescribeBrInstancesResponse, UnmarshallerContext _ctx) {
		
		innerVpcDescribeBrInstancesResponse.setRequestId(_ctx.stringValue("InnerVpcDescribeBrInstancesResponse.RequestId"));
		// TotalCount is read from its own key and is separate from the number of Brs built below,
		// which comes from Brs.Length.
		innerVpcDescribeBrInstancesResponse.setTotalCount(_ctx.integerValue("InnerVpcDescribeBrInstancesResponse.TotalCount"));
		innerVpcDescribeBrInstancesResponse.setPageNumber(_ctx.integerValue("InnerVpcDescribeBrInstancesResponse.PageNumber"));
		innerVpcDescribeBrInstancesResponse.setPageSize(_ctx.integerValue("InnerVpcDescribeBrInstancesResponse.PageSize"));

		List<Br> brs = new ArrayList<Br>();
		for (int i = 0; i < _ctx.lengthValue("InnerVpcDescribeBrInstancesResponse.Brs.Length"); i++) {
			Br br = new Br();
			br.setRegionId(_ctx.stringValue("InnerVpcDescribeBrInstancesResponse.Brs["+ i +"].RegionId"));
			br.setName(_ctx.stringValue("InnerVpcDescribeBrInstancesResponse.Brs["+ i +"].Name"));
			br.setDescription(_ctx.stringValue("InnerVpcDescribeBrInstancesResponse.Brs["+ i +"].Description"));
			br.setBrId(_ctx.stringValue("InnerVpcDescribeBrInstancesResponse.Brs["+ i +"].BrId"));
			br.setStatus(_ctx.stringValue("InnerVpcDescribeBrInstancesResponse.Brs["+ i +"].Status"));
			br.setVgwVip(_ctx.stringValue("InnerVpcDescribeBrInstancesResponse.Brs["+ i +"].VgwVip"));
			br.setCreationTime(_ctx.stringValue("InnerVpcDescribeBrInstancesResponse.Brs["+ i +"].CreationTime"));
			br.setModifiedTime(_ctx.stringValue("InnerVpcDescribeBrInstancesResponse.Brs["+ i +"].ModifiedTime"));

			List<RouteTable> routeTables = new ArrayList<RouteTable>();
			// Inner keys carry both indexes: for i = 1 and j = 0 it reads
			// "InnerVpcDescribeBrInstancesResponse.Brs[1].RouteTables[0].RouterInstanceId". A
			// fresh list per Br keeps one Br's route tables out of another's, and a length of 0
			// gives that Br an empty list.
			for (int j = 0; j < _ctx.lengthValue("InnerVpcDescribeBrInstancesResponse.Brs["+ i +"].RouteTables.Length"); j++) {
				RouteTable routeTable = new RouteTable();
				routeTable.setRouterInstanceId(_ctx.stringValue("InnerVpcDescribeBrInstancesResponse.Brs["+ i +"].RouteTables["+ j +"].RouterInstanceId"));
				routeTable.setRouterType(_ctx.stringValue("InnerVpcDescribeBrInstancesResponse.Brs["+ i +"].RouteTables["+ j +"].RouterType"));

				routeTables.add(routeTable);
			}
			// The route tables are attached before the Br is added to brs, so each Br in the list
			// is complete.
			br.setRouteTables(routeTables);
			brs.add(br);
		}
		innerVpcDescribeBrInstancesResponse.setBrs(brs);
	 
	 	return innerVpcDescribeBrInstancesResponse;
	}
}
