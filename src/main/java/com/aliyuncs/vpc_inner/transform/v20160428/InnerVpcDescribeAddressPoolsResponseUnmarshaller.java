/*
 * Turns a paged address-pool listing from the unmarshaller context into the given response. The
 * request id and paging counts come first, then each AddressPools entry is read into its own
 * AddressPool and collected. The finished list is set on the response, which is returned as the
 * same object that was passed in.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeAddressPoolsResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeAddressPoolsResponse.AddressPool;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeAddressPoolsResponseUnmarshaller {

	public static InnerVpcDescribeAddressPoolsResponse unmarshall(InnerVpcDescribeAddressPoolsResponse innerVpcDescribeAddressPoolsResponse, UnmarshallerContext context) {
		innerVpcDescribeAddressPoolsResponse.setRequestId(context.stringValue("InnerVpcDescribeAddressPoolsResponse.RequestId"));
		// TotalCount, PageNumber and PageSize are integer lookups; TotalCount is stored as given
		// and does not bound the loop below.
		innerVpcDescribeAddressPoolsResponse.setTotalCount(context.integerValue("InnerVpcDescribeAddressPoolsResponse.TotalCount"));
		innerVpcDescribeAddressPoolsResponse.setPageNumber(context.integerValue("InnerVpcDescribeAddressPoolsResponse.PageNumber"));
		innerVpcDescribeAddressPoolsResponse.setPageSize(context.integerValue("InnerVpcDescribeAddressPoolsResponse.PageSize"));

		List<AddressPool> addressPools = new ArrayList<AddressPool>();
		// The loop runs up to the value under AddressPools.Length; a count of 0 leaves the list
		// empty, but it is still set on the response.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeAddressPoolsResponse.AddressPools.Length"); i++) {
			AddressPool addressPool = new AddressPool();
			addressPool.setAddressPoolId(context.stringValue("InnerVpcDescribeAddressPoolsResponse.AddressPools["+ i +"].AddressPoolId"));
			addressPool.setRegionNo(context.stringValue("InnerVpcDescribeAddressPoolsResponse.AddressPools["+ i +"].RegionNo"));
			addressPool.setAppId(context.stringValue("InnerVpcDescribeAddressPoolsResponse.AddressPools["+ i +"].AppId"));
			addressPool.setUseType(context.stringValue("InnerVpcDescribeAddressPoolsResponse.AddressPools["+ i +"].UseType"));
			// AvailableIpCount is read as a string, not an integer, so callers that need a number
			// must parse it themselves.
			addressPool.setAvailableIpCount(context.stringValue("InnerVpcDescribeAddressPoolsResponse.AddressPools["+ i +"].AvailableIpCount"));
			addressPool.setCIDRBlock(context.stringValue("InnerVpcDescribeAddressPoolsResponse.AddressPools["+ i +"].CIDRBlock"));
			addressPool.setName(context.stringValue("InnerVpcDescribeAddressPoolsResponse.AddressPools["+ i +"].Name"));
			addressPool.setDescription(context.stringValue("InnerVpcDescribeAddressPoolsResponse.AddressPools["+ i +"].Description"));
			addressPool.setCreationTime(context.stringValue("InnerVpcDescribeAddressPoolsResponse.AddressPools["+ i +"].CreationTime"));
			addressPools.add(addressPool);
		}
		innerVpcDescribeAddressPoolsResponse.setAddressPools(addressPools);
	 
	 	return innerVpcDescribeAddressPoolsResponse;
	}
}
