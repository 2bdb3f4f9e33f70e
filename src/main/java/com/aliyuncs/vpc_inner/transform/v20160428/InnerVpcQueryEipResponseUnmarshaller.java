/*
 * Copies a flattened EIP query result from the unmarshaller context into the given response,
 * filling it in place and returning the same instance. Each value is fetched by a dotted path key,
 * and list entries use a bracketed index, so the third address's status is read from
 * InnerVpcQueryEipResponse.EipAddresses[2].Status. The paging fields are read first, then one
 * EipAddress per index, each with its own nested list of lock reasons.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryEipResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryEipResponse.EipAddress;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcQueryEipResponseUnmarshaller {

	public static InnerVpcQueryEipResponse unmarshall(InnerVpcQueryEipResponse innerVpcQueryEipResponse, UnmarshallerContext _ctx) {
		
		innerVpcQueryEipResponse.setRequestId(_ctx.stringValue("InnerVpcQueryEipResponse.RequestId"));
		innerVpcQueryEipResponse.setTotalCount(_ctx.integerValue("InnerVpcQueryEipResponse.TotalCount"));
		innerVpcQueryEipResponse.setPageNumber(_ctx.integerValue("InnerVpcQueryEipResponse.PageNumber"));
		innerVpcQueryEipResponse.setPageSize(_ctx.integerValue("InnerVpcQueryEipResponse.PageSize"));

		// The list is created before the loop and set after it, so a reported length of zero still
		// stores an empty list on the response.
		List<EipAddress> eipAddresses = new ArrayList<EipAddress>();
		// The Length key gives the element count, so indices run from 0 to count minus one; the
		// bound is read again on each pass of the loop.
		for (int i = 0; i < _ctx.lengthValue("InnerVpcQueryEipResponse.EipAddresses.Length"); i++) {
			EipAddress eipAddress = new EipAddress();

			eipAddress.setRegionId(_ctx.stringValue("InnerVpcQueryEipResponse.EipAddresses["+ i +"].RegionId"));
			eipAddress.setIpAddress(_ctx.stringValue("InnerVpcQueryEipResponse.EipAddresses["+ i +"].IpAddress"));
			eipAddress.setAllocationId(_ctx.stringValue("InnerVpcQueryEipResponse.EipAddresses["+ i +"].AllocationId"));
			eipAddress.setStatus(_ctx.stringValue("InnerVpcQueryEipResponse.EipAddresses["+ i +"].Status"));
			eipAddress.setInstanceId(_ctx.stringValue("InnerVpcQueryEipResponse.EipAddresses["+ i +"].InstanceId"));
			eipAddress.setBandwidth(_ctx.stringValue("InnerVpcQueryEipResponse.EipAddresses["+ i +"].Bandwidth"));
			eipAddress.setInternetChargeType(_ctx.stringValue("InnerVpcQueryEipResponse.EipAddresses["+ i +"].InternetChargeType"));
			eipAddress.setAllocationTime(_ctx.stringValue("InnerVpcQueryEipResponse.EipAddresses["+ i +"].AllocationTime"));
			eipAddress.setModifyTime(_ctx.stringValue("InnerVpcQueryEipResponse.EipAddresses["+ i +"].ModifyTime"));
			// IsPortable is the only address field read as a boolean; every other address field
			// set here is a string.
			eipAddress.setIsPortable(_ctx.booleanValue("InnerVpcQueryEipResponse.EipAddresses["+ i +"].IsPortable"));
			eipAddress.setInstanceType(_ctx.stringValue("InnerVpcQueryEipResponse.EipAddresses["+ i +"].InstanceType"));
			eipAddress.setName(_ctx.stringValue("InnerVpcQueryEipResponse.EipAddresses["+ i +"].Name"));
			eipAddress.setDescription(_ctx.stringValue("InnerVpcQueryEipResponse.EipAddresses["+ i +"].Description"));
			eipAddress.setIsp(_ctx.stringValue("InnerVpcQueryEipResponse.EipAddresses["+ i +"].Isp"));
			eipAddress.setBandwidthPackageId(_ctx.stringValue("InnerVpcQueryEipResponse.EipAddresses["+ i +"].BandwidthPackageId"));
			
			// Lock reasons are nested under the current address index, so for i = 1 and j = 0 the
			// key is InnerVpcQueryEipResponse.EipAddresses[1].OperationLocks[0].LockReason. A
			// fresh list for each address keeps one address's locks out of the next.
			List<EipAddress.LockReason> operationLocks = new ArrayList<EipAddress.LockReason>();
			for (int j = 0; j < _ctx.lengthValue("InnerVpcQueryEipResponse.EipAddresses["+ i +"].OperationLocks.Length"); j++) {
				EipAddress.LockReason lockReason = new EipAddress.LockReason();
				lockReason.setLockReason(_ctx.stringValue("InnerVpcQueryEipResponse.EipAddresses["+ i +"].OperationLocks["+ j +"].LockReason"));
				
				operationLocks.add(lockReason);
			}
			eipAddress.setOperationLocks(operationLocks);
			
			eipAddresses.add(eipAddress);
		}
		innerVpcQueryEipResponse.setEipAddresses(eipAddresses);
	 
		return innerVpcQueryEipResponse;
	}
}
