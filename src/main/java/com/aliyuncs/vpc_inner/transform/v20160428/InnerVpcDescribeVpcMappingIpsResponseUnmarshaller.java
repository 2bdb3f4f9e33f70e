/*
 * Fills an InnerVpcDescribeVpcMappingIpsResponse from an UnmarshallerContext's dotted keys and
 * returns the same object. It copies the request id and the paging numbers TotalCount, PageNumber
 * and PageSize. Then it builds one MappingIp per index of the MappingIps array and sets the
 * finished list.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVpcMappingIpsResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVpcMappingIpsResponse.MappingIp;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeVpcMappingIpsResponseUnmarshaller {

	public static InnerVpcDescribeVpcMappingIpsResponse unmarshall(InnerVpcDescribeVpcMappingIpsResponse innerVpcDescribeVpcMappingIpsResponse, UnmarshallerContext context) {
		innerVpcDescribeVpcMappingIpsResponse.setRequestId(context.stringValue("InnerVpcDescribeVpcMappingIpsResponse.RequestId"));
		innerVpcDescribeVpcMappingIpsResponse.setTotalCount(context.integerValue("InnerVpcDescribeVpcMappingIpsResponse.TotalCount"));
		innerVpcDescribeVpcMappingIpsResponse.setPageNumber(context.integerValue("InnerVpcDescribeVpcMappingIpsResponse.PageNumber"));
		innerVpcDescribeVpcMappingIpsResponse.setPageSize(context.integerValue("InnerVpcDescribeVpcMappingIpsResponse.PageSize"));

		List<MappingIp> mappingIps = new ArrayList<MappingIp>();
		// The element count is read from the Length key in the loop condition. For example, a
		// length of 3 reads indexes 0, 1 and 2 and adds three MappingIp objects in that order.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeVpcMappingIpsResponse.MappingIps.Length"); i++) {
			MappingIp mappingIp = new MappingIp();

			mappingIp.setRegionNo(context.stringValue("InnerVpcDescribeVpcMappingIpsResponse.MappingIps["+ i +"].RegionNo"));
			mappingIp.setVpcId(context.stringValue("InnerVpcDescribeVpcMappingIpsResponse.MappingIps["+ i +"].VpcId"));
			mappingIp.setVswitchId(context.stringValue("InnerVpcDescribeVpcMappingIpsResponse.MappingIps["+ i +"].VswitchId"));
			mappingIp.setMappingIp(context.stringValue("InnerVpcDescribeVpcMappingIpsResponse.MappingIps["+ i +"].MappingIp"));
			// AvailablePortCount is the only element field read with integerValue. RegionNo, the
			// ids, the address and the status are strings.
			mappingIp.setAvailablePortCount(context.integerValue("InnerVpcDescribeVpcMappingIpsResponse.MappingIps["+ i +"].AvailablePortCount"));
			mappingIp.setStatus(context.stringValue("InnerVpcDescribeVpcMappingIpsResponse.MappingIps["+ i +"].Status"));

			mappingIps.add(mappingIp);
		}
		// The list is set only after every element has been added.
		innerVpcDescribeVpcMappingIpsResponse.setMappingIps(mappingIps);

	 	return innerVpcDescribeVpcMappingIpsResponse;
	}
}
