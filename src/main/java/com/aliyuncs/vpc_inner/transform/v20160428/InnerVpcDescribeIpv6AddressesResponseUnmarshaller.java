/*
 * Fills an InnerVpcDescribeIpv6AddressesResponse from an UnmarshallerContext. It reads the paging
 * fields first, then builds one Ipv6Address per index counted by the Ipv6Addresses.Length key,
 * with each field read from prefix.Ipv6Addresses[i].Field. The object passed in is filled and
 * returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeIpv6AddressesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeIpv6AddressesResponse.Ipv6Address;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeIpv6AddressesResponseUnmarshaller {

	/**
	 * Mutates the given response and returns that same reference.
	 */
	public static InnerVpcDescribeIpv6AddressesResponse unmarshall(InnerVpcDescribeIpv6AddressesResponse innerVpcDescribeIpv6AddressesResponse, UnmarshallerContext context) {
		innerVpcDescribeIpv6AddressesResponse.setRequestId(context.stringValue("InnerVpcDescribeIpv6AddressesResponse.RequestId"));
		innerVpcDescribeIpv6AddressesResponse.setTotalCount(context.integerValue("InnerVpcDescribeIpv6AddressesResponse.TotalCount"));
		innerVpcDescribeIpv6AddressesResponse.setPageNumber(context.integerValue("InnerVpcDescribeIpv6AddressesResponse.PageNumber"));
		innerVpcDescribeIpv6AddressesResponse.setPageSize(context.integerValue("InnerVpcDescribeIpv6AddressesResponse.PageSize"));

		List<Ipv6Address> ipv6Addresses = new ArrayList<Ipv6Address>();
		// The bound is re-read through lengthValue before each pass. With a count of 3, i runs
		// from 0 to 2 and reads Ipv6Addresses[0] through Ipv6Addresses[2].
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeIpv6AddressesResponse.Ipv6Addresses.Length"); i++) {
			Ipv6Address ipv6Address = new Ipv6Address();
			ipv6Address.setInstanceId(context.stringValue("InnerVpcDescribeIpv6AddressesResponse.Ipv6Addresses["+ i +"].InstanceId"));
			ipv6Address.setVSwitchId(context.stringValue("InnerVpcDescribeIpv6AddressesResponse.Ipv6Addresses["+ i +"].VSwitchId"));
			ipv6Address.setVpcId(context.stringValue("InnerVpcDescribeIpv6AddressesResponse.Ipv6Addresses["+ i +"].VpcId"));
			ipv6Address.setIpAddress(context.stringValue("InnerVpcDescribeIpv6AddressesResponse.Ipv6Addresses["+ i +"].IpAddress"));
			ipv6Address.setBindInstanceId(context.stringValue("InnerVpcDescribeIpv6AddressesResponse.Ipv6Addresses["+ i +"].BindInstanceId"));
			ipv6Address.setBindType(context.stringValue("InnerVpcDescribeIpv6AddressesResponse.Ipv6Addresses["+ i +"].BindType"));
			ipv6Address.setStatus(context.stringValue("InnerVpcDescribeIpv6AddressesResponse.Ipv6Addresses["+ i +"].Status"));
			// Bandwidth is the only per-address field read through integerValue; the rest are
			// strings.
			ipv6Address.setBandwidth(context.integerValue("InnerVpcDescribeIpv6AddressesResponse.Ipv6Addresses["+ i +"].Bandwidth"));
			ipv6Addresses.add(ipv6Address);
		}
		// Set once after the loop, so an empty result still replaces any earlier list.
		innerVpcDescribeIpv6AddressesResponse.setIpv6Addresses(ipv6Addresses);

		return innerVpcDescribeIpv6AddressesResponse;
	}
}
