/*
 * Copies the flat key-value results held by an UnmarshallerContext into an
 * InnerDeferNFVServiceResponse. Each scalar field is read under a key made of the
 * InnerDeferNFVServiceResponse prefix and the field name, and a list of Ip entries is then built
 * from indexed keys. The single static method fills the response passed in and returns that same
 * object, so all state lives in the caller's instance and the context.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDeferNFVServiceResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDeferNFVServiceResponse.Ip;

import java.util.ArrayList;
import java.util.List;

public class InnerDeferNFVServiceResponseUnmarshaller {

	/**
	 * Writes straight into the given response and returns it, so the caller's reference and the
	 * return value are one object; a null response would fail on the first setter.
	 */
	public static InnerDeferNFVServiceResponse unmarshall(InnerDeferNFVServiceResponse innerDeferNFVServiceResponse, UnmarshallerContext context) {
		innerDeferNFVServiceResponse.setRequestId(context.stringValue("InnerDeferNFVServiceResponse.RequestId"));
		// ResourceUid here and CreateTime below are read with longValue, while every other scalar
		// in this method uses stringValue, so each setter must accept the type its call returns.
		innerDeferNFVServiceResponse.setResourceUid(context.longValue("InnerDeferNFVServiceResponse.ResourceUid"));
		innerDeferNFVServiceResponse.setResourceBid(context.stringValue("InnerDeferNFVServiceResponse.ResourceBid"));
		innerDeferNFVServiceResponse.setInstanceId(context.stringValue("InnerDeferNFVServiceResponse.InstanceId"));
		innerDeferNFVServiceResponse.setNamespace(context.stringValue("InnerDeferNFVServiceResponse.Namespace"));
		innerDeferNFVServiceResponse.setSpec(context.stringValue("InnerDeferNFVServiceResponse.Spec"));
		innerDeferNFVServiceResponse.setVpcInstanceId(context.stringValue("InnerDeferNFVServiceResponse.VpcInstanceId"));
		innerDeferNFVServiceResponse.setVSwitchInstanceId(context.stringValue("InnerDeferNFVServiceResponse.VSwitchInstanceId"));
		innerDeferNFVServiceResponse.setState(context.stringValue("InnerDeferNFVServiceResponse.State"));
		innerDeferNFVServiceResponse.setBusinessState(context.stringValue("InnerDeferNFVServiceResponse.BusinessState"));
		innerDeferNFVServiceResponse.setName(context.stringValue("InnerDeferNFVServiceResponse.Name"));
		innerDeferNFVServiceResponse.setDescription(context.stringValue("InnerDeferNFVServiceResponse.Description"));
		innerDeferNFVServiceResponse.setManagementType(context.stringValue("InnerDeferNFVServiceResponse.ManagementType"));
		innerDeferNFVServiceResponse.setAdminPortState(context.stringValue("InnerDeferNFVServiceResponse.AdminPortState"));
		innerDeferNFVServiceResponse.setData(context.stringValue("InnerDeferNFVServiceResponse.Data"));
		innerDeferNFVServiceResponse.setCreateTime(context.longValue("InnerDeferNFVServiceResponse.CreateTime"));

		// The loop condition calls lengthValue on every pass, so the count is read again each
		// time. With a length of 2, the loop reads keys such as
		// InnerDeferNFVServiceResponse.Ips[0].InstanceId and then Ips[1].InstanceId. A length of 0
		// leaves the list empty.
		List<Ip> ips = new ArrayList<Ip>();
		for (int i = 0; i < context.lengthValue("InnerDeferNFVServiceResponse.Ips.Length"); i++) {
			Ip ip = new Ip();
			ip.setInstanceId(context.stringValue("InnerDeferNFVServiceResponse.Ips[" + i + "].InstanceId"));
			ip.setNamespace(context.stringValue("InnerDeferNFVServiceResponse.Ips[" + i + "].Namespace"));
			ip.setIntranetIpInstanceId(context.stringValue("InnerDeferNFVServiceResponse.Ips[" + i + "].IntranetIpInstanceId"));
			ip.setIntranetIpInstanceNamespace(context.stringValue("InnerDeferNFVServiceResponse.Ips[" + i + "].IntranetIpInstanceNamespace"));
			ip.setIntranetIp(context.stringValue("InnerDeferNFVServiceResponse.Ips[" + i + "].IntranetIp"));
			ip.setInternetIpInstanceId(context.stringValue("InnerDeferNFVServiceResponse.Ips[" + i + "].InternetIpInstanceId"));
			ip.setInternetIpInstanceNamespace(context.stringValue("InnerDeferNFVServiceResponse.Ips[" + i + "].InternetIpInstanceNamespace"));
			ip.setInternetIp(context.stringValue("InnerDeferNFVServiceResponse.Ips[" + i + "].InternetIp"));
			ips.add(ip);
		}
		// The list is set even when empty, which replaces whatever Ips list the response held
		// before this call.
		innerDeferNFVServiceResponse.setIps(ips);
	 
	 	return innerDeferNFVServiceResponse;
	}
}
