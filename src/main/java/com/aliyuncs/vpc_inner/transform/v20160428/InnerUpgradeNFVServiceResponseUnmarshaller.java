/*
 * Fills an InnerUpgradeNFVServiceResponse from the context, reading flat fields straight onto the
 * response and then a list of Ip entries. The list is sized by the context's "Ips.Length" value
 * and read item by item through indexed paths. The response passed in is written in place and then
 * returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerUpgradeNFVServiceResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerUpgradeNFVServiceResponse.Ip;

import java.util.ArrayList;
import java.util.List;

public class InnerUpgradeNFVServiceResponseUnmarshaller {

	/**
	 * Unlike the appliance case, there is no nested object here. Every scalar is set directly on
	 * the response itself.
	 */
	public static InnerUpgradeNFVServiceResponse unmarshall(InnerUpgradeNFVServiceResponse innerUpgradeNFVServiceResponse, UnmarshallerContext context) {
		
		innerUpgradeNFVServiceResponse.setRequestId(context.stringValue("InnerUpgradeNFVServiceResponse.RequestId"));
		// ResourceUid and CreateTime are the only scalars read with longValue. The rest, including
		// Spec and Data, are kept as strings.
		innerUpgradeNFVServiceResponse.setResourceUid(context.longValue("InnerUpgradeNFVServiceResponse.ResourceUid"));
		innerUpgradeNFVServiceResponse.setResourceBid(context.stringValue("InnerUpgradeNFVServiceResponse.ResourceBid"));
		innerUpgradeNFVServiceResponse.setInstanceId(context.stringValue("InnerUpgradeNFVServiceResponse.InstanceId"));
		innerUpgradeNFVServiceResponse.setNamespace(context.stringValue("InnerUpgradeNFVServiceResponse.Namespace"));
		innerUpgradeNFVServiceResponse.setSpec(context.stringValue("InnerUpgradeNFVServiceResponse.Spec"));
		innerUpgradeNFVServiceResponse.setVpcInstanceId(context.stringValue("InnerUpgradeNFVServiceResponse.VpcInstanceId"));
		innerUpgradeNFVServiceResponse.setVSwitchInstanceId(context.stringValue("InnerUpgradeNFVServiceResponse.VSwitchInstanceId"));
		innerUpgradeNFVServiceResponse.setState(context.stringValue("InnerUpgradeNFVServiceResponse.State"));
		innerUpgradeNFVServiceResponse.setBusinessState(context.stringValue("InnerUpgradeNFVServiceResponse.BusinessState"));
		innerUpgradeNFVServiceResponse.setName(context.stringValue("InnerUpgradeNFVServiceResponse.Name"));
		innerUpgradeNFVServiceResponse.setDescription(context.stringValue("InnerUpgradeNFVServiceResponse.Description"));
		innerUpgradeNFVServiceResponse.setManagementType(context.stringValue("InnerUpgradeNFVServiceResponse.ManagementType"));
		innerUpgradeNFVServiceResponse.setAdminPortState(context.stringValue("InnerUpgradeNFVServiceResponse.AdminPortState"));
		innerUpgradeNFVServiceResponse.setData(context.stringValue("InnerUpgradeNFVServiceResponse.Data"));
		innerUpgradeNFVServiceResponse.setCreateTime(context.longValue("InnerUpgradeNFVServiceResponse.CreateTime"));

		List<Ip> ips = new ArrayList<Ip>();
		// The count is fetched again on each loop test. A length of 2 reads Ips[0] and Ips[1],
		// while a length of 0 leaves the list empty.
		for (int i = 0; i < context.lengthValue("InnerUpgradeNFVServiceResponse.Ips.Length"); i++) {
			Ip ip = new Ip();
			// Each Ip holds plain string ids, namespaces and addresses for both its intranet and
			// internet sides. None of its fields is numeric.
			ip.setInstanceId(context.stringValue("InnerUpgradeNFVServiceResponse.Ips["+ i +"].InstanceId"));
			ip.setNamespace(context.stringValue("InnerUpgradeNFVServiceResponse.Ips["+ i +"].Namespace"));
			ip.setIntranetIpInstanceId(context.stringValue("InnerUpgradeNFVServiceResponse.Ips["+ i +"].IntranetIpInstanceId"));
			ip.setIntranetIpInstanceNamespace(context.stringValue("InnerUpgradeNFVServiceResponse.Ips["+ i +"].IntranetIpInstanceNamespace"));
			ip.setIntranetIp(context.stringValue("InnerUpgradeNFVServiceResponse.Ips["+ i +"].IntranetIp"));
			ip.setInternetIpInstanceId(context.stringValue("InnerUpgradeNFVServiceResponse.Ips["+ i +"].InternetIpInstanceId"));
			ip.setInternetIpInstanceNamespace(context.stringValue("InnerUpgradeNFVServiceResponse.Ips["+ i +"].InternetIpInstanceNamespace"));
			ip.setInternetIp(context.stringValue("InnerUpgradeNFVServiceResponse.Ips["+ i +"].InternetIp"));

			// Entries are added in index order, so ips.get(i) matches Ips[i].
			ips.add(ip);
		}
		innerUpgradeNFVServiceResponse.setIps(ips);
	 
		// Hands back the same object the caller supplied, now filled in.
		return innerUpgradeNFVServiceResponse;
	}
}
