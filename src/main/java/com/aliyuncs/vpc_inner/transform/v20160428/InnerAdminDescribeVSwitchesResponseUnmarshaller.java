/*
 * Fills a caller-supplied response for an admin switch listing from the flat key view of the reply
 * and returns that same object. The paging fields are read first as integers. Then each indexed
 * VSwitches entry becomes a VSwitch, and these are collected into a list in reply order that is
 * handed to the response at the end.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerAdminDescribeVSwitchesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerAdminDescribeVSwitchesResponse.VSwitch;

import java.util.ArrayList;
import java.util.List;

public class InnerAdminDescribeVSwitchesResponseUnmarshaller {

	public static InnerAdminDescribeVSwitchesResponse unmarshall(InnerAdminDescribeVSwitchesResponse innerAdminDescribeVSwitchesResponse, UnmarshallerContext _ctx) {
		
		innerAdminDescribeVSwitchesResponse.setRequestId(_ctx.stringValue("InnerAdminDescribeVSwitchesResponse.RequestId"));
		// Total count, page number and page size are stored as reported; nothing here checks them
		// against the number of entries read below.
		innerAdminDescribeVSwitchesResponse.setTotalCount(_ctx.integerValue("InnerAdminDescribeVSwitchesResponse.TotalCount"));
		innerAdminDescribeVSwitchesResponse.setPageNumber(_ctx.integerValue("InnerAdminDescribeVSwitchesResponse.PageNumber"));
		innerAdminDescribeVSwitchesResponse.setPageSize(_ctx.integerValue("InnerAdminDescribeVSwitchesResponse.PageSize"));

		List<VSwitch> vSwitches = new ArrayList<VSwitch>();
		// The loop bound comes from the Length key and is re-evaluated each pass; with a length of
		// 3 the keys read run from VSwitches[0] through VSwitches[2].
		for (int i = 0; i < _ctx.lengthValue("InnerAdminDescribeVSwitchesResponse.VSwitches.Length"); i++) {
			VSwitch vSwitch = new VSwitch();
			vSwitch.setVSwitchId(_ctx.stringValue("InnerAdminDescribeVSwitchesResponse.VSwitches["+ i +"].VSwitchId"));
			vSwitch.setVpcId(_ctx.stringValue("InnerAdminDescribeVSwitchesResponse.VSwitches["+ i +"].VpcId"));
			vSwitch.setStatus(_ctx.stringValue("InnerAdminDescribeVSwitchesResponse.VSwitches["+ i +"].Status"));
			vSwitch.setCidrBlock(_ctx.stringValue("InnerAdminDescribeVSwitchesResponse.VSwitches["+ i +"].CidrBlock"));
			vSwitch.setIPv6CidrBlock(_ctx.stringValue("InnerAdminDescribeVSwitchesResponse.VSwitches["+ i +"].IPv6CidrBlock"));
			vSwitch.setZoneId(_ctx.stringValue("InnerAdminDescribeVSwitchesResponse.VSwitches["+ i +"].ZoneId"));
			vSwitch.setDescription(_ctx.stringValue("InnerAdminDescribeVSwitchesResponse.VSwitches["+ i +"].Description"));
			vSwitch.setVSwitchName(_ctx.stringValue("InnerAdminDescribeVSwitchesResponse.VSwitches["+ i +"].VSwitchName"));
			// The available IP count and the uid use longValue, and IsDefault uses booleanValue;
			// every other switch field, creation time included, is kept as a string.
			vSwitch.setAvailabeIpCount(_ctx.longValue("InnerAdminDescribeVSwitchesResponse.VSwitches["+ i +"].AvailabeIpCount"));
			vSwitch.setResourceGroupId(_ctx.stringValue("InnerAdminDescribeVSwitchesResponse.VSwitches["+ i +"].ResourceGroupId"));
			vSwitch.setCreationTime(_ctx.stringValue("InnerAdminDescribeVSwitchesResponse.VSwitches["+ i +"].CreationTime"));
			vSwitch.setIsDefault(_ctx.booleanValue("InnerAdminDescribeVSwitchesResponse.VSwitches["+ i +"].IsDefault"));
			vSwitch.setAliUid(_ctx.longValue("InnerAdminDescribeVSwitchesResponse.VSwitches["+ i +"].AliUid"));
			vSwitch.setBid(_ctx.stringValue("InnerAdminDescribeVSwitchesResponse.VSwitches["+ i +"].Bid"));

			// Appending in index order keeps list order equal to the reply's element order.
			vSwitches.add(vSwitch);
		}
		// The list is set even when no entries were read, so zero switches gives an empty list.
		innerAdminDescribeVSwitchesResponse.setVSwitches(vSwitches);
	 
	 	return innerAdminDescribeVSwitchesResponse;
	}
}
