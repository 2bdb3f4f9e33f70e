/*
 * Fills a VRouter query response from an UnmarshallerContext. After the paging fields, it builds a
 * VRouter for each index under "VRouters[i]". For each router, an inner loop collects that
 * router's route table ids. The outer list is set on the response before it is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryVRouterResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryVRouterResponse.VRouter;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcQueryVRouterResponseUnmarshaller {

	public static InnerVpcQueryVRouterResponse unmarshall(InnerVpcQueryVRouterResponse innerVpcQueryVRouterResponse, UnmarshallerContext context) {
		innerVpcQueryVRouterResponse.setRequestId(context.stringValue("InnerVpcQueryVRouterResponse.RequestId"));
		innerVpcQueryVRouterResponse.setTotalCount(context.integerValue("InnerVpcQueryVRouterResponse.TotalCount"));
		innerVpcQueryVRouterResponse.setPageNumber(context.integerValue("InnerVpcQueryVRouterResponse.PageNumber"));
		// The three paging values are read as integers.
		innerVpcQueryVRouterResponse.setPageSize(context.integerValue("InnerVpcQueryVRouterResponse.PageSize"));

		List<VRouter> vRouters = new ArrayList<VRouter>();
		// The outer bound comes from "VRouters.Length", re-evaluated on every pass.
		for (int i = 0; i < context.lengthValue("InnerVpcQueryVRouterResponse.VRouters.Length"); i++) {
			VRouter vRouter = new VRouter();
			vRouter.setRegionId(context.stringValue("InnerVpcQueryVRouterResponse.VRouters["+ i +"].RegionId"));
			vRouter.setVpcId(context.stringValue("InnerVpcQueryVRouterResponse.VRouters["+ i +"].VpcId"));
			vRouter.setVRouterName(context.stringValue("InnerVpcQueryVRouterResponse.VRouters["+ i +"].VRouterName"));
			vRouter.setDescription(context.stringValue("InnerVpcQueryVRouterResponse.VRouters["+ i +"].Description"));
			vRouter.setVRouterId(context.stringValue("InnerVpcQueryVRouterResponse.VRouters["+ i +"].VRouterId"));
			vRouter.setCreationTime(context.stringValue("InnerVpcQueryVRouterResponse.VRouters["+ i +"].CreationTime"));

			// A fresh list is made for each router, so routers never share one id list.
			List<String> routeTableIds = new ArrayList<String>();
			// The inner keys nest both indexes. With two routers where the second has one table,
			// the lookups are VRouters[1].RouteTableIds.Length and then
			// VRouters[1].RouteTableIds[0]. Each id is a bare string with no field name after the
			// brackets.
			for (int j = 0; j < context.lengthValue("InnerVpcQueryVRouterResponse.VRouters["+ i +"].RouteTableIds.Length"); j++) {
				routeTableIds.add(context.stringValue("InnerVpcQueryVRouterResponse.VRouters["+ i +"].RouteTableIds["+ j +"]"));
			}
			vRouter.setRouteTableIds(routeTableIds);

			vRouters.add(vRouter);
		}
		// Attaches all routers in index order after both loops finish.
		innerVpcQueryVRouterResponse.setVRouters(vRouters);
	 return innerVpcQueryVRouterResponse;
	}
}
