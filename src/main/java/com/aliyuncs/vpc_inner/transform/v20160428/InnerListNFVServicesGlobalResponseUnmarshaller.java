/*
 * Rebuilds an InnerListNFVServicesGlobalResponse from the flattened keys of an
 * UnmarshallerContext, writing into the object passed in and returning it. After the request and
 * paging fields, an outer loop creates one NFVServiceInstance per index of NFVServiceInstances.
 * For each of those, an inner loop creates one Ip per index of that instance's Ips array. The two
 * indexes combine into keys such as Prefix.NFVServiceInstances[1].Ips[0].IntranetIp, so each Ip
 * list belongs to exactly the instance whose index built it.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListNFVServicesGlobalResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListNFVServicesGlobalResponse.NFVServiceInstance;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListNFVServicesGlobalResponse.NFVServiceInstance.Ip;

import java.util.ArrayList;
import java.util.List;

public class InnerListNFVServicesGlobalResponseUnmarshaller {

	/**
	 * Changes and returns the given response; passing null fails at the first setter call.
	 */
	public static InnerListNFVServicesGlobalResponse unmarshall(InnerListNFVServicesGlobalResponse innerListNFVServicesGlobalResponse, UnmarshallerContext _ctx) {
		
		innerListNFVServicesGlobalResponse.setRequestId(_ctx.stringValue("InnerListNFVServicesGlobalResponse.RequestId"));
		innerListNFVServicesGlobalResponse.setTotal(_ctx.integerValue("InnerListNFVServicesGlobalResponse.Total"));
		innerListNFVServicesGlobalResponse.setPageNo(_ctx.integerValue("InnerListNFVServicesGlobalResponse.PageNo"));
		innerListNFVServicesGlobalResponse.setPageSize(_ctx.integerValue("InnerListNFVServicesGlobalResponse.PageSize"));

		List<NFVServiceInstance> nFVServiceInstances = new ArrayList<NFVServiceInstance>();
		// The outer bound comes from NFVServiceInstances.Length and is read again on each
		// iteration; zero instances leave an empty list on the response.
		for (int i = 0; i < _ctx.lengthValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances.Length"); i++) {
			NFVServiceInstance nFVServiceInstance = new NFVServiceInstance();
			// ResourceUid and CreateTime are read as longs and ChargeType as an integer; the
			// remaining instance fields are strings.
			nFVServiceInstance.setResourceUid(_ctx.longValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].ResourceUid"));
			nFVServiceInstance.setResourceBid(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].ResourceBid"));
			nFVServiceInstance.setRegionId(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].RegionId"));
			nFVServiceInstance.setInstanceId(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].InstanceId"));
			nFVServiceInstance.setNamespace(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].Namespace"));
			nFVServiceInstance.setSpec(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].Spec"));
			nFVServiceInstance.setVpcInstanceId(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].VpcInstanceId"));
			nFVServiceInstance.setVSwitchInstanceId(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].VSwitchInstanceId"));
			nFVServiceInstance.setState(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].State"));
			nFVServiceInstance.setBusinessState(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].BusinessState"));
			nFVServiceInstance.setName(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].Name"));
			nFVServiceInstance.setDescription(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].Description"));
			nFVServiceInstance.setManagementType(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].ManagementType"));
			nFVServiceInstance.setAdminPortState(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].AdminPortState"));
			nFVServiceInstance.setData(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].Data"));
			nFVServiceInstance.setCreateTime(_ctx.longValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].CreateTime"));
			// This listing reads ChargeType, while the InnerListNFVServicesResponse unmarshaller
			// in this package sets no such field.
			nFVServiceInstance.setChargeType(_ctx.integerValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].ChargeType"));
			nFVServiceInstance.setTag(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].Tag"));

			// A new Ip list is made for each instance, so addresses from one instance never carry
			// over into the next.
			List<Ip> ips = new ArrayList<Ip>();
			// The inner bound is looked up per instance: for i = 1 it reads
			// NFVServiceInstances[1].Ips.Length, so instances can carry different numbers of Ips,
			// including none.
			for (int j = 0; j < _ctx.lengthValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].Ips.Length"); j++) {
				Ip ip = new Ip();
				ip.setInstanceId(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].Ips["+ j +"].InstanceId"));
				ip.setNamespace(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].Ips["+ j +"].Namespace"));
				ip.setIntranetIpInstanceId(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].Ips["+ j +"].IntranetIpInstanceId"));
				ip.setIntranetIpInstanceNamespace(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].Ips["+ j +"].IntranetIpInstanceNamespace"));
				ip.setIntranetIp(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].Ips["+ j +"].IntranetIp"));
				ip.setInternetIpInstanceId(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].Ips["+ j +"].InternetIpInstanceId"));
				ip.setInternetIpInstanceNamespace(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].Ips["+ j +"].InternetIpInstanceNamespace"));
				ip.setInternetIp(_ctx.stringValue("InnerListNFVServicesGlobalResponse.NFVServiceInstances["+ i +"].Ips["+ j +"].InternetIp"));
				ips.add(ip);
			}
			// The Ip list is attached before the instance is added to the outer list, and both
			// lists keep the source index order.
			nFVServiceInstance.setIps(ips);
			nFVServiceInstances.add(nFVServiceInstance);
		}
		// The whole instance list is set once, after every nested list is complete.
		innerListNFVServicesGlobalResponse.setNFVServiceInstances(nFVServiceInstances);
	 
	 	return innerListNFVServicesGlobalResponse;
	}
}
