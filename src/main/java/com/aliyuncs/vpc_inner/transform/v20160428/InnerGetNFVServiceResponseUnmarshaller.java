/*
 * Fills an InnerGetNFVServiceResponse from the flat key-value view held by an UnmarshallerContext,
 * where every key is a dotted path rooted at "InnerGetNFVServiceResponse". The one static method
 * first copies the top-level fields and then rebuilds the Ips array element by element. The size
 * of that array comes from a ".Length" key. The caller supplies both the response object and a
 * context already loaded with the reply. The method fills the object in place, returns that same
 * instance and keeps no state of its own between calls.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVServiceResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVServiceResponse.Ip;

import java.util.ArrayList;
import java.util.List;

public class InnerGetNFVServiceResponseUnmarshaller {

	/**
	 * Each field is read with the accessor that matches its model type: longValue for ResourceUid
	 * and CreateTime, stringValue for the rest. Changing a field's type in the model means
	 * changing the accessor here as well.
	 */
	public static InnerGetNFVServiceResponse unmarshall(InnerGetNFVServiceResponse innerGetNFVServiceResponse, UnmarshallerContext _ctx) {
		
		innerGetNFVServiceResponse.setRequestId(_ctx.stringValue("InnerGetNFVServiceResponse.RequestId"));
		innerGetNFVServiceResponse.setResourceUid(_ctx.longValue("InnerGetNFVServiceResponse.ResourceUid"));
		innerGetNFVServiceResponse.setResourceBid(_ctx.stringValue("InnerGetNFVServiceResponse.ResourceBid"));
		innerGetNFVServiceResponse.setRegionId(_ctx.stringValue("InnerGetNFVServiceResponse.RegionId"));
		innerGetNFVServiceResponse.setInstanceId(_ctx.stringValue("InnerGetNFVServiceResponse.InstanceId"));
		innerGetNFVServiceResponse.setNamespace(_ctx.stringValue("InnerGetNFVServiceResponse.Namespace"));
		innerGetNFVServiceResponse.setSpec(_ctx.stringValue("InnerGetNFVServiceResponse.Spec"));
		innerGetNFVServiceResponse.setVpcInstanceId(_ctx.stringValue("InnerGetNFVServiceResponse.VpcInstanceId"));
		innerGetNFVServiceResponse.setVSwitchInstanceId(_ctx.stringValue("InnerGetNFVServiceResponse.VSwitchInstanceId"));
		innerGetNFVServiceResponse.setState(_ctx.stringValue("InnerGetNFVServiceResponse.State"));
		innerGetNFVServiceResponse.setBusinessState(_ctx.stringValue("InnerGetNFVServiceResponse.BusinessState"));
		innerGetNFVServiceResponse.setName(_ctx.stringValue("InnerGetNFVServiceResponse.Name"));
		innerGetNFVServiceResponse.setDescription(_ctx.stringValue("InnerGetNFVServiceResponse.Description"));
		innerGetNFVServiceResponse.setManagementType(_ctx.stringValue("InnerGetNFVServiceResponse.ManagementType"));
		innerGetNFVServiceResponse.setAdminPortState(_ctx.stringValue("InnerGetNFVServiceResponse.AdminPortState"));
		innerGetNFVServiceResponse.setData(_ctx.stringValue("InnerGetNFVServiceResponse.Data"));
		innerGetNFVServiceResponse.setCreateTime(_ctx.longValue("InnerGetNFVServiceResponse.CreateTime"));

		// A new list is built on every call, so a reply whose Ips.Length is zero still leaves the
		// response holding an empty list.
		List<Ip> ips = new ArrayList<Ip>();
		// The loop test asks the context for the length again on every pass. Element keys are
		// built by splicing the index into brackets, so for i = 2 the first key read is
		// "InnerGetNFVServiceResponse.Ips[2].InstanceId".
		for (int i = 0; i < _ctx.lengthValue("InnerGetNFVServiceResponse.Ips.Length"); i++) {
			Ip ip = new Ip();
			ip.setInstanceId(_ctx.stringValue("InnerGetNFVServiceResponse.Ips["+ i +"].InstanceId"));
			ip.setNamespace(_ctx.stringValue("InnerGetNFVServiceResponse.Ips["+ i +"].Namespace"));
			ip.setIntranetIpInstanceId(_ctx.stringValue("InnerGetNFVServiceResponse.Ips["+ i +"].IntranetIpInstanceId"));
			ip.setIntranetIpInstanceNamespace(_ctx.stringValue("InnerGetNFVServiceResponse.Ips["+ i +"].IntranetIpInstanceNamespace"));
			ip.setIntranetIp(_ctx.stringValue("InnerGetNFVServiceResponse.Ips["+ i +"].IntranetIp"));
			ip.setInternetIpInstanceId(_ctx.stringValue("InnerGetNFVServiceResponse.Ips["+ i +"].InternetIpInstanceId"));
			ip.setInternetIpInstanceNamespace(_ctx.stringValue("InnerGetNFVServiceResponse.Ips["+ i +"].InternetIpInstanceNamespace"));
			ip.setInternetIp(_ctx.stringValue("InnerGetNFVServiceResponse.Ips["+ i +"].InternetIp"));

			ips.add(ip);
		}
		// The list is attached only after the loop has read every element.
		innerGetNFVServiceResponse.setIps(ips);
	 
	 	// This is the same object the caller passed in, now filled, rather than a new one.
	 	return innerGetNFVServiceResponse;
	}
}
