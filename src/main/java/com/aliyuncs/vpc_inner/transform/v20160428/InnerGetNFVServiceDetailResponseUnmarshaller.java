/*
 * Fills a caller-supplied response from a flattened reply whose keys start with
 * "InnerGetNFVServiceDetailResponse". It sets the scalar fields first, then builds the Ips, Eips
 * and Slbs lists by reading each array's ".Length" count and indexing its elements. The keys read
 * match the Global unmarshaller above, except that no Tag key is read here. The method keeps no
 * state and returns the same instance it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVServiceDetailResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVServiceDetailResponse.Eip;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVServiceDetailResponse.Ip;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVServiceDetailResponse.Slb;

import java.util.ArrayList;
import java.util.List;

public class InnerGetNFVServiceDetailResponseUnmarshaller {

	/**
	 * The argument is changed in place and returned. Every key must keep the
	 * "InnerGetNFVServiceDetailResponse" prefix and not the Global root, or each read targets
	 * another reply's paths.
	 */
	public static InnerGetNFVServiceDetailResponse unmarshall(InnerGetNFVServiceDetailResponse innerGetNFVServiceDetailResponse, UnmarshallerContext context) {
		innerGetNFVServiceDetailResponse.setRequestId(context.stringValue("InnerGetNFVServiceDetailResponse.RequestId"));
		// ResourceUid and CreateTime are the two scalars read with longValue, and every other
		// top-level field is read as a string.
		innerGetNFVServiceDetailResponse.setResourceUid(context.longValue("InnerGetNFVServiceDetailResponse.ResourceUid"));
		innerGetNFVServiceDetailResponse.setResourceBid(context.stringValue("InnerGetNFVServiceDetailResponse.ResourceBid"));
		innerGetNFVServiceDetailResponse.setRegionId(context.stringValue("InnerGetNFVServiceDetailResponse.RegionId"));
		innerGetNFVServiceDetailResponse.setInstanceId(context.stringValue("InnerGetNFVServiceDetailResponse.InstanceId"));
		innerGetNFVServiceDetailResponse.setNamespace(context.stringValue("InnerGetNFVServiceDetailResponse.Namespace"));
		innerGetNFVServiceDetailResponse.setSpec(context.stringValue("InnerGetNFVServiceDetailResponse.Spec"));
		innerGetNFVServiceDetailResponse.setVpcInstanceId(context.stringValue("InnerGetNFVServiceDetailResponse.VpcInstanceId"));
		innerGetNFVServiceDetailResponse.setVSwitchInstanceId(context.stringValue("InnerGetNFVServiceDetailResponse.VSwitchInstanceId"));
		innerGetNFVServiceDetailResponse.setState(context.stringValue("InnerGetNFVServiceDetailResponse.State"));
		innerGetNFVServiceDetailResponse.setBusinessState(context.stringValue("InnerGetNFVServiceDetailResponse.BusinessState"));
		innerGetNFVServiceDetailResponse.setName(context.stringValue("InnerGetNFVServiceDetailResponse.Name"));
		innerGetNFVServiceDetailResponse.setDescription(context.stringValue("InnerGetNFVServiceDetailResponse.Description"));
		innerGetNFVServiceDetailResponse.setManagementType(context.stringValue("InnerGetNFVServiceDetailResponse.ManagementType"));
		innerGetNFVServiceDetailResponse.setAdminPortState(context.stringValue("InnerGetNFVServiceDetailResponse.AdminPortState"));
		innerGetNFVServiceDetailResponse.setData(context.stringValue("InnerGetNFVServiceDetailResponse.Data"));
		innerGetNFVServiceDetailResponse.setPrivateData(context.stringValue("InnerGetNFVServiceDetailResponse.PrivateData"));
		innerGetNFVServiceDetailResponse.setCreateTime(context.longValue("InnerGetNFVServiceDetailResponse.CreateTime"));

		// Each call starts a new list, so earlier Ips on the instance are replaced by setIps, not
		// merged.
		List<Ip> ips = new ArrayList<Ip>();
		// lengthValue is called again on each pass. A Length of 0 leaves the list empty, and that
		// empty list is still stored.
		for (int i = 0; i < context.lengthValue("InnerGetNFVServiceDetailResponse.Ips.Length"); i++) {
			Ip ip = new Ip();
			// With i = 1 this reads "InnerGetNFVServiceDetailResponse.Ips[1].InstanceId". Entries
			// are appended in index order, so list position i matches reply index i.
			ip.setInstanceId(context.stringValue("InnerGetNFVServiceDetailResponse.Ips["+ i +"].InstanceId"));
			ip.setNamespace(context.stringValue("InnerGetNFVServiceDetailResponse.Ips["+ i +"].Namespace"));
			ip.setIntranetIpInstanceId(context.stringValue("InnerGetNFVServiceDetailResponse.Ips["+ i +"].IntranetIpInstanceId"));
			ip.setIntranetIpInstanceNamespace(context.stringValue("InnerGetNFVServiceDetailResponse.Ips["+ i +"].IntranetIpInstanceNamespace"));
			ip.setIntranetIp(context.stringValue("InnerGetNFVServiceDetailResponse.Ips["+ i +"].IntranetIp"));
			ip.setInternetIpInstanceId(context.stringValue("InnerGetNFVServiceDetailResponse.Ips["+ i +"].InternetIpInstanceId"));
			ip.setInternetIpInstanceNamespace(context.stringValue("InnerGetNFVServiceDetailResponse.Ips["+ i +"].InternetIpInstanceNamespace"));
			ip.setInternetIp(context.stringValue("InnerGetNFVServiceDetailResponse.Ips["+ i +"].InternetIp"));
			ips.add(ip);
		}
		innerGetNFVServiceDetailResponse.setIps(ips);

		List<Eip> eips = new ArrayList<Eip>();
		// Eips use the same count-then-index loop, reading four string fields per entry under
		// "Eips[i]".
		for (int i = 0; i < context.lengthValue("InnerGetNFVServiceDetailResponse.Eips.Length"); i++) {
			Eip eip = new Eip();
			eip.setInstanceId(context.stringValue("InnerGetNFVServiceDetailResponse.Eips["+ i +"].InstanceId"));
			eip.setNamespace(context.stringValue("InnerGetNFVServiceDetailResponse.Eips["+ i +"].Namespace"));
			eip.setEipType(context.stringValue("InnerGetNFVServiceDetailResponse.Eips["+ i +"].EipType"));
			eip.setIpAddress(context.stringValue("InnerGetNFVServiceDetailResponse.Eips["+ i +"].IpAddress"));
			eips.add(eip);
		}
		innerGetNFVServiceDetailResponse.setEips(eips);

		List<Slb> slbs = new ArrayList<Slb>();
		// Slbs use the same pattern, reading SlbType and IpAddress alongside the instance id and
		// namespace.
		for (int i = 0; i < context.lengthValue("InnerGetNFVServiceDetailResponse.Slbs.Length"); i++) {
			Slb slb = new Slb();
			slb.setInstanceId(context.stringValue("InnerGetNFVServiceDetailResponse.Slbs["+ i +"].InstanceId"));
			slb.setNamespace(context.stringValue("InnerGetNFVServiceDetailResponse.Slbs["+ i +"].Namespace"));
			slb.setSlbType(context.stringValue("InnerGetNFVServiceDetailResponse.Slbs["+ i +"].SlbType"));
			slb.setIpAddress(context.stringValue("InnerGetNFVServiceDetailResponse.Slbs["+ i +"].IpAddress"));
			slbs.add(slb);
		}
		innerGetNFVServiceDetailResponse.setSlbs(slbs);
	 
	 	// The caller gets back the same object it passed in, now filled.
	 	return innerGetNFVServiceDetailResponse;
	}
}
