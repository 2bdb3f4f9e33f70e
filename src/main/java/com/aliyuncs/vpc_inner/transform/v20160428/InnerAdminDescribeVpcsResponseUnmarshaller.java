/*
 * Fills a caller-supplied admin VPC listing response from the flat reply view and returns that
 * same object. Paging fields are read first. Then one Vpc is created for each indexed Vpcs entry
 * and the entries are collected in reply order.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerAdminDescribeVpcsResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerAdminDescribeVpcsResponse.Vpc;

import java.util.ArrayList;
import java.util.List;

public class InnerAdminDescribeVpcsResponseUnmarshaller {

	public static InnerAdminDescribeVpcsResponse unmarshall(InnerAdminDescribeVpcsResponse innerAdminDescribeVpcsResponse, UnmarshallerContext _ctx) {
		
		innerAdminDescribeVpcsResponse.setRequestId(_ctx.stringValue("InnerAdminDescribeVpcsResponse.RequestId"));
		innerAdminDescribeVpcsResponse.setTotalCount(_ctx.integerValue("InnerAdminDescribeVpcsResponse.TotalCount"));
		innerAdminDescribeVpcsResponse.setPageNumber(_ctx.integerValue("InnerAdminDescribeVpcsResponse.PageNumber"));
		innerAdminDescribeVpcsResponse.setPageSize(_ctx.integerValue("InnerAdminDescribeVpcsResponse.PageSize"));

		List<Vpc> vpcs = new ArrayList<Vpc>();
		// Index i is embedded in every key, so i = 0 reads
		// InnerAdminDescribeVpcsResponse.Vpcs[0].VpcId; a Length value of 0 skips the loop and
		// leaves an empty list.
		for (int i = 0; i < _ctx.lengthValue("InnerAdminDescribeVpcsResponse.Vpcs.Length"); i++) {
			Vpc vpc = new Vpc();
			// The uid is read as a long and IsDefault as a boolean; the remaining fields, both
			// times included, stay strings without parsing.
			vpc.setAliUid(_ctx.longValue("InnerAdminDescribeVpcsResponse.Vpcs["+ i +"].AliUid"));
			vpc.setBid(_ctx.stringValue("InnerAdminDescribeVpcsResponse.Vpcs["+ i +"].Bid"));
			vpc.setVpcId(_ctx.stringValue("InnerAdminDescribeVpcsResponse.Vpcs["+ i +"].VpcId"));
			vpc.setRegionId(_ctx.stringValue("InnerAdminDescribeVpcsResponse.Vpcs["+ i +"].RegionId"));
			vpc.setStatus(_ctx.stringValue("InnerAdminDescribeVpcsResponse.Vpcs["+ i +"].Status"));
			vpc.setVpcName(_ctx.stringValue("InnerAdminDescribeVpcsResponse.Vpcs["+ i +"].VpcName"));
			vpc.setCreationTime(_ctx.stringValue("InnerAdminDescribeVpcsResponse.Vpcs["+ i +"].CreationTime"));
			vpc.setModifyTime(_ctx.stringValue("InnerAdminDescribeVpcsResponse.Vpcs["+ i +"].ModifyTime"));
			vpc.setCidrBlock(_ctx.stringValue("InnerAdminDescribeVpcsResponse.Vpcs["+ i +"].CidrBlock"));
			vpc.setDescription(_ctx.stringValue("InnerAdminDescribeVpcsResponse.Vpcs["+ i +"].Description"));
			vpc.setIsDefault(_ctx.booleanValue("InnerAdminDescribeVpcsResponse.Vpcs["+ i +"].IsDefault"));
			
			vpcs.add(vpc);
		}
		
		// The list is handed to the response only after the loop, once every entry has been
		// filled.
		innerAdminDescribeVpcsResponse.setVpcs(vpcs);
	 
	 	return innerAdminDescribeVpcsResponse;
	}
}
