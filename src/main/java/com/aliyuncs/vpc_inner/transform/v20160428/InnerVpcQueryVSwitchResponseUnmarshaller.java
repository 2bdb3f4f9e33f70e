/*
 * Fills a VSwitch query response from an UnmarshallerContext. It reads the paging fields, then
 * builds one VSwitch for each index under "VSwitches[i]", reading twelve fields per switch. The
 * list of switches is set on the response, and the same object is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryVSwitchResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryVSwitchResponse.VSwitch;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcQueryVSwitchResponseUnmarshaller {

	public static InnerVpcQueryVSwitchResponse unmarshall(InnerVpcQueryVSwitchResponse innerVpcQueryVSwitchResponse, UnmarshallerContext context) {
		innerVpcQueryVSwitchResponse.setRequestId(context.stringValue("InnerVpcQueryVSwitchResponse.RequestId"));
		// TotalCount, PageNumber and PageSize are read with integerValue.
		innerVpcQueryVSwitchResponse.setTotalCount(context.integerValue("InnerVpcQueryVSwitchResponse.TotalCount"));
		innerVpcQueryVSwitchResponse.setPageNumber(context.integerValue("InnerVpcQueryVSwitchResponse.PageNumber"));
		innerVpcQueryVSwitchResponse.setPageSize(context.integerValue("InnerVpcQueryVSwitchResponse.PageSize"));

		List<VSwitch> vSwitches = new ArrayList<VSwitch>();
		// The loop bound comes from "VSwitches.Length" and is evaluated on each iteration. A
		// length of 0 skips the loop and leaves an empty list.
		for (int i = 0; i < context.lengthValue("InnerVpcQueryVSwitchResponse.VSwitches.Length"); i++) {
			VSwitch vSwitch = new VSwitch();
			vSwitch.setVSwitchId(context.stringValue("InnerVpcQueryVSwitchResponse.VSwitches["+ i +"].VSwitchId"));
			vSwitch.setVpcId(context.stringValue("InnerVpcQueryVSwitchResponse.VSwitches["+ i +"].VpcId"));
			vSwitch.setStatus(context.stringValue("InnerVpcQueryVSwitchResponse.VSwitches["+ i +"].Status"));
			vSwitch.setCidrBlock(context.stringValue("InnerVpcQueryVSwitchResponse.VSwitches["+ i +"].CidrBlock"));
			// Ipv6CidrBlock is read as a string, just like CidrBlock.
			vSwitch.setIpv6CidrBlock(context.stringValue("InnerVpcQueryVSwitchResponse.VSwitches["+ i +"].Ipv6CidrBlock"));
			vSwitch.setZoneId(context.stringValue("InnerVpcQueryVSwitchResponse.VSwitches["+ i +"].ZoneId"));
			// AvailableIpAddressCount is read with longValue; all other fields except IsDefault
			// are strings.
			vSwitch.setAvailableIpAddressCount(context.longValue("InnerVpcQueryVSwitchResponse.VSwitches["+ i +"].AvailableIpAddressCount"));
			vSwitch.setDescription(context.stringValue("InnerVpcQueryVSwitchResponse.VSwitches["+ i +"].Description"));
			vSwitch.setVSwitchName(context.stringValue("InnerVpcQueryVSwitchResponse.VSwitches["+ i +"].VSwitchName"));
			vSwitch.setResourceGroupId(context.stringValue("InnerVpcQueryVSwitchResponse.VSwitches["+ i +"].ResourceGroupId"));
			vSwitch.setCreationTime(context.stringValue("InnerVpcQueryVSwitchResponse.VSwitches["+ i +"].CreationTime"));
			// IsDefault is the only boolean in each switch entry.
			vSwitch.setIsDefault(context.booleanValue("InnerVpcQueryVSwitchResponse.VSwitches["+ i +"].IsDefault"));

			vSwitches.add(vSwitch);
		}
		// Sets the list once, after every entry has been built in index order.
		innerVpcQueryVSwitchResponse.setVSwitches(vSwitches);
	 return innerVpcQueryVSwitchResponse;
	}
}
