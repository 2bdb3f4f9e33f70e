/*
 * Copies one flattened service-detail reply, whose keys all start with
 * "InnerGetNFVServiceDetailGlobalResponse", into a response object the caller supplies. The single
 * static method first sets the top-level scalar fields. It then builds three lists (Ips, Eips,
 * Slbs), reading each array's ".Length" count and then every element field by index. No state is
 * kept between calls, and the method fills and returns the same instance it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVServiceDetailGlobalResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVServiceDetailGlobalResponse.Eip;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVServiceDetailGlobalResponse.Ip;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVServiceDetailGlobalResponse.Slb;

import java.util.ArrayList;
import java.util.List;

public class InnerGetNFVServiceDetailGlobalResponseUnmarshaller {

	/**
	 * The argument is changed in place and returned rather than copied. Every key must match the
	 * reply's field path exactly, because a misspelled segment reads a different key.
	 */
	public static InnerGetNFVServiceDetailGlobalResponse unmarshall(InnerGetNFVServiceDetailGlobalResponse innerGetNFVServiceDetailGlobalResponse, UnmarshallerContext context) {
		innerGetNFVServiceDetailGlobalResponse.setRequestId(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.RequestId"));
		// ResourceUid and CreateTime are read with longValue, and all other top-level fields here
		// are read with stringValue.
		innerGetNFVServiceDetailGlobalResponse.setResourceUid(context.longValue("InnerGetNFVServiceDetailGlobalResponse.ResourceUid"));
		innerGetNFVServiceDetailGlobalResponse.setResourceBid(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.ResourceBid"));
		innerGetNFVServiceDetailGlobalResponse.setRegionId(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.RegionId"));
		innerGetNFVServiceDetailGlobalResponse.setInstanceId(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.InstanceId"));
		innerGetNFVServiceDetailGlobalResponse.setNamespace(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Namespace"));
		innerGetNFVServiceDetailGlobalResponse.setSpec(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Spec"));
		innerGetNFVServiceDetailGlobalResponse.setVpcInstanceId(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.VpcInstanceId"));
		innerGetNFVServiceDetailGlobalResponse.setVSwitchInstanceId(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.VSwitchInstanceId"));
		innerGetNFVServiceDetailGlobalResponse.setState(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.State"));
		innerGetNFVServiceDetailGlobalResponse.setBusinessState(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.BusinessState"));
		innerGetNFVServiceDetailGlobalResponse.setName(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Name"));
		innerGetNFVServiceDetailGlobalResponse.setDescription(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Description"));
		innerGetNFVServiceDetailGlobalResponse.setManagementType(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.ManagementType"));
		innerGetNFVServiceDetailGlobalResponse.setAdminPortState(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.AdminPortState"));
		innerGetNFVServiceDetailGlobalResponse.setData(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Data"));
		innerGetNFVServiceDetailGlobalResponse.setPrivateData(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.PrivateData"));
		innerGetNFVServiceDetailGlobalResponse.setCreateTime(context.longValue("InnerGetNFVServiceDetailGlobalResponse.CreateTime"));
		// Tag is read as a single string, not as an array with a ".Length" key.
		innerGetNFVServiceDetailGlobalResponse.setTag(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Tag"));

		// A new list is built on every call, so any Ips already on the instance are replaced by
		// the setter below, not appended to.
		List<Ip> ips = new ArrayList<Ip>();
		// The bound is fetched from the context again on every pass. When the Length key yields 0
		// the body never runs, and an empty list, not null, is stored.
		for (int i = 0; i < context.lengthValue("InnerGetNFVServiceDetailGlobalResponse.Ips.Length"); i++) {
			Ip ip = new Ip();
			// Keys are built from the loop index; for example, i = 2 gives
			// "InnerGetNFVServiceDetailGlobalResponse.Ips[2].InstanceId". Entries are therefore
			// read from 0 to Length - 1, and the list keeps that order.
			ip.setInstanceId(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Ips["+ i +"].InstanceId"));
			ip.setNamespace(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Ips["+ i +"].Namespace"));
			ip.setIntranetIpInstanceId(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Ips["+ i +"].IntranetIpInstanceId"));
			ip.setIntranetIpInstanceNamespace(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Ips["+ i +"].IntranetIpInstanceNamespace"));
			ip.setIntranetIp(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Ips["+ i +"].IntranetIp"));
			ip.setInternetIpInstanceId(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Ips["+ i +"].InternetIpInstanceId"));
			ip.setInternetIpInstanceNamespace(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Ips["+ i +"].InternetIpInstanceNamespace"));
			ip.setInternetIp(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Ips["+ i +"].InternetIp"));
			ips.add(ip);
		}
		innerGetNFVServiceDetailGlobalResponse.setIps(ips);

		// Eips follow the same count-then-index pattern as Ips, with four string fields per entry
		// read under "Eips[i]".
		List<Eip> eips = new ArrayList<Eip>();
		for (int i = 0; i < context.lengthValue("InnerGetNFVServiceDetailGlobalResponse.Eips.Length"); i++) {
			Eip eip = new Eip();
			eip.setInstanceId(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Eips["+ i +"].InstanceId"));
			eip.setNamespace(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Eips["+ i +"].Namespace"));
			eip.setEipType(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Eips["+ i +"].EipType"));
			eip.setIpAddress(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Eips["+ i +"].IpAddress"));
			eips.add(eip);
		}
		innerGetNFVServiceDetailGlobalResponse.setEips(eips);

		// Slbs repeat that pattern, reading for example
		// "InnerGetNFVServiceDetailGlobalResponse.Slbs[0].SlbType" for the first entry's type.
		List<Slb> slbs = new ArrayList<Slb>();
		for (int i = 0; i < context.lengthValue("InnerGetNFVServiceDetailGlobalResponse.Slbs.Length"); i++) {
			Slb slb = new Slb();
			slb.setInstanceId(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Slbs["+ i +"].InstanceId"));
			slb.setNamespace(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Slbs["+ i +"].Namespace"));
			slb.setSlbType(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Slbs["+ i +"].SlbType"));
			slb.setIpAddress(context.stringValue("InnerGetNFVServiceDetailGlobalResponse.Slbs["+ i +"].IpAddress"));
			slbs.add(slb);
		}
		innerGetNFVServiceDetailGlobalResponse.setSlbs(slbs);
	 
	 	// The object the caller passed in has already been filled, and returning it lets the call
	 	// be chained.
	 	return innerGetNFVServiceDetailGlobalResponse;
	}
}
