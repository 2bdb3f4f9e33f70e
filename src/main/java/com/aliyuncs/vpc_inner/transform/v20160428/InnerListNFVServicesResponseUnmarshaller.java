/*
 * Fills an InnerListNFVServicesResponse from the flat key/value pairs of an UnmarshallerContext
 * and returns the same object. It reads the request and paging fields, then walks
 * NFVServiceInstances by index, building one NFVServiceInstance per entry. Within each entry it
 * walks that entry's Ips array to build the nested Ip objects. Keys combine both indexes, for
 * example Prefix.NFVServiceInstances[0].Ips[2].InternetIp for the third address of the first
 * instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListNFVServicesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListNFVServicesResponse.NFVServiceInstance;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListNFVServicesResponse.NFVServiceInstance.Ip;

import java.util.ArrayList;
import java.util.List;

public class InnerListNFVServicesResponseUnmarshaller {

	/**
	 * The response passed in is filled in place and returned, so it must not be null.
	 */
	public static InnerListNFVServicesResponse unmarshall(InnerListNFVServicesResponse innerListNFVServicesResponse, UnmarshallerContext _ctx) {
		
		innerListNFVServicesResponse.setRequestId(_ctx.stringValue("InnerListNFVServicesResponse.RequestId"));
		innerListNFVServicesResponse.setTotal(_ctx.integerValue("InnerListNFVServicesResponse.Total"));
		innerListNFVServicesResponse.setPageNo(_ctx.integerValue("InnerListNFVServicesResponse.PageNo"));
		innerListNFVServicesResponse.setPageSize(_ctx.integerValue("InnerListNFVServicesResponse.PageSize"));

		List<NFVServiceInstance> nFVServiceInstances = new ArrayList<NFVServiceInstance>();
		// The outer count comes from NFVServiceInstances.Length and is read again on every loop
		// test; with 0 the response still gets an empty list.
		for (int i = 0; i < _ctx.lengthValue("InnerListNFVServicesResponse.NFVServiceInstances.Length"); i++) {
			NFVServiceInstance nFVServiceInstance = new NFVServiceInstance();
			// Only ResourceUid and CreateTime are numeric here, both read via longValue; no
			// ChargeType key is read for this response, and all other instance fields stay
			// strings.
			nFVServiceInstance.setResourceUid(_ctx.longValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].ResourceUid"));
			nFVServiceInstance.setResourceBid(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].ResourceBid"));
			nFVServiceInstance.setRegionId(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].RegionId"));
			nFVServiceInstance.setInstanceId(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].InstanceId"));
			nFVServiceInstance.setNamespace(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].Namespace"));
			nFVServiceInstance.setSpec(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].Spec"));
			nFVServiceInstance.setVpcInstanceId(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].VpcInstanceId"));
			nFVServiceInstance.setVSwitchInstanceId(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].VSwitchInstanceId"));
			nFVServiceInstance.setState(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].State"));
			nFVServiceInstance.setBusinessState(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].BusinessState"));
			nFVServiceInstance.setName(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].Name"));
			nFVServiceInstance.setDescription(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].Description"));
			nFVServiceInstance.setManagementType(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].ManagementType"));
			nFVServiceInstance.setAdminPortState(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].AdminPortState"));
			nFVServiceInstance.setData(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].Data"));
			nFVServiceInstance.setCreateTime(_ctx.longValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].CreateTime"));
			// Tag is the last scalar field read before the nested Ips array is processed for the
			// same index i.
			nFVServiceInstance.setTag(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].Tag"));

			// Each instance gets its own new Ip list, which keeps addresses tied to the instance
			// built in this iteration.
			List<Ip> ips = new ArrayList<Ip>();
			// The inner Length key is built from i, so the number of Ips is looked up separately
			// for every instance.
			for (int j = 0; j < _ctx.lengthValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].Ips.Length"); j++) {
				Ip ip = new Ip();
				// All eight Ip fields are strings keyed by both i and j; a mismatch in either
				// index in these keys would attach data to the wrong address.
				ip.setInstanceId(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].Ips["+ j +"].InstanceId"));
				ip.setNamespace(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].Ips["+ j +"].Namespace"));
				ip.setIntranetIpInstanceId(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].Ips["+ j +"].IntranetIpInstanceId"));
				ip.setIntranetIpInstanceNamespace(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].Ips["+ j +"].IntranetIpInstanceNamespace"));
				ip.setIntranetIp(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].Ips["+ j +"].IntranetIp"));
				ip.setInternetIpInstanceId(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].Ips["+ j +"].InternetIpInstanceId"));
				ip.setInternetIpInstanceNamespace(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].Ips["+ j +"].InternetIpInstanceNamespace"));
				ip.setInternetIp(_ctx.stringValue("InnerListNFVServicesResponse.NFVServiceInstances["+ i +"].Ips["+ j +"].InternetIp"));
				ips.add(ip);
			}
			// The nested list is set on the instance before the instance joins the outer list, and
			// order follows the source indexes.
			nFVServiceInstance.setIps(ips);
			nFVServiceInstances.add(nFVServiceInstance);
		}
		innerListNFVServicesResponse.setNFVServiceInstances(nFVServiceInstances);
	 
	 	return innerListNFVServicesResponse;
	}
}
