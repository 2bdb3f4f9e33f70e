/*
 * Fills the caller's InnerVpcCreateVirtualBorderRouterResponse and returns the same instance. The
 * status fields are read first. One VirtualBorderRouter is then built from scalar keys plus two
 * string lists, ImportRts and ExportRtS, each sized by its own Length key. The router is attached
 * to the response only after both lists are set. Keys are absolute dotted paths from the response
 * name, so each must match the flattened payload's spelling exactly, including the capital S in
 * ExportRtS.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateVirtualBorderRouterResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcCreateVirtualBorderRouterResponseUnmarshaller {

	public static InnerVpcCreateVirtualBorderRouterResponse unmarshall(InnerVpcCreateVirtualBorderRouterResponse innerVpcCreateVirtualBorderRouterResponse, UnmarshallerContext context) {
		innerVpcCreateVirtualBorderRouterResponse.setRequestId(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.RequestId"));
		innerVpcCreateVirtualBorderRouterResponse.setSuccess(context.booleanValue("InnerVpcCreateVirtualBorderRouterResponse.Success"));
		innerVpcCreateVirtualBorderRouterResponse.setHttpStatusCode(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.HttpStatusCode"));
		innerVpcCreateVirtualBorderRouterResponse.setMessage(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.Message"));

		// A single nested object, so none of its scalar keys carry an index.
		VirtualBorderRouter virtualBorderRouter = new VirtualBorderRouter();
		// Id and CbnUid are the only fields read as longs here. VlanId and every other field,
		// including the time values, are read as strings.
		virtualBorderRouter.setId(context.longValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.Id"));
		virtualBorderRouter.setRegionNo(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.RegionNo"));
		virtualBorderRouter.setName(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.Name"));
		virtualBorderRouter.setDescription(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.Description"));
		virtualBorderRouter.setBusinessStatus(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.BusinessStatus"));
		virtualBorderRouter.setPhysicalConnectionId(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.PhysicalConnectionId"));
		virtualBorderRouter.setActivationTime(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.ActivationTime"));
		virtualBorderRouter.setAccessPointId(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.AccessPointId"));
		virtualBorderRouter.setAccessDeviceId(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.AccessDeviceId"));
		virtualBorderRouter.setRouteTableId(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.RouteTableId"));
		virtualBorderRouter.setVlanId(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.VlanId"));
		virtualBorderRouter.setCircuitCode(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.CircuitCode"));
		virtualBorderRouter.setLocalGatewayIp(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.LocalGatewayIp"));
		virtualBorderRouter.setPeerGatewayIp(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.PeerGatewayIp"));
		virtualBorderRouter.setPeeringSubnetMask(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.PeeringSubnetMask"));
		virtualBorderRouter.setTerminationTime(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.TerminationTime"));
		virtualBorderRouter.setRecoverTime(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.RecoverTime"));
		virtualBorderRouter.setCbnStatus(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.CbnStatus"));
		virtualBorderRouter.setCbnInstanceId(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.CbnInstanceId"));
		virtualBorderRouter.setCbnUid(context.longValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.CbnUid"));
		virtualBorderRouter.setRd(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.Rd"));

		// Starts empty, so a Length of 0 still sets an empty list. Indices 0 to Length-1 are read
		// in order; for example, a Length of 2 reads ImportRts[0] and then ImportRts[1].
		List<String> importRts = new ArrayList<String>();
		for (int i = 0; i < context.lengthValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.ImportRts.Length"); i++) {
			importRts.add(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.ImportRts["+ i +"]"));
		}
		virtualBorderRouter.setImportRts(importRts);

		// Filled the same way as importRts but bounded by its own ExportRtS.Length key, so the two
		// lists can differ in size.
		List<String> exportRtS = new ArrayList<String>();
		// The bound comes from a different key than the import loop. Copying that loop without
		// changing the Length key would size this list by the import count.
		for (int i = 0; i < context.lengthValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.ExportRtS.Length"); i++) {
			exportRtS.add(context.stringValue("InnerVpcCreateVirtualBorderRouterResponse.VirtualBorderRouter.ExportRtS["+ i +"]"));
		}
		virtualBorderRouter.setExportRtS(exportRtS);

		// Attached only after both route-target lists have been set on the router.
		innerVpcCreateVirtualBorderRouterResponse.setVirtualBorderRouter(virtualBorderRouter);

	 	return innerVpcCreateVirtualBorderRouterResponse;
	}
}
