/*
 * Fills an EIP available-zone response by copying the request id, code and message. It then builds
 * one AvailableZone per indexed entry and attaches the list.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeEipAvailableZonesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeEipAvailableZonesResponse.AvailableZone;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeEipAvailableZonesResponseUnmarshaller {

	public static InnerVpcDescribeEipAvailableZonesResponse unmarshall(InnerVpcDescribeEipAvailableZonesResponse innerVpcDescribeEipAvailableZonesResponse, UnmarshallerContext _ctx) {
		
		innerVpcDescribeEipAvailableZonesResponse.setRequestId(_ctx.stringValue("InnerVpcDescribeEipAvailableZonesResponse.RequestId"));
		innerVpcDescribeEipAvailableZonesResponse.setCode(_ctx.stringValue("InnerVpcDescribeEipAvailableZonesResponse.Code"));
		innerVpcDescribeEipAvailableZonesResponse.setMessage(_ctx.stringValue("InnerVpcDescribeEipAvailableZonesResponse.Message"));

		List<AvailableZone> availableZones = new ArrayList<AvailableZone>();
		// Loops up to the count stored under the ".Length" key, which is read again on each pass.
		// For i = 1 it reads
		// "InnerVpcDescribeEipAvailableZonesResponse.AvailableZones[1].AvailableZoneId".
		for (int i = 0; i < _ctx.lengthValue("InnerVpcDescribeEipAvailableZonesResponse.AvailableZones.Length"); i++) {
			AvailableZone availableZone = new AvailableZone();
			availableZone.setAvailableZoneId(_ctx.stringValue("InnerVpcDescribeEipAvailableZonesResponse.AvailableZones["+ i +"].AvailableZoneId"));
			// AvailableCount is read as a string, not a number, so callers must convert it
			// themselves before doing arithmetic.
			availableZone.setAvailableCount(_ctx.stringValue("InnerVpcDescribeEipAvailableZonesResponse.AvailableZones["+ i +"].AvailableCount"));
			availableZones.add(availableZone);
		}
		innerVpcDescribeEipAvailableZonesResponse.setAvailableZones(availableZones);
	 
	 	return innerVpcDescribeEipAvailableZonesResponse;
	}
}
