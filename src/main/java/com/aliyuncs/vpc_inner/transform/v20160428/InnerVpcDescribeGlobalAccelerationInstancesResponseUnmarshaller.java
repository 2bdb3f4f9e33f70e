/*
 * Fills a caller-supplied InnerVpcDescribeGlobalAccelerationInstancesResponse from an
 * UnmarshallerContext by reading values under flat string keys. Each key spells out a path: the
 * response name, then a list name with an index in brackets, then a field name. The method reads
 * the top-level paging fields first, then the instance list. For each instance it also builds two
 * nested lists, operation locks and backend servers, whose keys carry both the outer index i and
 * the inner index j. The same response object that came in is filled and returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeGlobalAccelerationInstancesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstance;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstance.BackendServer;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstance.LockReason;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeGlobalAccelerationInstancesResponseUnmarshaller {

	/**
	 * Takes the response to populate rather than creating one, so the caller owns the instance.
	 * Each setter overwrites that object's field, and the returned reference is the argument
	 * itself.
	 */
	public static InnerVpcDescribeGlobalAccelerationInstancesResponse unmarshall(InnerVpcDescribeGlobalAccelerationInstancesResponse innerVpcDescribeGlobalAccelerationInstancesResponse, UnmarshallerContext context) {
		// Every key below is a full dotted path starting with this response-name prefix, so
		// renaming the prefix means changing every key string in the method.
		innerVpcDescribeGlobalAccelerationInstancesResponse.setRequestId(context.stringValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.RequestId"));
		// TotalCount, PageNumber and PageSize are read through integerValue, while RequestId and
		// the per-instance fields are read as strings.
		innerVpcDescribeGlobalAccelerationInstancesResponse.setTotalCount(context.integerValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.TotalCount"));
		innerVpcDescribeGlobalAccelerationInstancesResponse.setPageNumber(context.integerValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.PageNumber"));
		innerVpcDescribeGlobalAccelerationInstancesResponse.setPageSize(context.integerValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.PageSize"));

		// Built fresh on each call and attached after the loop, so any list already on the
		// response is replaced, not added to.
		List<GlobalAccelerationInstance> globalAccelerationInstances = new ArrayList<GlobalAccelerationInstance>();
		// The loop condition calls lengthValue on the ".Length" key before each pass, so the count
		// is re-read every time. With a count of 3, i takes 0, 1 and 2, and the keys run from
		// GlobalAccelerationInstances[0] to GlobalAccelerationInstances[2]. A count of zero leaves
		// the list empty, but it is still set on the response.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances.Length"); i++) {
			GlobalAccelerationInstance globalAccelerationInstance = new GlobalAccelerationInstance();
			// For i = 1 this key becomes
			// InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances[1].RegionId.
			// The concatenation must keep the brackets and dots exactly as shown.
			globalAccelerationInstance.setRegionId(context.stringValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].RegionId"));
			globalAccelerationInstance.setGlobalAccelerationInstanceId(context.stringValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].GlobalAccelerationInstanceId"));
			globalAccelerationInstance.setIpAddress(context.stringValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].IpAddress"));
			globalAccelerationInstance.setStatus(context.stringValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].Status"));
			// Bandwidth is read as a string here, as are ExpiredTime and CreationTime below.
			globalAccelerationInstance.setBandwidth(context.stringValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].Bandwidth"));
			globalAccelerationInstance.setInternetChargeType(context.stringValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].InternetChargeType"));
			globalAccelerationInstance.setChargeType(context.stringValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].ChargeType"));
			globalAccelerationInstance.setAccelerationLocation(context.stringValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].AccelerationLocation"));
			globalAccelerationInstance.setServiceLocation(context.stringValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].ServiceLocation"));
			globalAccelerationInstance.setName(context.stringValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].Name"));
			globalAccelerationInstance.setDescription(context.stringValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].Description"));
			globalAccelerationInstance.setExpiredTime(context.stringValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].ExpiredTime"));
			globalAccelerationInstance.setCreationTime(context.stringValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].CreationTime"));

			// Each instance gets its own lock list. The Length key includes the outer index, so
			// instance i with two locks reads OperationLocks[0] and OperationLocks[1] under
			// GlobalAccelerationInstances[i].
			List<LockReason> operationLocks = new ArrayList<LockReason>();
			for (int j = 0; j < context.lengthValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].OperationLocks.Length"); j++) {
				LockReason lockReason = new LockReason();
				// Keys combine both indexes; for example, i = 0 and j = 1 give
				// GlobalAccelerationInstances[0].OperationLocks[1].LockReason under the response
				// prefix.
				lockReason.setLockReason(context.stringValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].OperationLocks["+ j +"].LockReason"));
				operationLocks.add(lockReason);
			}
			globalAccelerationInstance.setOperationLocks(operationLocks);

			// The second inner loop declares its own j in a new scope, and its count comes from
			// the BackendServers.Length key of the same instance i.
			List<BackendServer> backendServers = new ArrayList<BackendServer>();
			for (int j = 0; j < context.lengthValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].BackendServers.Length"); j++) {
				BackendServer backendServer = new BackendServer();
				backendServer.setRegionId(context.stringValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].BackendServers["+ j +"].RegionId"));
				backendServer.setServerId(context.stringValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].BackendServers["+ j +"].ServerId"));
				backendServer.setServerIpAddress(context.stringValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].BackendServers["+ j +"].ServerIpAddress"));
				backendServer.setServerType(context.stringValue("InnerVpcDescribeGlobalAccelerationInstancesResponse.GlobalAccelerationInstances["+ i +"].BackendServers["+ j +"].ServerType"));
				backendServers.add(backendServer);
			}
			globalAccelerationInstance.setBackendServers(backendServers);

			// The instance is appended after both nested lists are set, and appends happen in loop
			// order, so list position matches index i.
			globalAccelerationInstances.add(globalAccelerationInstance);
		}
		innerVpcDescribeGlobalAccelerationInstancesResponse.setGlobalAccelerationInstances(globalAccelerationInstances);
	 
		return innerVpcDescribeGlobalAccelerationInstancesResponse;
	}
}
