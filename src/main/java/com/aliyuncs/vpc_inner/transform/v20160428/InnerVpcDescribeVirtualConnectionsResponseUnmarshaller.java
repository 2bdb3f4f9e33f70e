/*
 * Fills an existing InnerVpcDescribeVirtualConnectionsResponse from an UnmarshallerContext, which
 * exposes the parsed reply as flat dotted keys such as
 * "InnerVpcDescribeVirtualConnectionsResponse.VirtualConnections[0].VconId". The single static
 * method first copies the request id and the three paging numbers. It then walks the
 * VirtualConnections array by index and builds one VirtualConnection per element. Finally it
 * stores the collected list and returns the same response object it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVirtualConnectionsResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVirtualConnectionsResponse.VirtualConnection;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeVirtualConnectionsResponseUnmarshaller {

	/**
	 * Mutates and returns the caller's response object instead of creating a new one, so the
	 * argument and the return value are the same instance.
	 */
	public static InnerVpcDescribeVirtualConnectionsResponse unmarshall(InnerVpcDescribeVirtualConnectionsResponse innerVpcDescribeVirtualConnectionsResponse, UnmarshallerContext context) {
		innerVpcDescribeVirtualConnectionsResponse.setRequestId(context.stringValue("InnerVpcDescribeVirtualConnectionsResponse.RequestId"));
		innerVpcDescribeVirtualConnectionsResponse.setTotalCount(context.integerValue("InnerVpcDescribeVirtualConnectionsResponse.TotalCount"));
		innerVpcDescribeVirtualConnectionsResponse.setPageNumber(context.integerValue("InnerVpcDescribeVirtualConnectionsResponse.PageNumber"));
		innerVpcDescribeVirtualConnectionsResponse.setPageSize(context.integerValue("InnerVpcDescribeVirtualConnectionsResponse.PageSize"));

		List<VirtualConnection> virtualConnections = new ArrayList<VirtualConnection>();
		// The bound comes from the context's Length key and sits in the loop condition, so it is
		// read again on every pass. A length of 0 skips the loop, and an empty list is still set
		// on the response.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeVirtualConnectionsResponse.VirtualConnections.Length"); i++) {
			VirtualConnection virtualConnection = new VirtualConnection();

			// Each key splices the index into the path, so for i = 2 this reads
			// "InnerVpcDescribeVirtualConnectionsResponse.VirtualConnections[2].VconId". The
			// prefix must match the key names the context was filled with.
			virtualConnection.setVconId(context.stringValue("InnerVpcDescribeVirtualConnectionsResponse.VirtualConnections["+ i +"].VconId"));
			virtualConnection.setConId(context.stringValue("InnerVpcDescribeVirtualConnectionsResponse.VirtualConnections["+ i +"].ConId"));
			virtualConnection.setType(context.stringValue("InnerVpcDescribeVirtualConnectionsResponse.VirtualConnections["+ i +"].Type"));
			virtualConnection.setStatus(context.stringValue("InnerVpcDescribeVirtualConnectionsResponse.VirtualConnections["+ i +"].Status"));
			virtualConnection.setDescription(context.stringValue("InnerVpcDescribeVirtualConnectionsResponse.VirtualConnections["+ i +"].Description"));
			virtualConnection.setMgwGroupId(context.stringValue("InnerVpcDescribeVirtualConnectionsResponse.VirtualConnections["+ i +"].MgwGroupId"));
			virtualConnection.setVpcId(context.stringValue("InnerVpcDescribeVirtualConnectionsResponse.VirtualConnections["+ i +"].VpcId"));
			virtualConnection.setVlanId(context.stringValue("InnerVpcDescribeVirtualConnectionsResponse.VirtualConnections["+ i +"].VlanId"));
			virtualConnection.setVlanGatewayIp(context.stringValue("InnerVpcDescribeVirtualConnectionsResponse.VirtualConnections["+ i +"].VlanGatewayIp"));
			virtualConnection.setUserVlanGatewayIp(context.stringValue("InnerVpcDescribeVirtualConnectionsResponse.VirtualConnections["+ i +"].UserVlanGatewayIp"));
			// Only this field is read with booleanValue. The VLAN ids and IP addresses around it
			// are kept as strings.
			virtualConnection.setIsHcIpEnabled(context.booleanValue("InnerVpcDescribeVirtualConnectionsResponse.VirtualConnections["+ i +"].IsHcIpEnabled"));
			virtualConnection.setHcIp(context.stringValue("InnerVpcDescribeVirtualConnectionsResponse.VirtualConnections["+ i +"].HcIp"));
			virtualConnection.setUserVlanId(context.stringValue("InnerVpcDescribeVirtualConnectionsResponse.VirtualConnections["+ i +"].UserVlanId"));
			virtualConnection.setHcStatus(context.stringValue("InnerVpcDescribeVirtualConnectionsResponse.VirtualConnections["+ i +"].HcStatus"));

			virtualConnections.add(virtualConnection);
		}
		// The list is attached only after the loop ends, so the response is never given a partly
		// built list.
		innerVpcDescribeVirtualConnectionsResponse.setVirtualConnections(virtualConnections);

	 	return innerVpcDescribeVirtualConnectionsResponse;
	}
}
