/*
 * Turns the InnerVpcDescribePhysicalConnections reply held by an UnmarshallerContext into the
 * response object's fields. It first copies the status fields and the paging values Page, PageSize
 * and TotalCount. It then walks the indexed PhysicalConnections entries, building one
 * PhysicalConnection per index and appending each in index order. The finished list is set once
 * after the loop, and the same response instance is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribePhysicalConnectionsResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnection;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribePhysicalConnectionsResponseUnmarshaller {

	/**
	 * Works by side effect on the given response: each setter overwrites whatever the object held
	 * before, and nothing is read back from it.
	 */
	public static InnerVpcDescribePhysicalConnectionsResponse unmarshall(InnerVpcDescribePhysicalConnectionsResponse innerVpcDescribePhysicalConnectionsResponse, UnmarshallerContext context) {
		
		innerVpcDescribePhysicalConnectionsResponse.setRequestId(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.RequestId"));
		// Success uses booleanValue, while HttpStatusCode and Message are read as plain strings.
		innerVpcDescribePhysicalConnectionsResponse.setSuccess(context.booleanValue("InnerVpcDescribePhysicalConnectionsResponse.Success"));
		innerVpcDescribePhysicalConnectionsResponse.setHttpStatusCode(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.HttpStatusCode"));
		innerVpcDescribePhysicalConnectionsResponse.setMessage(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.Message"));
		// Page, PageSize and TotalCount are read with integerValue and copied as-is. They are not
		// checked against the number of entries the loop below reads.
		innerVpcDescribePhysicalConnectionsResponse.setPage(context.integerValue("InnerVpcDescribePhysicalConnectionsResponse.Page"));
		innerVpcDescribePhysicalConnectionsResponse.setPageSize(context.integerValue("InnerVpcDescribePhysicalConnectionsResponse.PageSize"));
		innerVpcDescribePhysicalConnectionsResponse.setTotalCount(context.integerValue("InnerVpcDescribePhysicalConnectionsResponse.TotalCount"));

		List<PhysicalConnection> physicalConnections = new ArrayList<PhysicalConnection>();
		// Keys are built by concatenation, so for i = 3 the prefix is
		// InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections[3]. The bound comes from
		// the .Length key and is re-read on each pass.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections.Length"); i++) {
			PhysicalConnection physicalConnection = new PhysicalConnection();
			// Uid, Type and Id go through longValue, while Bid and the other fields are read as
			// strings. The context call chosen for each field must match the type its setter
			// accepts.
			physicalConnection.setUid(context.longValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].Uid"));
			physicalConnection.setBid(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].Bid"));
			physicalConnection.setType(context.longValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].Type"));
			physicalConnection.setInstanceId(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].InstanceId"));
			physicalConnection.setStatus(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].Status"));
			physicalConnection.setGmtCreate(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].GmtCreate"));
			physicalConnection.setGmtCreate1(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].GmtCreate"));
			physicalConnection.setId(context.longValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].Id"));
			physicalConnection.setRegionNo(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].RegionNo"));
			// Bandwidth is kept as a string, so any numeric handling is left to callers.
			physicalConnection.setBandwidth(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].Bandwidth"));
			physicalConnection.setName(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].Name"));
			physicalConnection.setDescription(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].Description"));
			physicalConnection.setBusinessStatus(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].BusinessStatus"));
			physicalConnection.setAccessPointId(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].AccessPointId"));
			physicalConnection.setAccessDeviceId(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].AccessDeviceId"));
			physicalConnection.setEnabledTime(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].EnabledTime"));
			physicalConnection.setLineOperator(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].LineOperator"));
			physicalConnection.setPeerLocation(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].PeerLocation"));
			physicalConnection.setPortType(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].PortType"));
			physicalConnection.setRedundantPhysicalConnectionId(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].RedundantPhysicalConnectionId"));
			physicalConnection.setPhysicalPort(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].PhysicalPort"));
			physicalConnection.setAllocationId(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].AllocationId"));
			physicalConnection.setAdLocation(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].AdLocation"));
			physicalConnection.setCircuitCode(context.stringValue("InnerVpcDescribePhysicalConnectionsResponse.PhysicalConnections["+ i +"].CircuitCode"));
			// Entries are appended in index order, so list position i matches
			// PhysicalConnections[i] in the reply.
			physicalConnections.add(physicalConnection);
		}
		// A length of 0 skips the loop and sets an empty list rather than leaving the field
		// untouched.
		innerVpcDescribePhysicalConnectionsResponse.setPhysicalConnections(physicalConnections);
	 
	 	return innerVpcDescribePhysicalConnectionsResponse;
	}
}
