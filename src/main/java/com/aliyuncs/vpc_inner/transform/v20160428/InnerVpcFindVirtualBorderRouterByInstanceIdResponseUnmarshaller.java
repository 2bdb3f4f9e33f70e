/*
 * Copies the result of looking up a virtual border router by instance id out of an
 * UnmarshallerContext and into a response object. The single static method first writes the
 * top-level status fields onto the response it is given. It then builds one nested
 * VirtualBorderRouter from keys under the ".VirtualBorderRouter." prefix, including two string
 * lists read by index. Finally it attaches the router and returns the same response instance. No
 * state is kept between calls, so each call depends only on its two arguments.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcFindVirtualBorderRouterByInstanceIdResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcFindVirtualBorderRouterByInstanceIdResponseUnmarshaller {

	/**
	 * The caller supplies the response, which is changed in place and returned, so the argument
	 * and the return value are one object. Every key starts with the response class's simple name,
	 * which has to match how the context flattened the payload.
	 */
	public static InnerVpcFindVirtualBorderRouterByInstanceIdResponse unmarshall(InnerVpcFindVirtualBorderRouterByInstanceIdResponse innerVpcFindVirtualBorderRouterByInstanceIdResponse, UnmarshallerContext context) {
		innerVpcFindVirtualBorderRouterByInstanceIdResponse.setRequestId(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.RequestId"));
		// Success is read with booleanValue while HttpStatusCode is read as a string, so each
		// setter's parameter type must match the reader used for it.
		innerVpcFindVirtualBorderRouterByInstanceIdResponse.setSuccess(context.booleanValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.Success"));
		innerVpcFindVirtualBorderRouterByInstanceIdResponse.setHttpStatusCode(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.HttpStatusCode"));
		innerVpcFindVirtualBorderRouterByInstanceIdResponse.setMessage(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.Message"));

		// A router object is always created and attached, even if the payload has no router
		// section, so a null router can never signal absence to callers.
		VirtualBorderRouter virtualBorderRouter = new VirtualBorderRouter();
		// Id here and CbnUid further down are read with longValue; every other router field,
		// VlanId included, is read as a string.
		virtualBorderRouter.setId(context.longValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.Id"));
		virtualBorderRouter.setRegionNo(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.RegionNo"));
		virtualBorderRouter.setName(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.Name"));
		virtualBorderRouter.setDescription(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.Description"));
		virtualBorderRouter.setBusinessStatus(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.BusinessStatus"));
		virtualBorderRouter.setPhysicalConnectionId(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.PhysicalConnectionId"));
		virtualBorderRouter.setActivationTime(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.ActivationTime"));
		virtualBorderRouter.setAccessPointId(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.AccessPointId"));
		virtualBorderRouter.setAccessDeviceId(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.AccessDeviceId"));
		virtualBorderRouter.setRouteTableId(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.RouteTableId"));
		virtualBorderRouter.setVlanId(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.VlanId"));
		virtualBorderRouter.setCircuitCode(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.CircuitCode"));
		virtualBorderRouter.setLocalGatewayIp(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.LocalGatewayIp"));
		virtualBorderRouter.setPeerGatewayIp(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.PeerGatewayIp"));
		virtualBorderRouter.setPeeringSubnetMask(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.PeeringSubnetMask"));
		virtualBorderRouter.setTerminationTime(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.TerminationTime"));
		virtualBorderRouter.setRecoverTime(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.RecoverTime"));
		virtualBorderRouter.setCbnStatus(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.CbnStatus"));
		virtualBorderRouter.setCbnInstanceId(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.CbnInstanceId"));
		virtualBorderRouter.setCbnUid(context.longValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.CbnUid"));
		virtualBorderRouter.setRd(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.Rd"));

		List<String> importRts = new ArrayList<String>();
		// The bound is re-read from the ".Length" key on each pass, and elements are addressed
		// from index 0 up to Length minus 1. For example, a Length of 2 reads ImportRts[0] and
		// then ImportRts[1], in that order. A length of 0 sets an empty list rather than leaving
		// the field unset.
		for (int i = 0; i < context.lengthValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.ImportRts.Length"); i++) {
			importRts.add(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.ImportRts["+ i +"]"));
		}
		virtualBorderRouter.setImportRts(importRts);

		List<String> exportRtS = new ArrayList<String>();
		// Exports follow the same indexed pattern under the segment spelled ExportRtS with an
		// upper-case final S. Both the Length key and the element keys use that exact spelling, so
		// renaming one without the other would break the read.
		for (int i = 0; i < context.lengthValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.ExportRtS.Length"); i++) {
			exportRtS.add(context.stringValue("InnerVpcFindVirtualBorderRouterByInstanceIdResponse.VirtualBorderRouter.ExportRtS["+ i +"]"));
		}
		virtualBorderRouter.setExportRtS(exportRtS);

		// The router is attached only after both lists are filled, so the response never holds a
		// partly built router when it is returned.
		innerVpcFindVirtualBorderRouterByInstanceIdResponse.setVirtualBorderRouter(virtualBorderRouter);
	 
	 	return innerVpcFindVirtualBorderRouterByInstanceIdResponse;
	}
}
