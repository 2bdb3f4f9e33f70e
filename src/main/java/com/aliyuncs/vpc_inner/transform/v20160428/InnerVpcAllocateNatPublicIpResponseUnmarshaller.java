/*
 * Builds the NAT public IP list of an allocation response from an UnmarshallerContext. After
 * RequestId, each indexed NatPublicIps entry becomes a NatPublicIp holding InstanceId and
 * NatPublicIp strings, and the list is set on the response, which is then returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAllocateNatPublicIpResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAllocateNatPublicIpResponse.NatPublicIp;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcAllocateNatPublicIpResponseUnmarshaller {

	public static InnerVpcAllocateNatPublicIpResponse unmarshall(InnerVpcAllocateNatPublicIpResponse innerVpcAllocateNatPublicIpResponse, UnmarshallerContext context) {
		
		innerVpcAllocateNatPublicIpResponse.setRequestId(context.stringValue("InnerVpcAllocateNatPublicIpResponse.RequestId"));

		List<NatPublicIp> natPublicIps = new ArrayList<NatPublicIp>();
		// The element count comes from the Length key; indexes run from 0 to that count minus 1,
		// and a count of 0 leaves the list empty.
		for (int i = 0; i < context.lengthValue("InnerVpcAllocateNatPublicIpResponse.NatPublicIps.Length"); i++) {
			NatPublicIp natPublicIp = new NatPublicIp();
			natPublicIp.setInstanceId(context.stringValue("InnerVpcAllocateNatPublicIpResponse.NatPublicIps["+ i +"].InstanceId"));
			natPublicIp.setNatPublicIp(context.stringValue("InnerVpcAllocateNatPublicIpResponse.NatPublicIps["+ i +"].NatPublicIp"));

			natPublicIps.add(natPublicIp);
		}
		innerVpcAllocateNatPublicIpResponse.setNatPublicIps(natPublicIps);
	 
	 	return innerVpcAllocateNatPublicIpResponse;
	}
}
