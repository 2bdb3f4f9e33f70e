/*
 * Rebuilds one page of NFV service instances from a parsed response: first the paging counters at
 * the top level, then a list of instances, each with its own nested list of IP entries. Values are
 * addressed by path keys with the indexes spliced in as text, and list sizes come from ".Length"
 * keys. The outer loop over i and the inner loop over j together walk every instance and every IP
 * under it. Each finished list is attached to its parent only after it has been filled.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerPagedGetNFVServiceDetailGlobalResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerPagedGetNFVServiceDetailGlobalResponse.NFVServiceInstance;

import java.util.ArrayList;
import java.util.List;

public class InnerPagedGetNFVServiceDetailGlobalResponseUnmarshaller {

	/**
	 * Works in place on the passed response and returns it. The instance list is always replaced
	 * with a new list, which is empty when the length key gives zero.
	 */
	public static InnerPagedGetNFVServiceDetailGlobalResponse unmarshall(InnerPagedGetNFVServiceDetailGlobalResponse innerPagedGetNFVServiceDetailGlobalResponse, UnmarshallerContext context) {
		innerPagedGetNFVServiceDetailGlobalResponse.setRequestId(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.RequestId"));
		// TotalCount, PageNumber and PageSize are read as integers and stored as given; nothing
		// here checks that the list length agrees with PageSize.
		innerPagedGetNFVServiceDetailGlobalResponse.setTotalCount(context.integerValue("InnerPagedGetNFVServiceDetailGlobalResponse.TotalCount"));
		innerPagedGetNFVServiceDetailGlobalResponse.setPageNumber(context.integerValue("InnerPagedGetNFVServiceDetailGlobalResponse.PageNumber"));
		innerPagedGetNFVServiceDetailGlobalResponse.setPageSize(context.integerValue("InnerPagedGetNFVServiceDetailGlobalResponse.PageSize"));

		List<NFVServiceInstance> nfvServiceInstances = new ArrayList<NFVServiceInstance>();
		// The length is fetched again on every pass of the loop. The key spells the array as
		// "NfvServiceInstances", and every element path below uses that same spelling.
		for (int i = 0; i < context.lengthValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances.Length"); i++) {
			NFVServiceInstance nFVServiceInstance = new NFVServiceInstance();
			// Element keys are built from the index: i = 2 gives
			// "InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances[2].InstanceId".
			nFVServiceInstance.setInstanceId(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].InstanceId"));
			nFVServiceInstance.setNamespace(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].Namespace"));
			nFVServiceInstance.setSpec(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].Spec"));
			nFVServiceInstance.setVpcInstanceId(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].VpcInstanceId"));
			nFVServiceInstance.setVSwitchInstanceId(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].VSwitchInstanceId"));
			nFVServiceInstance.setState(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].State"));
			nFVServiceInstance.setBusinessState(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].BusinessState"));
			nFVServiceInstance.setName(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].Name"));
			nFVServiceInstance.setDescription(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].Description"));
			nFVServiceInstance.setManagementType(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].ManagementType"));
			nFVServiceInstance.setAdminPortState(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].AdminPortState"));
			nFVServiceInstance.setData(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].Data"));
			nFVServiceInstance.setPrivateData(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].PrivateData"));
			// CreateTime is the only instance field read as a long; all the others are strings.
			nFVServiceInstance.setCreateTime(context.longValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].CreateTime"));
			nFVServiceInstance.setRegionId(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].RegionId"));
			nFVServiceInstance.setResourceBid(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].ResourceBid"));
			nFVServiceInstance.setTag(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].Tag"));

			// A new list for each instance keeps every instance's IPs separate from the others.
			List<NFVServiceInstance.Ip> ips = new ArrayList<NFVServiceInstance.Ip>();
			// The inner length key includes the outer index, so each instance has its own IP
			// count. For example, i = 1 and j = 0 reads
			// "InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances[1].Ips[0].IntranetIp".
			for (int j = 0; j < context.lengthValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].Ips.Length"); j++) {
				NFVServiceInstance.Ip ip = new NFVServiceInstance.Ip();
				ip.setInstanceId(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].Ips["+ j +"].InstanceId"));
				ip.setNamespace(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].Ips["+ j +"].Namespace"));
				ip.setIntranetIpInstanceId(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].Ips["+ j +"].IntranetIpInstanceId"));
				ip.setIntranetIpInstanceNamespace(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].Ips["+ j +"].IntranetIpInstanceNamespace"));
				ip.setIntranetIp(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].Ips["+ j +"].IntranetIp"));
				ip.setInternetIpInstanceId(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].Ips["+ j +"].InternetIpInstanceId"));
				ip.setInternetIpInstanceNamespace(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].Ips["+ j +"].InternetIpInstanceNamespace"));
				ip.setInternetIp(context.stringValue("InnerPagedGetNFVServiceDetailGlobalResponse.NfvServiceInstances["+ i +"].Ips["+ j +"].InternetIp"));

				// Appending in loop order keeps the IP entries in the same order as their indexes.
				ips.add(ip);
			}
			nFVServiceInstance.setIps(ips);
			
			// Instances are appended in index order, so list position i matches index i in the
			// keys.
			nfvServiceInstances.add(nFVServiceInstance);
		}
		innerPagedGetNFVServiceDetailGlobalResponse.setNfvServiceInstances(nfvServiceInstances);
	 
	 	return innerPagedGetNFVServiceDetailGlobalResponse;
	}
}
