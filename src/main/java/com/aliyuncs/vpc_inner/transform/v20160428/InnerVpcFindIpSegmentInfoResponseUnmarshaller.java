/*
 * Fills an InnerVpcFindIpSegmentInfoResponse with the details of one IP segment read from an
 * UnmarshallerContext. Location, network and ownership values are read as strings and IpPublic as
 * a boolean. The segment bounds are read both as address strings and as long numbers. A Houses
 * list is then rebuilt from indexed keys, and the response passed in is filled in place and
 * returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcFindIpSegmentInfoResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcFindIpSegmentInfoResponse.House;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcFindIpSegmentInfoResponseUnmarshaller {

	public static InnerVpcFindIpSegmentInfoResponse unmarshall(InnerVpcFindIpSegmentInfoResponse innerVpcFindIpSegmentInfoResponse, UnmarshallerContext context) {
		innerVpcFindIpSegmentInfoResponse.setRequestId(context.stringValue("InnerVpcFindIpSegmentInfoResponse.RequestId"));
		innerVpcFindIpSegmentInfoResponse.setBizLine(context.stringValue("InnerVpcFindIpSegmentInfoResponse.BizLine"));
		innerVpcFindIpSegmentInfoResponse.setRegionNo(context.stringValue("InnerVpcFindIpSegmentInfoResponse.RegionNo"));
		innerVpcFindIpSegmentInfoResponse.setType(context.stringValue("InnerVpcFindIpSegmentInfoResponse.Type"));
		innerVpcFindIpSegmentInfoResponse.setCluster(context.stringValue("InnerVpcFindIpSegmentInfoResponse.Cluster"));
		innerVpcFindIpSegmentInfoResponse.setPod(context.stringValue("InnerVpcFindIpSegmentInfoResponse.Pod"));
		innerVpcFindIpSegmentInfoResponse.setVlan(context.stringValue("InnerVpcFindIpSegmentInfoResponse.Vlan"));
		innerVpcFindIpSegmentInfoResponse.setGateway(context.stringValue("InnerVpcFindIpSegmentInfoResponse.Gateway"));
		innerVpcFindIpSegmentInfoResponse.setValue(context.stringValue("InnerVpcFindIpSegmentInfoResponse.Value"));
		innerVpcFindIpSegmentInfoResponse.setIpPublic(context.booleanValue("InnerVpcFindIpSegmentInfoResponse.IpPublic"));
		innerVpcFindIpSegmentInfoResponse.setCountry(context.stringValue("InnerVpcFindIpSegmentInfoResponse.Country"));
		innerVpcFindIpSegmentInfoResponse.setProvince(context.stringValue("InnerVpcFindIpSegmentInfoResponse.Province"));
		innerVpcFindIpSegmentInfoResponse.setCity(context.stringValue("InnerVpcFindIpSegmentInfoResponse.City"));
		// Each bound is read twice: as LowIp or HighIp text and as LowIpNumber or HighIpNumber
		// longs. The two forms are set independently and never compared, so nothing here ensures
		// they agree or that the low bound is below the high one.
		innerVpcFindIpSegmentInfoResponse.setLowIp(context.stringValue("InnerVpcFindIpSegmentInfoResponse.LowIp"));
		innerVpcFindIpSegmentInfoResponse.setLowIpNumber(context.longValue("InnerVpcFindIpSegmentInfoResponse.LowIpNumber"));
		innerVpcFindIpSegmentInfoResponse.setHighIp(context.stringValue("InnerVpcFindIpSegmentInfoResponse.HighIp"));
		innerVpcFindIpSegmentInfoResponse.setHighIpNumber(context.longValue("InnerVpcFindIpSegmentInfoResponse.HighIpNumber"));
		innerVpcFindIpSegmentInfoResponse.setSysOwner(context.stringValue("InnerVpcFindIpSegmentInfoResponse.SysOwner"));

		List<House> houses = new ArrayList<House>();
		// Houses.Length sets the count. With Length 2 the loop builds two House objects, from
		// Houses[0].Id/Name and then Houses[1].Id/Name, in that order. A Length of 0 leaves an
		// empty list.
		for (int i = 0; i < context.lengthValue("InnerVpcFindIpSegmentInfoResponse.Houses.Length"); i++) {
			House house = new House();
			house.setId(context.stringValue("InnerVpcFindIpSegmentInfoResponse.Houses["+ i +"].Id"));
			house.setName(context.stringValue("InnerVpcFindIpSegmentInfoResponse.Houses["+ i +"].Name"));
			houses.add(house);
		}
		innerVpcFindIpSegmentInfoResponse.setHouses(houses);
	 

	
		return innerVpcFindIpSegmentInfoResponse;
	}
}
