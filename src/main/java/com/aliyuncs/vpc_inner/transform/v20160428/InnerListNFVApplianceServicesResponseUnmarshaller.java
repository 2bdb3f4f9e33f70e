/*
 * Converts a paged listing of NFV appliance services from an UnmarshallerContext into an
 * InnerListNFVApplianceServicesResponse. The one static method reads the request id and the paging
 * fields, then walks a two-level structure: an outer array of services and, inside each service,
 * an inner array of VIPs. Each level takes its size from its own ".Length" key. Element keys are
 * built by inserting the outer index i and the inner index j into brackets. The response passed in
 * is filled and returned as the same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListNFVApplianceServicesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListNFVApplianceServicesResponse.NFVApplianceService;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListNFVApplianceServicesResponse.NFVApplianceService.NFVApplianceServiceVip;

import java.util.ArrayList;
import java.util.List;

public class InnerListNFVApplianceServicesResponseUnmarshaller {

	public static InnerListNFVApplianceServicesResponse unmarshall(InnerListNFVApplianceServicesResponse innerListNFVApplianceServicesResponse, UnmarshallerContext _ctx) {
		
		innerListNFVApplianceServicesResponse.setRequestId(_ctx.stringValue("InnerListNFVApplianceServicesResponse.RequestId"));
		// Total, PageNo and PageSize are copied as integers. Nothing here compares Total with the
		// number of elements actually read below.
		innerListNFVApplianceServicesResponse.setTotal(_ctx.integerValue("InnerListNFVApplianceServicesResponse.Total"));
		innerListNFVApplianceServicesResponse.setPageNo(_ctx.integerValue("InnerListNFVApplianceServicesResponse.PageNo"));
		innerListNFVApplianceServicesResponse.setPageSize(_ctx.integerValue("InnerListNFVApplianceServicesResponse.PageSize"));

		List<NFVApplianceService> nFVApplianceServices = new ArrayList<NFVApplianceService>();
		// The outer count is re-read from "NFVApplianceServices.Length" on each loop test, and
		// element i is addressed as "NFVApplianceServices[i]" under the response root.
		for (int i = 0; i < _ctx.lengthValue("InnerListNFVApplianceServicesResponse.NFVApplianceServices.Length"); i++) {
			NFVApplianceService nFVApplianceService = new NFVApplianceService();
			nFVApplianceService.setApplianceInstanceId(_ctx.stringValue("InnerListNFVApplianceServicesResponse.NFVApplianceServices["+ i +"].ApplianceInstanceId"));
			nFVApplianceService.setApplianceNamespace(_ctx.stringValue("InnerListNFVApplianceServicesResponse.NFVApplianceServices["+ i +"].ApplianceNamespace"));
			nFVApplianceService.setServiceInstanceId(_ctx.stringValue("InnerListNFVApplianceServicesResponse.NFVApplianceServices["+ i +"].ServiceInstanceId"));
			nFVApplianceService.setServiceNamespace(_ctx.stringValue("InnerListNFVApplianceServicesResponse.NFVApplianceServices["+ i +"].ServiceNamespace"));
			// The target and current versions are read as longs, while the other service fields
			// are strings.
			nFVApplianceService.setServiceTargetVersion(_ctx.longValue("InnerListNFVApplianceServicesResponse.NFVApplianceServices["+ i +"].ServiceTargetVersion"));
			nFVApplianceService.setServiceCurrentVersion(_ctx.longValue("InnerListNFVApplianceServicesResponse.NFVApplianceServices["+ i +"].ServiceCurrentVersion"));
			nFVApplianceService.setServiceData(_ctx.stringValue("InnerListNFVApplianceServicesResponse.NFVApplianceServices["+ i +"].ServiceData"));
			nFVApplianceService.setServiceManagementType(_ctx.stringValue("InnerListNFVApplianceServicesResponse.NFVApplianceServices["+ i +"].ServiceManagementType"));

			// A fresh VIP list is made for each service, so VIPs read under one index i are never
			// mixed into another service's list.
			List<NFVApplianceServiceVip> nFVApplianceServiceVips = new ArrayList<NFVApplianceServiceVip>();
			// The inner count is looked up per service. For i = 1 and j = 0 the loop reads
			// "...NFVApplianceServices[1].NFVApplianceServiceVips.Length" and then
			// "...NFVApplianceServices[1].NFVApplianceServiceVips[0].InstanceId". Services may
			// therefore carry different numbers of VIPs, including none.
			for (int j = 0; j < _ctx.lengthValue("InnerListNFVApplianceServicesResponse.NFVApplianceServices["+ i +"].NFVApplianceServiceVips.Length"); j++) {
				NFVApplianceServiceVip nFVApplianceServiceVip = new NFVApplianceServiceVip();
				nFVApplianceServiceVip.setInstanceId(_ctx.stringValue("InnerListNFVApplianceServicesResponse.NFVApplianceServices["+ i +"].NFVApplianceServiceVips["+ j +"].InstanceId"));
				nFVApplianceServiceVip.setNamespace(_ctx.stringValue("InnerListNFVApplianceServicesResponse.NFVApplianceServices["+ i +"].NFVApplianceServiceVips["+ j +"].Namespace"));
				nFVApplianceServiceVip.setIntranetIpInstanceId(_ctx.stringValue("InnerListNFVApplianceServicesResponse.NFVApplianceServices["+ i +"].NFVApplianceServiceVips["+ j +"].IntranetIpInstanceId"));
				nFVApplianceServiceVip.setIntranetIpNamespace(_ctx.stringValue("InnerListNFVApplianceServicesResponse.NFVApplianceServices["+ i +"].NFVApplianceServiceVips["+ j +"].IntranetIpNamespace"));
				nFVApplianceServiceVip.setIntranetIp(_ctx.stringValue("InnerListNFVApplianceServicesResponse.NFVApplianceServices["+ i +"].NFVApplianceServiceVips["+ j +"].IntranetIp"));
				nFVApplianceServiceVip.setInternetIpInstanceId(_ctx.stringValue("InnerListNFVApplianceServicesResponse.NFVApplianceServices["+ i +"].NFVApplianceServiceVips["+ j +"].InternetIpInstanceId"));
				nFVApplianceServiceVip.setInternetIpNamespace(_ctx.stringValue("InnerListNFVApplianceServicesResponse.NFVApplianceServices["+ i +"].NFVApplianceServiceVips["+ j +"].InternetIpNamespace"));
				nFVApplianceServiceVip.setInternetIp(_ctx.stringValue("InnerListNFVApplianceServicesResponse.NFVApplianceServices["+ i +"].NFVApplianceServiceVips["+ j +"].InternetIp"));

				nFVApplianceServiceVips.add(nFVApplianceServiceVip);
			}
			// The VIP list is attached once its loop has finished, before the service itself is
			// added to the outer list.
			nFVApplianceService.setNFVApplianceServiceVips(nFVApplianceServiceVips);
		
			nFVApplianceServices.add(nFVApplianceService);
		}
		// The outer list keeps the reply's index order, with element 0 first.
		innerListNFVApplianceServicesResponse.setNFVApplianceServices(nFVApplianceServices);
	 
	 	// The caller's own response object is returned after being filled in place.
	 	return innerListNFVApplianceServicesResponse;
	}
}
