/*
 * Fills an InnerVpcDescribeNatGatewaysResponse from an UnmarshallerContext. It reads the paging
 * fields first, then builds one NatGateway per index of the NatGateways list, and inside each
 * gateway one IpList per index of that gateway's own IpLists list. Inner keys carry both indexes,
 * and the same response object is filled and returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeNatGatewaysResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeNatGatewaysResponse.NatGateway;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeNatGatewaysResponse.NatGateway.IpList;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeNatGatewaysResponseUnmarshaller {

	public static InnerVpcDescribeNatGatewaysResponse unmarshall(InnerVpcDescribeNatGatewaysResponse innerVpcDescribeNatGatewaysResponse, UnmarshallerContext context) {
		innerVpcDescribeNatGatewaysResponse.setRequestId(context.stringValue("InnerVpcDescribeNatGatewaysResponse.RequestId"));
		innerVpcDescribeNatGatewaysResponse.setTotalCount(context.integerValue("InnerVpcDescribeNatGatewaysResponse.TotalCount"));
		innerVpcDescribeNatGatewaysResponse.setPageNumber(context.integerValue("InnerVpcDescribeNatGatewaysResponse.PageNumber"));
		innerVpcDescribeNatGatewaysResponse.setPageSize(context.integerValue("InnerVpcDescribeNatGatewaysResponse.PageSize"));

		List<NatGateway> natGateways = new ArrayList<NatGateway>();
		// The gateway count is re-read from NatGateways.Length before each pass; zero leaves an
		// empty list that is still set below.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeNatGatewaysResponse.NatGateways.Length"); i++) {
			NatGateway natGateway = new NatGateway();
			natGateway.setNatGatewayId(context.stringValue("InnerVpcDescribeNatGatewaysResponse.NatGateways["+ i +"].NatGatewayId"));
			natGateway.setName(context.stringValue("InnerVpcDescribeNatGatewaysResponse.NatGateways["+ i +"].Name"));
			natGateway.setDescription(context.stringValue("InnerVpcDescribeNatGatewaysResponse.NatGateways["+ i +"].Description"));
			natGateway.setExpiredTime(context.stringValue("InnerVpcDescribeNatGatewaysResponse.NatGateways["+ i +"].ExpiredTime"));
			natGateway.setCreationTime(context.stringValue("InnerVpcDescribeNatGatewaysResponse.NatGateways["+ i +"].CreationTime"));
			natGateway.setStatus(context.stringValue("InnerVpcDescribeNatGatewaysResponse.NatGateways["+ i +"].Status"));

			// Each gateway gets a new IP list whose count comes from the IpLists.Length key under
			// that gateway's index i, so gateways can hold different numbers of addresses.
			List<IpList> ipLists = new ArrayList<IpList>();
			for (int j = 0; j < context.lengthValue("InnerVpcDescribeNatGatewaysResponse.NatGateways["+ i +"].IpLists.Length"); j++) {
				IpList ipList = new IpList();
				// For i = 1 and j = 0, the key is
				// InnerVpcDescribeNatGatewaysResponse.NatGateways[1].IpLists[0].IpAddress.
				ipList.setIpAddress(context.stringValue("InnerVpcDescribeNatGatewaysResponse.NatGateways["+ i +"].IpLists["+ j +"].IpAddress"));
				ipLists.add(ipList);
			}
			// The IP list is attached before the gateway is appended, and gateways are appended in
			// loop order, so list position equals index i.
			natGateway.setIpLists(ipLists);
			natGateways.add(natGateway);
		}
		// Replaces any gateway list already on the response with the one built above.
		innerVpcDescribeNatGatewaysResponse.setNatGateways(natGateways);
	 
		return innerVpcDescribeNatGatewaysResponse;
	}
}
