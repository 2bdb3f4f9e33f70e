/*
 * Fills a paged router-interface listing from the unmarshaller context. The request id and three
 * integer paging values are read first. A loop then builds one RouterInterfaceType for each index
 * of RouterInterfaceSet and copies twenty-nine fields into it, all strings except GlobalTunnelId,
 * which is read as a long. The finished list is set on the response. Only the caller's response
 * object is filled and returned. The context is queried with string keys built from the response
 * name, the field path and the index.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeRouterInterfacesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceType;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeRouterInterfacesResponseUnmarshaller {

	/**
	 * Takes the response to fill and the context to read from, and returns the same response
	 * instance, so callers may use either the argument or the return value.
	 */
	public static InnerVpcDescribeRouterInterfacesResponse unmarshall(InnerVpcDescribeRouterInterfacesResponse innerVpcDescribeRouterInterfacesResponse, UnmarshallerContext context) {
		innerVpcDescribeRouterInterfacesResponse.setRequestId(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RequestId"));
		// PageNumber, PageSize and TotalCount go through integerValue rather than stringValue, so
		// their setters receive integer values from the context.
		innerVpcDescribeRouterInterfacesResponse.setPageNumber(context.integerValue("InnerVpcDescribeRouterInterfacesResponse.PageNumber"));
		innerVpcDescribeRouterInterfacesResponse.setPageSize(context.integerValue("InnerVpcDescribeRouterInterfacesResponse.PageSize"));
		innerVpcDescribeRouterInterfacesResponse.setTotalCount(context.integerValue("InnerVpcDescribeRouterInterfacesResponse.TotalCount"));

		// A new list is built on each call, so the response is given a fresh list rather than
		// having items appended to one it already held; when the length is zero it still gets an
		// empty list.
		List<RouterInterfaceType> routerInterfaceSet = new ArrayList<RouterInterfaceType>();
		// The loop condition calls lengthValue on every pass, so the count key is looked up again
		// each iteration; i runs from 0 to that count minus one, e.g. a length of 3 reads indices
		// 0, 1 and 2.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet.Length"); i++) {
			// A new RouterInterfaceType for each index keeps entries independent; reusing one
			// object would make every list slot the same instance, holding the last entry's
			// values.
			RouterInterfaceType routerInterfaceType = new RouterInterfaceType();
			// Keys are built by splicing the index into the path: for i = 2 this one becomes
			// InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet[2].RouterInterfaceId,
			// and every other field in the loop follows the same pattern.
			routerInterfaceType.setRouterInterfaceId(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].RouterInterfaceId"));
			routerInterfaceType.setOppositeRegionId(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].OppositeRegionId"));
			routerInterfaceType.setRole(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].Role"));
			routerInterfaceType.setSpec(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].Spec"));
			routerInterfaceType.setName(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].Name"));
			routerInterfaceType.setDescription(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].Description"));
			routerInterfaceType.setRouterId(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].RouterId"));
			routerInterfaceType.setRouterType(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].RouterType"));
			routerInterfaceType.setCreationTime(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].CreationTime"));
			routerInterfaceType.setEndTime(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].EndTime"));
			routerInterfaceType.setChargeType(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].ChargeType"));
			routerInterfaceType.setStatus(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].Status"));
			routerInterfaceType.setBusinessStatus(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].BusinessStatus"));
			routerInterfaceType.setConnectedTime(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].ConnectedTime"));
			routerInterfaceType.setOppositeInterfaceId(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].OppositeInterfaceId"));
			routerInterfaceType.setOppositeInterfaceSpec(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].OppositeInterfaceSpec"));
			routerInterfaceType.setOppositeInterfaceStatus(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].OppositeInterfaceStatus"));
			routerInterfaceType.setOppositeInterfaceBusinessStatus(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].OppositeInterfaceBusinessStatus"));
			routerInterfaceType.setOppositeRouterId(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].OppositeRouterId"));
			routerInterfaceType.setOppositeRouterType(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].OppositeRouterType"));
			routerInterfaceType.setOppositeInterfaceOwnerId(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].OppositeInterfaceOwnerId"));
			routerInterfaceType.setAccessPointId(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].AccessPointId"));
			routerInterfaceType.setOppositeAccessPointId(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].OppositeAccessPointId"));
			routerInterfaceType.setHealthCheckSourceIp(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].HealthCheckSourceIp"));
			routerInterfaceType.setHealthCheckTargetIp(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].HealthCheckTargetIp"));
			routerInterfaceType.setOppositeVpcInstanceId(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].OppositeVpcInstanceId"));
			routerInterfaceType.setVpcInstanceId(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].VpcInstanceId"));
			routerInterfaceType.setTunnelNextHopIp(context.stringValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].TunnelNextHopIp"));
			// GlobalTunnelId is the one field of each entry read with longValue; every other field
			// here uses stringValue, so a change to its type must be matched in this call.
			routerInterfaceType.setGlobalTunnelId(context.longValue("InnerVpcDescribeRouterInterfacesResponse.RouterInterfaceSet["+ i +"].GlobalTunnelId"));

			// An entry is added only after all its fields are set, and list order follows the
			// index order of the source set.
			routerInterfaceSet.add(routerInterfaceType);
		}
		// The list is attached once, after the loop finishes, so this method never leaves a partly
		// filled set on the response.
		innerVpcDescribeRouterInterfacesResponse.setRouterInterfaceSet(routerInterfaceSet);
	 
	 	return innerVpcDescribeRouterInterfacesResponse;
	}
}
