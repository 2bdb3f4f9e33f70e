/*
 * Copies the fields of an access-device creation reply from the parsed response held by an
 * UnmarshallerContext into the response object the caller passes in. The single static method
 * reads each value by a dotted key made of the response's root name and the field name. It picks
 * the string, integer or long reader that matches each setter's type, then returns the same object
 * it filled. No state is kept between calls, so each reply can be unmarshalled on its own.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCreateAccessDeviceResponse;

public class InnerVpcCreateAccessDeviceResponseUnmarshaller {

	/**
	 * Fills the given response in place and returns that same instance, so callers may use either
	 * the argument or the return value. Every key starts with the same root name, so a field
	 * renamed in the reply needs only its key suffix changed here.
	 */
	public static InnerVpcCreateAccessDeviceResponse unmarshall(InnerVpcCreateAccessDeviceResponse innerVpcCreateAccessDeviceResponse, UnmarshallerContext _ctx) {
		
		innerVpcCreateAccessDeviceResponse.setRequestId(_ctx.stringValue("InnerVpcCreateAccessDeviceResponse.RequestId"));
		innerVpcCreateAccessDeviceResponse.setInstanceId(_ctx.stringValue("InnerVpcCreateAccessDeviceResponse.InstanceId"));
		innerVpcCreateAccessDeviceResponse.setRegionNo(_ctx.stringValue("InnerVpcCreateAccessDeviceResponse.RegionNo"));
		innerVpcCreateAccessDeviceResponse.setName(_ctx.stringValue("InnerVpcCreateAccessDeviceResponse.Name"));
		innerVpcCreateAccessDeviceResponse.setDescription(_ctx.stringValue("InnerVpcCreateAccessDeviceResponse.Description"));
		innerVpcCreateAccessDeviceResponse.setAccessPointId(_ctx.stringValue("InnerVpcCreateAccessDeviceResponse.AccessPointId"));
		innerVpcCreateAccessDeviceResponse.setManufacturer(_ctx.stringValue("InnerVpcCreateAccessDeviceResponse.Manufacturer"));
		innerVpcCreateAccessDeviceResponse.setModel(_ctx.stringValue("InnerVpcCreateAccessDeviceResponse.Model"));
		innerVpcCreateAccessDeviceResponse.setStatus(_ctx.stringValue("InnerVpcCreateAccessDeviceResponse.Status"));
		innerVpcCreateAccessDeviceResponse.setLocation(_ctx.stringValue("InnerVpcCreateAccessDeviceResponse.Location"));
		innerVpcCreateAccessDeviceResponse.setAccessMethod(_ctx.stringValue("InnerVpcCreateAccessDeviceResponse.AccessMethod"));
		// XnetEnabled is read as an integer and Asn further down as a long; these are the only
		// non-string fields, and each reader must match its setter's parameter type.
		innerVpcCreateAccessDeviceResponse.setXnetEnabled(_ctx.integerValue("InnerVpcCreateAccessDeviceResponse.XnetEnabled"));
		innerVpcCreateAccessDeviceResponse.setXnetEndpointUri(_ctx.stringValue("InnerVpcCreateAccessDeviceResponse.XnetEndpointUri"));
		innerVpcCreateAccessDeviceResponse.setXnetDeviceId(_ctx.stringValue("InnerVpcCreateAccessDeviceResponse.XnetDeviceId"));
		innerVpcCreateAccessDeviceResponse.setTunnelSourceCommonOuterIp(_ctx.stringValue("InnerVpcCreateAccessDeviceResponse.TunnelSourceCommonOuterIp"));
		innerVpcCreateAccessDeviceResponse.setTunnelSourceCommonInnerMac(_ctx.stringValue("InnerVpcCreateAccessDeviceResponse.TunnelSourceCommonInnerMac"));
		innerVpcCreateAccessDeviceResponse.setManagementIp(_ctx.stringValue("InnerVpcCreateAccessDeviceResponse.ManagementIp"));
		innerVpcCreateAccessDeviceResponse.setAsn(_ctx.longValue("InnerVpcCreateAccessDeviceResponse.Asn"));
		innerVpcCreateAccessDeviceResponse.setRouterBgpIp(_ctx.stringValue("InnerVpcCreateAccessDeviceResponse.RouterBgpIp"));
		innerVpcCreateAccessDeviceResponse.setAvailableZoneId(_ctx.stringValue("InnerVpcCreateAccessDeviceResponse.AvailableZoneId"));
	 
	 	return innerVpcCreateAccessDeviceResponse;
	}
}
