/*
 * Copies one page of physical-connection records from an UnmarshallerContext into the response
 * object the caller passes in, then returns that same object. Scalar fields such as RequestId,
 * Success, the paging numbers and Message are read first from flat dotted paths. The connection
 * list is then rebuilt element by element from indexed paths and attached with a single setter
 * call. The method keeps no state of its own, so each call works only on the response and context
 * it is given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAdminListPhysicalConnectionsResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnection;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcAdminListPhysicalConnectionsResponseUnmarshaller {

	/**
	 * Each value is looked up by a path that begins with the response name; whatever the context
	 * yields for a key is stored as is.
	 */
	public static InnerVpcAdminListPhysicalConnectionsResponse unmarshall(InnerVpcAdminListPhysicalConnectionsResponse innerVpcAdminListPhysicalConnectionsResponse, UnmarshallerContext context) {
		
		innerVpcAdminListPhysicalConnectionsResponse.setRequestId(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.RequestId"));
		// Success is read with booleanValue, while HttpStatusCode is read with stringValue rather
		// than as a number, so it stays text in the model.
		innerVpcAdminListPhysicalConnectionsResponse.setSuccess(context.booleanValue("InnerVpcAdminListPhysicalConnectionsResponse.Success"));
		innerVpcAdminListPhysicalConnectionsResponse.setHttpStatusCode(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.HttpStatusCode"));
		innerVpcAdminListPhysicalConnectionsResponse.setMessage(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.Message"));
		// Page, PageSize and TotalCount come from integerValue; nothing here checks TotalCount
		// against the number of list elements read below.
		innerVpcAdminListPhysicalConnectionsResponse.setPage(context.integerValue("InnerVpcAdminListPhysicalConnectionsResponse.Page"));
		innerVpcAdminListPhysicalConnectionsResponse.setPageSize(context.integerValue("InnerVpcAdminListPhysicalConnectionsResponse.PageSize"));
		innerVpcAdminListPhysicalConnectionsResponse.setTotalCount(context.integerValue("InnerVpcAdminListPhysicalConnectionsResponse.TotalCount"));

		// A fresh list is built on every call rather than appending to one held by the response.
		List<PhysicalConnection> physicalConnections = new ArrayList<PhysicalConnection>();
		// The Length key gives the element count and is read again on each pass; a count of 0
		// skips the loop, and an empty list is still set below.
		for (int i = 0; i < context.lengthValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections.Length"); i++) {
			PhysicalConnection physicalConnection = new PhysicalConnection();
			// Paths are built by splicing the index in; for example, i = 2 gives
			// "InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections[2].Uid".
			physicalConnection.setUid(context.longValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].Uid"));
			physicalConnection.setBid(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].Bid"));
			// Uid, Type, Id, Bandwidth and PhysicalPort are read with longValue; the remaining
			// fields stay strings, including time values such as GmtCreate and EnabledTime.
			physicalConnection.setType(context.longValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].Type"));
			physicalConnection.setInstanceId(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].InstanceId"));
			physicalConnection.setStatus(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].Status"));
			physicalConnection.setGmtCreate(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].GmtCreate"));
			physicalConnection.setGmtCreate1(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].GmtCreate"));
			physicalConnection.setId(context.longValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].Id"));
			physicalConnection.setRegionNo(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].RegionNo"));
			physicalConnection.setBandwidth(context.longValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].Bandwidth"));
			physicalConnection.setName(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].Name"));
			physicalConnection.setDescription(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].Description"));
			physicalConnection.setBusinessStatus(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].BusinessStatus"));
			physicalConnection.setAccessPointId(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].AccessPointId"));
			physicalConnection.setAccessDeviceId(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].AccessDeviceId"));
			physicalConnection.setEnabledTime(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].EnabledTime"));
			physicalConnection.setLineOperator(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].LineOperator"));
			physicalConnection.setPeerLocation(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].PeerLocation"));
			physicalConnection.setPortType(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].PortType"));
			physicalConnection.setRedundantPhysicalConnectionId(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].RedundantPhysicalConnectionId"));
			physicalConnection.setPhysicalPort(context.longValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].PhysicalPort"));
			physicalConnection.setAllocationId(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].AllocationId"));
			physicalConnection.setAdLocation(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].AdLocation"));
			physicalConnection.setCircuitCode(context.stringValue("InnerVpcAdminListPhysicalConnectionsResponse.PhysicalConnections["+ i +"].CircuitCode"));

			// Elements are added in index order, so the list order follows the indexes 0 to Length
			// minus 1.
			physicalConnections.add(physicalConnection);
		}
		innerVpcAdminListPhysicalConnectionsResponse.setPhysicalConnections(physicalConnections);
	 
	 	return innerVpcAdminListPhysicalConnectionsResponse;
	}
}
