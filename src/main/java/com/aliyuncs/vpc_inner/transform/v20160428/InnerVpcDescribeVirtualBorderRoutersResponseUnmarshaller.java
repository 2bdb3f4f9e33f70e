/*
 * Copies one response's values from the unmarshaller context into a virtual-border-router-set
 * response object and returns that same object. Every value is read by a dotted path key rooted at
 * "InnerVpcDescribeVirtualBorderRoutersResponse". After the paging scalars, the method loops over
 * the VirtualBorderRouterSet entries. For each entry it reads the flat fields and then builds four
 * nested lists with an inner index: two lists of strings, one list of associated physical
 * connections and one list of associated CENs. Each list's size comes from its own Length key. The
 * response passed in is the only state that is written.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVirtualBorderRoutersResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterType;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterType.AssociatedCen;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterType.AssociatedPhysicalConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one static method and no fields, so calls are independent of each other.
 */
public class InnerVpcDescribeVirtualBorderRoutersResponseUnmarshaller {

	/**
	 * Writes into the given response and returns the same instance. The router set it had before
	 * is replaced by a newly built list.
	 */
	public static InnerVpcDescribeVirtualBorderRoutersResponse unmarshall(InnerVpcDescribeVirtualBorderRoutersResponse innerVpcDescribeVirtualBorderRoutersResponse, UnmarshallerContext _ctx) {
		
		innerVpcDescribeVirtualBorderRoutersResponse.setRequestId(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.RequestId"));
		// The paging values are copied as sent and are not checked against the number of entries.
		// The loop below is sized only by VirtualBorderRouterSet.Length.
		innerVpcDescribeVirtualBorderRoutersResponse.setPageNumber(_ctx.integerValue("InnerVpcDescribeVirtualBorderRoutersResponse.PageNumber"));
		innerVpcDescribeVirtualBorderRoutersResponse.setPageSize(_ctx.integerValue("InnerVpcDescribeVirtualBorderRoutersResponse.PageSize"));
		innerVpcDescribeVirtualBorderRoutersResponse.setTotalCount(_ctx.integerValue("InnerVpcDescribeVirtualBorderRoutersResponse.TotalCount"));

		List<VirtualBorderRouterType> virtualBorderRouterSet = new ArrayList<VirtualBorderRouterType>();
		// The Length key is read again on each pass of the loop condition. A length of 0 leaves an
		// empty list, which is still set on the response.
		for (int i = 0; i < _ctx.lengthValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet.Length"); i++) {
			VirtualBorderRouterType virtualBorderRouterType = new VirtualBorderRouterType();
			// For i = 0 this key is
			// "InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet[0].VbrId".
			// Every field of the entry uses the same prefix with i.
			virtualBorderRouterType.setVbrId(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].VbrId"));
			virtualBorderRouterType.setCreationTime(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].CreationTime"));
			virtualBorderRouterType.setActivationTime(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].ActivationTime"));
			virtualBorderRouterType.setTerminationTime(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].TerminationTime"));
			virtualBorderRouterType.setRecoveryTime(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].RecoveryTime"));
			virtualBorderRouterType.setStatus(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].Status"));
			// VlanId is read as an integer at the entry level, but as a string inside each
			// associated physical connection further down.
			virtualBorderRouterType.setVlanId(_ctx.integerValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].VlanId"));
			virtualBorderRouterType.setCircuitCode(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].CircuitCode"));
			virtualBorderRouterType.setRouteTableId(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].RouteTableId"));
			virtualBorderRouterType.setVlanInterfaceId(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].VlanInterfaceId"));
			virtualBorderRouterType.setLocalGatewayIp(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].LocalGatewayIp"));
			virtualBorderRouterType.setPeerGatewayIp(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].PeerGatewayIp"));
			virtualBorderRouterType.setPeeringSubnetMask(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].PeeringSubnetMask"));
			virtualBorderRouterType.setPhysicalConnectionId(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].PhysicalConnectionId"));
			virtualBorderRouterType.setPhysicalConnectionStatus(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].PhysicalConnectionStatus"));
			virtualBorderRouterType.setPhysicalConnectionBusinessStatus(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].PhysicalConnectionBusinessStatus"));
			// The owner uid is read as a string here, while CenOwnerId in the CEN list is read as
			// a long.
			virtualBorderRouterType.setPhysicalConnectionOwnerUid(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].PhysicalConnectionOwnerUid"));
			virtualBorderRouterType.setAccessPointId(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].AccessPointId"));
			virtualBorderRouterType.setAccessDeviceId(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].AccessDeviceId"));
			virtualBorderRouterType.setName(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].Name"));
			virtualBorderRouterType.setDescription(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].Description"));
			virtualBorderRouterType.setRd(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].Rd"));

			// Route-target strings are collected with an inner index j. The count comes from this
			// entry's ImportRts.Length, so each entry's list is sized on its own.
			List<String> importRts = new ArrayList<String>();
			for (int j = 0; j < _ctx.lengthValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].ImportRts.Length"); j++) {
				importRts.add(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].ImportRts["+ j +"]"));
			}
			virtualBorderRouterType.setImportRts(importRts);

			// Built the same way as ImportRts, from this entry's ExportRts keys.
			List<String> exportRts = new ArrayList<String>();
			for (int j = 0; j < _ctx.lengthValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].ExportRts.Length"); j++) {
				exportRts.add(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].ExportRts["+ j +"]"));
			}
			virtualBorderRouterType.setExportRts(exportRts);

			// Each associated physical connection is an object whose keys nest two indexes. For i
			// = 1 and j = 2 the CircuitCode key ends
			// "VirtualBorderRouterSet[1].AssociatedPhysicalConnections[2].CircuitCode".
			List<AssociatedPhysicalConnection> associatedPhysicalConnections = new ArrayList<AssociatedPhysicalConnection>();
			// The count is read from this entry's AssociatedPhysicalConnections.Length on each
			// pass. A count of 0 leaves an empty list on the entry.
			for (int j = 0; j < _ctx.lengthValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].AssociatedPhysicalConnections.Length"); j++) {
				AssociatedPhysicalConnection associatedPhysicalConnection = new AssociatedPhysicalConnection();
				associatedPhysicalConnection.setCircuitCode(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].AssociatedPhysicalConnections["+ j +"].CircuitCode"));
				associatedPhysicalConnection.setVlanInterfaceId(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].AssociatedPhysicalConnections["+ j +"].VlanInterfaceId"));
				associatedPhysicalConnection.setLocalGatewayIp(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].AssociatedPhysicalConnections["+ j +"].LocalGatewayIp"));
				associatedPhysicalConnection.setPeerGatewayIp(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].AssociatedPhysicalConnections["+ j +"].PeerGatewayIp"));
				associatedPhysicalConnection.setPeeringSubnetMask(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].AssociatedPhysicalConnections["+ j +"].PeeringSubnetMask"));
				associatedPhysicalConnection.setPhysicalConnectionId(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].AssociatedPhysicalConnections["+ j +"].PhysicalConnectionId"));
				associatedPhysicalConnection.setPhysicalConnectionStatus(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].AssociatedPhysicalConnections["+ j +"].PhysicalConnectionStatus"));
				associatedPhysicalConnection.setPhysicalConnectionBusinessStatus(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].AssociatedPhysicalConnections["+ j +"].PhysicalConnectionBusinessStatus"));
				associatedPhysicalConnection.setPhysicalConnectionOwnerUid(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].AssociatedPhysicalConnections["+ j +"].PhysicalConnectionOwnerUid"));
				// This VlanId is read as a string, unlike the integer VlanId read for the entry
				// itself.
				associatedPhysicalConnection.setVlanId(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].AssociatedPhysicalConnections["+ j +"].VlanId"));
				associatedPhysicalConnections.add(associatedPhysicalConnection);
			}
			virtualBorderRouterType.setAssociatedPhysicalConnections(associatedPhysicalConnections);

			// Associated CENs follow the same two-index pattern. Their count comes from this
			// entry's AssociatedCens.Length.
			List<AssociatedCen> associatedCens = new ArrayList<AssociatedCen>();
			for (int j = 0; j < _ctx.lengthValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].AssociatedCens.Length"); j++) {
				AssociatedCen associatedCen = new AssociatedCen();
				associatedCen.setCenId(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].AssociatedCens["+ j +"].CenId"));
				// CenOwnerId is the only field in this nested object read as a long. The other two
				// are strings.
				associatedCen.setCenOwnerId(_ctx.longValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].AssociatedCens["+ j +"].CenOwnerId"));
				associatedCen.setCenStatus(_ctx.stringValue("InnerVpcDescribeVirtualBorderRoutersResponse.VirtualBorderRouterSet["+ i +"].AssociatedCens["+ j +"].CenStatus"));
				associatedCens.add(associatedCen);
			}
			// The nested lists are attached to the entry before the entry joins the set, so an
			// entry in the set always carries all four lists.
			virtualBorderRouterType.setAssociatedCens(associatedCens);
			// Entries are appended in index order, so list position i matches index i in the
			// response.
			virtualBorderRouterSet.add(virtualBorderRouterType);
		}
		// The finished set is attached after the loop, even when it is empty.
		innerVpcDescribeVirtualBorderRoutersResponse.setVirtualBorderRouterSet(virtualBorderRouterSet);
	
	 return innerVpcDescribeVirtualBorderRoutersResponse;
	}
}
