/*
 * Fills an IPv6 allocation response from an UnmarshallerContext. RequestId and AsyncToken come
 * from flat paths, and then each entry of the Ipv6Addresses list becomes an Ipv6Address object
 * holding its instance id and address. The same response object that was passed in is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAllocateIpv6AddressResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAllocateIpv6AddressResponse.Ipv6Address;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcAllocateIpv6AddressResponseUnmarshaller {

	public static InnerVpcAllocateIpv6AddressResponse unmarshall(InnerVpcAllocateIpv6AddressResponse innerVpcAllocateIpv6AddressResponse, UnmarshallerContext context) {
		
		innerVpcAllocateIpv6AddressResponse.setRequestId(context.stringValue("InnerVpcAllocateIpv6AddressResponse.RequestId"));
		innerVpcAllocateIpv6AddressResponse.setAsyncToken(context.stringValue("InnerVpcAllocateIpv6AddressResponse.AsyncToken"));

		List<Ipv6Address> ipv6Addresses = new ArrayList<Ipv6Address>();
		// The loop bound is the Length key; when it is 0, an empty list is still stored on the
		// response.
		for (int i = 0; i < context.lengthValue("InnerVpcAllocateIpv6AddressResponse.Ipv6Addresses.Length"); i++) {
			Ipv6Address ipv6Address = new Ipv6Address();
			// For i = 0, the path is
			// "InnerVpcAllocateIpv6AddressResponse.Ipv6Addresses[0].Ipv6InstanceId".
			ipv6Address.setIpv6InstanceId(context.stringValue("InnerVpcAllocateIpv6AddressResponse.Ipv6Addresses["+ i +"].Ipv6InstanceId"));
			ipv6Address.setIpv6Address(context.stringValue("InnerVpcAllocateIpv6AddressResponse.Ipv6Addresses["+ i +"].Ipv6Address"));

			ipv6Addresses.add(ipv6Address);
		}
		innerVpcAllocateIpv6AddressResponse.setIpv6Addresses(ipv6Addresses);
	 
	 	return innerVpcAllocateIpv6AddressResponse;
	}
}
