/*
 * Rebuilds a router interface lookup result from an UnmarshallerContext. Four top-level status
 * fields are set on the response first. Then one nested RouterInterface object is filled from keys
 * under the RouterInterface prefix and attached, with no list or length key involved. Id,
 * BandWidth, the opposite owner id and GlobalTunnelId are read as longs, SkipInventoryCheck as a
 * boolean, and every other field, including the time fields and HttpStatusCode, as strings. The
 * response passed in is filled and returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcFindRouterInterfaceByInstanceIdResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface;

public class InnerVpcFindRouterInterfaceByInstanceIdResponseUnmarshaller {

	/**
	 * Returns the same response instance it receives, after setting all fields on it.
	 */
	public static InnerVpcFindRouterInterfaceByInstanceIdResponse unmarshall(InnerVpcFindRouterInterfaceByInstanceIdResponse innerVpcFindRouterInterfaceByInstanceIdResponse, UnmarshallerContext context) {
		innerVpcFindRouterInterfaceByInstanceIdResponse.setRequestId(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RequestId"));
		innerVpcFindRouterInterfaceByInstanceIdResponse.setSuccess(context.booleanValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.Success"));
		// HttpStatusCode and Message are kept as strings while Success is read as a boolean. None
		// of them changes the control flow, since every key below is read unconditionally.
		innerVpcFindRouterInterfaceByInstanceIdResponse.setHttpStatusCode(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.HttpStatusCode"));
		innerVpcFindRouterInterfaceByInstanceIdResponse.setMessage(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.Message"));

		// A new RouterInterface is created and attached on every call, so this method never leaves
		// the response without a RouterInterface object, whatever the context holds.
		RouterInterface routerInterface = new RouterInterface();
		routerInterface.setId(context.longValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.Id"));
		routerInterface.setRouterId(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.RouterId"));
		routerInterface.setRouterType(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.RouterType"));
		routerInterface.setRole(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.Role"));
		routerInterface.setRegionNo(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.RegionNo"));
		routerInterface.setOppositeRegionNo(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.OppositeRegionNo"));
		routerInterface.setSpec(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.Spec"));
		routerInterface.setName(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.Name"));
		routerInterface.setDescription(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.Description"));
		routerInterface.setBusinessStatus(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.BusinessStatus"));
		routerInterface.setBandWidth(context.longValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.BandWidth"));
		// ConnectedTime and DeletedTime are copied as raw strings, so any date parsing is left to
		// whoever reads the response.
		routerInterface.setConnectedTime(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.ConnectedTime"));
		routerInterface.setDeletedTime(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.DeletedTime"));
		routerInterface.setOppositeInterfaceId(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.OppositeInterfaceId"));
		routerInterface.setOppositeInterfaceSpec(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.OppositeInterfaceSpec"));
		routerInterface.setOppositeInterfaceStatus(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.OppositeInterfaceStatus"));
		// Keys are passed exactly as written. From here through oppositeInterfaceOwnerId, the name
		// after RouterInterface starts with a lowercase letter, and changing that capitalisation
		// would make the call read a different key.
		routerInterface.setOppositeInterfaceBusinessStatus(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.oppositeInterfaceBusinessStatus"));
		routerInterface.setOppositeRouterId(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.oppositeRouterId"));
		routerInterface.setOppositeRouterType(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.oppositeRouterType"));
		// The opposite owner id is read as a long, like Id and GlobalTunnelId.
		routerInterface.setOppositeInterfaceOwnerId(context.longValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.oppositeInterfaceOwnerId"));
		routerInterface.setLocalVgwGroupDataIP(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.LocalVgwGroupDataIP"));
		routerInterface.setRemoteVgwGroupDataIP(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.RemoteVgwGroupDataIP"));
		routerInterface.setAllocationId(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.AllocationId"));
		routerInterface.setGlobalTunnelId(context.longValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.GlobalTunnelId"));
		routerInterface.setTunnelNextHopIp(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.TunnelNextHopIp"));
		routerInterface.setSkipInventoryCheck(context.booleanValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.SkipInventoryCheck"));
		routerInterface.setAccessPointId(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.AccessPointId"));
		routerInterface.setOppositeAccessPointId(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.OppositeAccessPointId"));
		// The health check source and target IPs, like the VPC instance ids after them, are copied
		// as plain strings with no format checks.
		routerInterface.setHealthCheckSourceIp(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.HealthCheckSourceIp"));
		routerInterface.setHealthCheckTargetIp(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.HealthCheckTargetIp"));
		routerInterface.setVpcInstanceId(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.VpcInstanceId"));
		routerInterface.setOppositeVpcInstanceId(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.OppositeVpcInstanceId"));
		routerInterface.setChargeType(context.stringValue("InnerVpcFindRouterInterfaceByInstanceIdResponse.RouterInterface.ChargeType"));
		// The interface is attached only after every nested field has been set, so the response
		// holds a fully populated RouterInterface by the time it is returned.
		innerVpcFindRouterInterfaceByInstanceIdResponse.setRouterInterface(routerInterface);
	 

	
		return innerVpcFindRouterInterfaceByInstanceIdResponse;
	}
}
