/*
 * Fills a caller-supplied InnerUpdateNFVServiceResponse from an UnmarshallerContext. Scalar
 * service attributes are written straight onto the response under "InnerUpdateNFVServiceResponse",
 * with no nested wrapper object. A list of Ip entries is then built from indexed keys. The same
 * instance is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerUpdateNFVServiceResponse;

import java.util.ArrayList;
import java.util.List;

public class InnerUpdateNFVServiceResponseUnmarshaller {

	public static InnerUpdateNFVServiceResponse unmarshall(InnerUpdateNFVServiceResponse innerUpdateNFVServiceResponse, UnmarshallerContext context) {
		
		innerUpdateNFVServiceResponse.setRequestId(context.stringValue("InnerUpdateNFVServiceResponse.RequestId"));
		// ResourceUid and CreateTime are the only scalars read with longValue; every other
		// attribute is a string.
		innerUpdateNFVServiceResponse.setResourceUid(context.longValue("InnerUpdateNFVServiceResponse.ResourceUid"));
		innerUpdateNFVServiceResponse.setResourceBid(context.stringValue("InnerUpdateNFVServiceResponse.ResourceBid"));
		innerUpdateNFVServiceResponse.setInstanceId(context.stringValue("InnerUpdateNFVServiceResponse.InstanceId"));
		innerUpdateNFVServiceResponse.setNamespace(context.stringValue("InnerUpdateNFVServiceResponse.Namespace"));
		innerUpdateNFVServiceResponse.setSpec(context.stringValue("InnerUpdateNFVServiceResponse.Spec"));
		innerUpdateNFVServiceResponse.setVpcInstanceId(context.stringValue("InnerUpdateNFVServiceResponse.VpcInstanceId"));
		innerUpdateNFVServiceResponse.setVSwitchInstanceId(context.stringValue("InnerUpdateNFVServiceResponse.VSwitchInstanceId"));
		innerUpdateNFVServiceResponse.setState(context.stringValue("InnerUpdateNFVServiceResponse.State"));
		innerUpdateNFVServiceResponse.setBusinessState(context.stringValue("InnerUpdateNFVServiceResponse.BusinessState"));
		innerUpdateNFVServiceResponse.setName(context.stringValue("InnerUpdateNFVServiceResponse.Name"));
		innerUpdateNFVServiceResponse.setDescription(context.stringValue("InnerUpdateNFVServiceResponse.Description"));
		innerUpdateNFVServiceResponse.setManagementType(context.stringValue("InnerUpdateNFVServiceResponse.ManagementType"));
		innerUpdateNFVServiceResponse.setAdminPortState(context.stringValue("InnerUpdateNFVServiceResponse.AdminPortState"));
		innerUpdateNFVServiceResponse.setData(context.stringValue("InnerUpdateNFVServiceResponse.Data"));
		innerUpdateNFVServiceResponse.setCreateTime(context.longValue("InnerUpdateNFVServiceResponse.CreateTime"));

		// The list exists even when the payload has no entries, so setIps receives an empty list
		// in that case.
		List<InnerUpdateNFVServiceResponse.Ip> ips = new ArrayList<InnerUpdateNFVServiceResponse.Ip>();
		// The length is looked up on each pass. With Length 3, the loop reads indices 0, 1 and 2,
		// building keys like "InnerUpdateNFVServiceResponse.Ips[2].IntranetIp".
		for (int i = 0; i < context.lengthValue("InnerUpdateNFVServiceResponse.Ips.Length"); i++) {
			InnerUpdateNFVServiceResponse.Ip ip = new InnerUpdateNFVServiceResponse.Ip();
			ip.setInstanceId(context.stringValue("InnerUpdateNFVServiceResponse.Ips["+ i +"].InstanceId"));
			ip.setNamespace(context.stringValue("InnerUpdateNFVServiceResponse.Ips["+ i +"].Namespace"));
			ip.setIntranetIpInstanceId(context.stringValue("InnerUpdateNFVServiceResponse.Ips["+ i +"].IntranetIpInstanceId"));
			// This shape's namespace keys carry the word Instance (IntranetIpInstanceNamespace),
			// unlike the VIP entries in the service-in-appliance unmarshaller.
			ip.setIntranetIpInstanceNamespace(context.stringValue("InnerUpdateNFVServiceResponse.Ips["+ i +"].IntranetIpInstanceNamespace"));
			ip.setIntranetIp(context.stringValue("InnerUpdateNFVServiceResponse.Ips["+ i +"].IntranetIp"));
			ip.setInternetIpInstanceId(context.stringValue("InnerUpdateNFVServiceResponse.Ips["+ i +"].InternetIpInstanceId"));
			ip.setInternetIpInstanceNamespace(context.stringValue("InnerUpdateNFVServiceResponse.Ips["+ i +"].InternetIpInstanceNamespace"));
			ip.setInternetIp(context.stringValue("InnerUpdateNFVServiceResponse.Ips["+ i +"].InternetIp"));
			// Entries are appended in index order, so list order follows the payload indices.
			ips.add(ip);
		}
		// The list is set after the loop completes, whether it is empty or not.
		innerUpdateNFVServiceResponse.setIps(ips);
	 
	    return innerUpdateNFVServiceResponse;
	}
}
