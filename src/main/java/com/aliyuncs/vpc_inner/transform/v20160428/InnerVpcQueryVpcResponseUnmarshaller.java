/*
 * Fills a paginated VPC-query response from the flattened key/value data held by an
 * UnmarshallerContext. Top-level fields are read first. Each VPC entry is then built from indexed
 * keys such as InnerVpcQueryVpcResponse.Vpcs[0].VpcId, and each VPC's two nested string lists are
 * read the same way with a second index.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryVpcResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryVpcResponse.Vpc;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcQueryVpcResponseUnmarshaller {

	/**
	 * Fills in and returns the same response instance it is given, so callers can use either the
	 * argument or the return value.
	 */
	public static InnerVpcQueryVpcResponse unmarshall(InnerVpcQueryVpcResponse innerVpcQueryVpcResponse, UnmarshallerContext context) {
		innerVpcQueryVpcResponse.setRequestId(context.stringValue("InnerVpcQueryVpcResponse.RequestId"));
		innerVpcQueryVpcResponse.setTotalCount(context.integerValue("InnerVpcQueryVpcResponse.TotalCount"));
		innerVpcQueryVpcResponse.setPageNumber(context.integerValue("InnerVpcQueryVpcResponse.PageNumber"));
		innerVpcQueryVpcResponse.setPageSize(context.integerValue("InnerVpcQueryVpcResponse.PageSize"));

		List<Vpc> vpcs = new ArrayList<Vpc>();
		// The Length key gives the entry count and is re-read on every loop test; a count of 0
		// leaves an empty list, not null.
		for (int i = 0; i < context.lengthValue("InnerVpcQueryVpcResponse.Vpcs.Length"); i++) {
			Vpc vpc = new Vpc();
			vpc.setVpcId(context.stringValue("InnerVpcQueryVpcResponse.Vpcs["+ i +"].VpcId"));
			vpc.setRegionId(context.stringValue("InnerVpcQueryVpcResponse.Vpcs["+ i +"].RegionId"));
			vpc.setStatus(context.stringValue("InnerVpcQueryVpcResponse.Vpcs["+ i +"].Status"));
			vpc.setVpcName(context.stringValue("InnerVpcQueryVpcResponse.Vpcs["+ i +"].VpcName"));
			vpc.setCreationTime(context.stringValue("InnerVpcQueryVpcResponse.Vpcs["+ i +"].CreationTime"));
			vpc.setModifyTime(context.stringValue("InnerVpcQueryVpcResponse.Vpcs["+ i +"].ModifyTime"));
			vpc.setCidrBlock(context.stringValue("InnerVpcQueryVpcResponse.Vpcs["+ i +"].CidrBlock"));
			vpc.setIpv6CidrBlock(context.stringValue("InnerVpcQueryVpcResponse.Vpcs["+ i +"].Ipv6CidrBlock"));
			vpc.setVRouterId(context.stringValue("InnerVpcQueryVpcResponse.Vpcs["+ i +"].VRouterId"));
			vpc.setDescription(context.stringValue("InnerVpcQueryVpcResponse.Vpcs["+ i +"].Description"));
			vpc.setIsDefault(context.booleanValue("InnerVpcQueryVpcResponse.Vpcs["+ i +"].IsDefault"));

			List<String> vSwitchIds = new ArrayList<String>();
			// The inner index j is appended to the outer path, so the second switch ID of the
			// first VPC is read from Vpcs[0].VSwitchIds[1].
			for (int j = 0; j < context.lengthValue("InnerVpcQueryVpcResponse.Vpcs["+ i +"].VSwitchIds.Length"); j++) {
				vSwitchIds.add(context.stringValue("InnerVpcQueryVpcResponse.Vpcs["+ i +"].VSwitchIds["+ j +"]"));
			}
			vpc.setVSwitchIds(vSwitchIds);

			List<String> userCidrs = new ArrayList<String>();
			for (int j = 0; j < context.lengthValue("InnerVpcQueryVpcResponse.Vpcs["+ i +"].UserCidrs.Length"); j++) {
				userCidrs.add(context.stringValue("InnerVpcQueryVpcResponse.Vpcs["+ i +"].UserCidrs["+ j +"]"));
			}
			vpc.setUserCidrs(userCidrs);

			vpcs.add(vpc);
		}
		// The list is set once, after every entry is built, and keeps the order of indexes 0 to
		// Length-1.
		innerVpcQueryVpcResponse.setVpcs(vpcs);

	 	return innerVpcQueryVpcResponse;
	}
}
