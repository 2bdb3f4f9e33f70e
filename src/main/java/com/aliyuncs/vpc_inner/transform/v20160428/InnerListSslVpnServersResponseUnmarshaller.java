/*
 * Copies the flat fields of one SSL VPN server record out of a parsed API response into the
 * response object the caller passes in, then hands that same object back. Each setter reads one
 * key of the form "InnerListSslVpnServersResponse.<Field>" with a typed accessor chosen per field,
 * so the accessor has to match the setter's parameter type.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListSslVpnServersResponse;

public class InnerListSslVpnServersResponseUnmarshaller {

	/**
	 * Fills the given response in place and returns it, so callers may use either the argument or
	 * the return value; only single top-level values are read, never a list.
	 */
	public static InnerListSslVpnServersResponse unmarshall(InnerListSslVpnServersResponse innerListSslVpnServersResponse, UnmarshallerContext context) {
		innerListSslVpnServersResponse.setRequestId(context.stringValue("InnerListSslVpnServersResponse.RequestId"));
		innerListSslVpnServersResponse.setRegionNo(context.stringValue("InnerListSslVpnServersResponse.RegionNo"));
		innerListSslVpnServersResponse.setSslVpnServerId(context.stringValue("InnerListSslVpnServersResponse.SslVpnServerId"));
		innerListSslVpnServersResponse.setVpnGatewayId(context.stringValue("InnerListSslVpnServersResponse.VpnGatewayId"));
		innerListSslVpnServersResponse.setName(context.stringValue("InnerListSslVpnServersResponse.Name"));
		innerListSslVpnServersResponse.setDescription(context.stringValue("InnerListSslVpnServersResponse.Description"));
		innerListSslVpnServersResponse.setClientIpPool(context.stringValue("InnerListSslVpnServersResponse.ClientIpPool"));
		innerListSslVpnServersResponse.setSubnet(context.stringValue("InnerListSslVpnServersResponse.Subnet"));
		innerListSslVpnServersResponse.setProto(context.stringValue("InnerListSslVpnServersResponse.Proto"));
		// Port, Connections, MaxConnections and InternetIp are read as integers, CreateTime as a
		// long and Compress as a boolean; every other field is a string.
		innerListSslVpnServersResponse.setPort(context.integerValue("InnerListSslVpnServersResponse.Port"));
		innerListSslVpnServersResponse.setCipher(context.stringValue("InnerListSslVpnServersResponse.Cipher"));
		innerListSslVpnServersResponse.setStatus(context.stringValue("InnerListSslVpnServersResponse.Status"));
		innerListSslVpnServersResponse.setCompress(context.booleanValue("InnerListSslVpnServersResponse.Compress"));
		innerListSslVpnServersResponse.setCreateTime(context.longValue("InnerListSslVpnServersResponse.CreateTime"));
		innerListSslVpnServersResponse.setConnections(context.integerValue("InnerListSslVpnServersResponse.Connections"));
		innerListSslVpnServersResponse.setMaxConnections(context.integerValue("InnerListSslVpnServersResponse.MaxConnections"));
		innerListSslVpnServersResponse.setInternetIp(context.integerValue("InnerListSslVpnServersResponse.InternetIp"));
	 
	 	return innerListSslVpnServersResponse;
	}
}
