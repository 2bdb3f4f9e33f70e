/*
 * Copies one response's values from the unmarshaller context into a virtual-border-router response
 * object and returns that same object. Every value is read by a dotted path key rooted at
 * "InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse". The top-level fields are
 * read first. Then one router object is built for each index up to the reported list length. For
 * each router, two inner string lists are built in the same way, using a second index. The only
 * state is the response passed in, which is filled and then returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one static method and no fields, so calls share no state and nothing needs to be set up
 * first.
 */
public class InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponseUnmarshaller {

	/**
	 * Writes into the caller's response instance rather than creating a new one, and returns that
	 * instance. Any list already on it is replaced, not merged.
	 */
	public static InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse unmarshall(InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse innerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse, UnmarshallerContext _ctx) {
		
		// The scalar fields come from fixed keys with no index, so they do not depend on how many
		// routers the response reports.
		innerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.setRequestId(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.RequestId"));
		innerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.setSuccess(_ctx.booleanValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.Success"));
		innerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.setHttpStatusCode(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.HttpStatusCode"));
		innerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.setMessage(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.Message"));
		// Page, PageSize and TotalCount are copied as sent and are not checked against the router
		// list. The loop size comes only from the separate VirtualBorderRouters.Length key.
		innerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.setPage(_ctx.integerValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.Page"));
		innerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.setPageSize(_ctx.integerValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.PageSize"));
		innerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.setTotalCount(_ctx.integerValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.TotalCount"));

		// A new list is made on every call, so an unmarshalled response never shares its list with
		// an earlier one.
		List<VirtualBorderRouter> virtualBorderRouters = new ArrayList<VirtualBorderRouter>();
		// The Length key is read again on each pass of the loop condition. A length of 0 skips the
		// loop, and an empty list is still set on the response.
		for (int i = 0; i < _ctx.lengthValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters.Length"); i++) {
			VirtualBorderRouter virtualBorderRouter = new VirtualBorderRouter();
			// Each key embeds the current index. For i = 2 the Id key ends
			// "VirtualBorderRouters[2].Id". Id is read as a long, while most other router fields
			// are read as strings.
			virtualBorderRouter.setId(_ctx.longValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].Id"));
			virtualBorderRouter.setRegionNo(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].RegionNo"));
			virtualBorderRouter.setName(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].Name"));
			virtualBorderRouter.setDescription(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].Description"));
			virtualBorderRouter.setBusinessStatus(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].BusinessStatus"));
			virtualBorderRouter.setPhysicalConnectionId(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].PhysicalConnectionId"));
			virtualBorderRouter.setActivationTime(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].ActivationTime"));
			virtualBorderRouter.setAccessPointId(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].AccessPointId"));
			virtualBorderRouter.setAccessDeviceId(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].AccessDeviceId"));
			virtualBorderRouter.setRouteTableId(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].RouteTableId"));
			// VlanId is read as a string in this response.
			virtualBorderRouter.setVlanId(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].VlanId"));
			virtualBorderRouter.setCircuitCode(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].CircuitCode"));
			virtualBorderRouter.setLocalGatewayIp(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].LocalGatewayIp"));
			virtualBorderRouter.setPeerGatewayIp(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].PeerGatewayIp"));
			virtualBorderRouter.setPeeringSubnetMask(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].PeeringSubnetMask"));
			virtualBorderRouter.setTerminationTime(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].TerminationTime"));
			virtualBorderRouter.setRecoverTime(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].RecoverTime"));
			virtualBorderRouter.setCbnStatus(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].CbnStatus"));
			virtualBorderRouter.setCbnInstanceId(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].CbnInstanceId"));
			// CbnUid is read as a long, like Id.
			virtualBorderRouter.setCbnUid(_ctx.longValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].CbnUid"));
			virtualBorderRouter.setRd(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].Rd"));

			// Builds the inner list with a second index j under the router's path. For i = 1 and j
			// = 0 the key ends "VirtualBorderRouters[1].ImportRts[0]". The count comes from that
			// router's own ImportRts.Length, so routers can have different list sizes.
			List<String> importRts = new ArrayList<String>();
			for (int j = 0; j < _ctx.lengthValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].ImportRts.Length"); j++) {
				importRts.add(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].ImportRts["+ j +"]"));
			}
			virtualBorderRouter.setImportRts(importRts);

			// Built the same way as ImportRts, but from keys under the "ExportRtS" segment as
			// spelled here.
			List<String> exportRtS = new ArrayList<String>();
			for (int j = 0; j < _ctx.lengthValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].ExportRtS.Length"); j++) {
				exportRtS.add(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.VirtualBorderRouters["+ i +"].ExportRtS["+ j +"]"));
			}
			virtualBorderRouter.setExportRtS(exportRtS);
			// Routers are appended in index order, so list position i matches index i in the
			// response.
			virtualBorderRouters.add(virtualBorderRouter);
		}
		// The list is attached only after every router is built.
		innerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse.setVirtualBorderRouters(virtualBorderRouters);
	
	 return innerVpcDescribeVirtualBorderRoutersForPhysicalConnectionResponse;
	}
}
