/*
 * Converts a paged listing of NFV appliances from an UnmarshallerContext into an
 * InnerListNFVAppliancesResponse. After the request id and the paging fields, the method loops
 * over the appliance array. For each appliance it reads the scalar fields and then fills two
 * independent nested arrays, Vips and Services. Each array takes its size from its own ".Length"
 * key under that appliance's indexed path. Every list is built fresh and attached to its owner
 * only when complete. The response passed in is filled and returned as the same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListNFVAppliancesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListNFVAppliancesResponse.NFVAppliance;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListNFVAppliancesResponse.NFVAppliance.Service;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListNFVAppliancesResponse.NFVAppliance.Vip;

import java.util.ArrayList;
import java.util.List;

public class InnerListNFVAppliancesResponseUnmarshaller {

	public static InnerListNFVAppliancesResponse unmarshall(InnerListNFVAppliancesResponse innerListNFVAppliancesResponse, UnmarshallerContext _ctx) {
		
		innerListNFVAppliancesResponse.setRequestId(_ctx.stringValue("InnerListNFVAppliancesResponse.RequestId"));
		// The paging values are copied as integers. The number of appliances actually read depends
		// only on "NFVAppliances.Length", not on Total or PageSize.
		innerListNFVAppliancesResponse.setTotal(_ctx.integerValue("InnerListNFVAppliancesResponse.Total"));
		innerListNFVAppliancesResponse.setPageNo(_ctx.integerValue("InnerListNFVAppliancesResponse.PageNo"));
		innerListNFVAppliancesResponse.setPageSize(_ctx.integerValue("InnerListNFVAppliancesResponse.PageSize"));

		List<NFVAppliance> nFVAppliances = new ArrayList<NFVAppliance>();
		// The appliance count is re-read from the context on each loop test, and appliance i is
		// addressed as "InnerListNFVAppliancesResponse.NFVAppliances[i]".
		for (int i = 0; i < _ctx.lengthValue("InnerListNFVAppliancesResponse.NFVAppliances.Length"); i++) {
			NFVAppliance nFVAppliance = new NFVAppliance();
			// AliUid, TargetVersion and CurrentVersion are read as longs. GmtCreate and GmtModify
			// stay strings, and no date parsing happens here.
			nFVAppliance.setAliUid(_ctx.longValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].AliUid"));
			nFVAppliance.setBid(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Bid"));
			nFVAppliance.setBusinessState(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].BusinessState"));
			nFVAppliance.setInstanceId(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].InstanceId"));
			nFVAppliance.setNamespace(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Namespace"));
			nFVAppliance.setRegionNo(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].RegionNo"));
			nFVAppliance.setZoneNo(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].ZoneNo"));
			nFVAppliance.setVpcInstanceId(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].VpcInstanceId"));
			nFVAppliance.setVSwitchInstanceId(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].VSwitchInstanceId"));
			nFVAppliance.setTargetVersion(_ctx.longValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].TargetVersion"));
			nFVAppliance.setCurrentVersion(_ctx.longValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].CurrentVersion"));
			nFVAppliance.setName(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Name"));
			nFVAppliance.setDescription(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Description"));
			nFVAppliance.setState(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].State"));
			nFVAppliance.setGmtCreate(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].GmtCreate"));
			nFVAppliance.setGmtModify(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].GmtModify"));
			nFVAppliance.setBackend(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Backend"));

			// Each appliance gets its own VIP list, so VIPs from one index i never land under
			// another appliance.
			List<Vip> vips = new ArrayList<Vip>();
			// For i = 0 and j = 2 the VIP keys take the form
			// "InnerListNFVAppliancesResponse.NFVAppliances[0].Vips[2].InstanceId", with the count
			// taken from "...NFVAppliances[0].Vips.Length".
			for (int j = 0; j < _ctx.lengthValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Vips.Length"); j++) {
				Vip vip = new Vip();
				vip.setInstanceId(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Vips["+ j +"].InstanceId"));
				vip.setNamespace(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Vips["+ j +"].Namespace"));
				vip.setTargetVersion(_ctx.longValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Vips["+ j +"].TargetVersion"));
				vip.setCurrentVersion(_ctx.longValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Vips["+ j +"].CurrentVersion"));
				vip.setIntranetIpInstanceId(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Vips["+ j +"].IntranetIpInstanceId"));
				vip.setIntranetIpNamespace(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Vips["+ j +"].IntranetIpNamespace"));
				vip.setIntranetIp(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Vips["+ j +"].IntranetIp"));
				// Intranet and internet bandwidth limits, in both directions, are read as longs
				// alongside the string address fields.
				vip.setIntranetMaxBandwidthIn(_ctx.longValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Vips["+ j +"].IntranetMaxBandwidthIn"));
				vip.setIntranetMaxBandwidthOut(_ctx.longValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Vips["+ j +"].IntranetMaxBandwidthOut"));
				vip.setInternetIpInstanceId(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Vips["+ j +"].InternetIpInstanceId"));
				vip.setInternetIpNamespace(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Vips["+ j +"].InternetIpNamespace"));
				vip.setInternetIp(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Vips["+ j +"].InternetIp"));
				vip.setInternetMaxBandwidthIn(_ctx.longValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Vips["+ j +"].InternetMaxBandwidthIn"));
				vip.setInternetMaxBandwidthOut(_ctx.longValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Vips["+ j +"].InternetMaxBandwidthOut"));
				// InUse is kept as the integer read from the reply, and this method gives it no
				// further meaning.
				vip.setInUse(_ctx.integerValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Vips["+ j +"].InUse"));
				// Each VIP also carries its own copy of the appliance and service business states,
				// as strings separate from the appliance's BusinessState field.
				vip.setApplianceBusinessState(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Vips["+ j +"].ApplianceBusinessState"));
				vip.setServiceBusinessState(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Vips["+ j +"].ServiceBusinessState"));

				vips.add(vip);
			}
			// The VIP list is set only after every VIP has been read, before the Services pass
			// begins.
			nFVAppliance.setVips(vips);

			// The Services pass reuses the name j in a separate loop scope, and its count comes
			// from "...NFVAppliances[i].Services.Length". It is independent of the VIP count, so
			// the two lists can differ in size.
			List<Service> services = new ArrayList<Service>();
			// For i = 0 and j = 3 this reads
			// "InnerListNFVAppliancesResponse.NFVAppliances[0].Services[3].TargetVersion" and the
			// matching CurrentVersion, both as longs.
			for (int j = 0; j < _ctx.lengthValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Services.Length"); j++) {
				Service service = new Service();
				service.setInstanceId(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Services["+ j +"].InstanceId"));
				service.setNamespace(_ctx.stringValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Services["+ j +"].Namespace"));
				service.setTargetVersion(_ctx.longValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Services["+ j +"].TargetVersion"));
				service.setCurrentVersion(_ctx.longValue("InnerListNFVAppliancesResponse.NFVAppliances["+ i +"].Services["+ j +"].CurrentVersion"));
		
				services.add(service);
			}
			// The service list is attached before the appliance is added to the outer list, so
			// every appliance in that list has both nested lists set.
			nFVAppliance.setServices(services);
		
			nFVAppliances.add(nFVAppliance);
		}
		// The appliances keep the reply's index order.
		innerListNFVAppliancesResponse.setNFVAppliances(nFVAppliances);
	 
	 	// The returned object is the caller's instance, filled in place.
	 	return innerListNFVAppliancesResponse;
	}
}
