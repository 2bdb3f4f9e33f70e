/*
 * Builds a paged access-device listing from an UnmarshallerContext. Paging values (page number,
 * page size and total count) are copied onto the response first. Then one AccessDevice per index
 * is built from keys under AccessDevices[i] and appended to a list. The list is set on the
 * response once complete, and the same response object is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeAccessDevicesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeAccessDevicesResponse.AccessDevice;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeAccessDevicesResponseUnmarshaller {

	public static InnerVpcDescribeAccessDevicesResponse unmarshall(InnerVpcDescribeAccessDevicesResponse innerVpcDescribeAccessDevicesResponse, UnmarshallerContext context) {
		
		innerVpcDescribeAccessDevicesResponse.setRequestId(context.stringValue("InnerVpcDescribeAccessDevicesResponse.RequestId"));
		// The three paging values are read with integerValue, while the request id stays a string.
		innerVpcDescribeAccessDevicesResponse.setPageNumber(context.integerValue("InnerVpcDescribeAccessDevicesResponse.PageNumber"));
		innerVpcDescribeAccessDevicesResponse.setPageSize(context.integerValue("InnerVpcDescribeAccessDevicesResponse.PageSize"));
		innerVpcDescribeAccessDevicesResponse.setTotalCount(context.integerValue("InnerVpcDescribeAccessDevicesResponse.TotalCount"));

		List<AccessDevice> accessDevices = new ArrayList<AccessDevice>();
		// The bound comes from the AccessDevices.Length key and is evaluated on each pass; when it
		// is 0 the response still gets an empty list rather than none. For i = 0 the first lookup
		// uses InnerVpcDescribeAccessDevicesResponse.AccessDevices[0].RegionNo.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices.Length"); i++) {
			// A fresh AccessDevice is made per index, so no field values carry over from one
			// device to the next.
			AccessDevice accessDevice = new AccessDevice();
			accessDevice.setRegionNo(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].RegionNo"));
			accessDevice.setInstanceId(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].InstanceId"));
			accessDevice.setName(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].Name"));
			accessDevice.setDescription(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].Description"));
			accessDevice.setAccessPointId(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].AccessPointId"));
			accessDevice.setManufacturer(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].Manufacturer"));
			accessDevice.setModel(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].Model"));
			accessDevice.setStatus(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].Status"));
			// CreateTime, ModifiedTime and TerminationTime are kept as the strings found in the
			// reply; no date parsing happens here.
			accessDevice.setCreateTime(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].CreateTime"));
			accessDevice.setModifiedTime(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].ModifiedTime"));
			accessDevice.setTerminationTime(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].TerminationTime"));
			accessDevice.setLocation(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].Location"));
			accessDevice.setAccessMethod(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].AccessMethod"));
			// XnetEnabled is the one integer field among the per-device values and is read with
			// integerValue instead of as a string.
			accessDevice.setXnetEnabled(context.integerValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].XnetEnabled"));
			accessDevice.setXnetEndpointUri(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].XnetEndpointUri"));
			accessDevice.setXnetDeviceId(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].XnetDeviceId"));
			accessDevice.setTunnelSourceCommonOuterIp(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].TunnelSourceCommonOuterIp"));
			accessDevice.setTunnelSourceCommonInnerMac(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].TunnelSourceCommonInnerMac"));
			accessDevice.setManagementIp(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].ManagementIp"));
			accessDevice.setAvailableZoneId(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].AvailableZoneId"));
			// Asn is read with longValue, the only per-device field stored as a long, so values
			// beyond the int range are carried through.
			accessDevice.setAsn(context.longValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].Asn"));
			accessDevice.setRouterBgpIp(context.stringValue("InnerVpcDescribeAccessDevicesResponse.AccessDevices["+ i +"].RouterBgpIp"));
			// Devices are appended in index order, so list position i matches AccessDevices[i] in
			// the reply.
			accessDevices.add(accessDevice);
		}
		// The list is set only after the loop ends, so the response is given the complete device
		// list in one call.
		innerVpcDescribeAccessDevicesResponse.setAccessDevices(accessDevices);
	 
	 	return innerVpcDescribeAccessDevicesResponse;
	}
}
