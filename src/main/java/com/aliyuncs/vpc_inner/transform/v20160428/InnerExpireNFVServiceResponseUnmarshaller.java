/*
 * Populates a caller-supplied InnerExpireNFVServiceResponse from an UnmarshallerContext and
 * returns that same instance. The top-level fields are read first, each under the
 * "InnerExpireNFVServiceResponse." prefix. Then the Ips array is read element by element into a
 * fresh list, which is handed to the response in one setter call once it is complete. There are no
 * nested objects beyond the Ip entries.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerExpireNFVServiceResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerExpireNFVServiceResponse.Ip;

import java.util.ArrayList;
import java.util.List;

public class InnerExpireNFVServiceResponseUnmarshaller {

	public static InnerExpireNFVServiceResponse unmarshall(InnerExpireNFVServiceResponse innerExpireNFVServiceResponse, UnmarshallerContext context) {
		
		innerExpireNFVServiceResponse.setRequestId(context.stringValue("InnerExpireNFVServiceResponse.RequestId"));
		// ResourceUid and CreateTime are the only top-level fields read with longValue; every
		// other top-level field goes through stringValue.
		innerExpireNFVServiceResponse.setResourceUid(context.longValue("InnerExpireNFVServiceResponse.ResourceUid"));
		innerExpireNFVServiceResponse.setResourceBid(context.stringValue("InnerExpireNFVServiceResponse.ResourceBid"));
		innerExpireNFVServiceResponse.setInstanceId(context.stringValue("InnerExpireNFVServiceResponse.InstanceId"));
		innerExpireNFVServiceResponse.setNamespace(context.stringValue("InnerExpireNFVServiceResponse.Namespace"));
		innerExpireNFVServiceResponse.setSpec(context.stringValue("InnerExpireNFVServiceResponse.Spec"));
		innerExpireNFVServiceResponse.setVpcInstanceId(context.stringValue("InnerExpireNFVServiceResponse.VpcInstanceId"));
		innerExpireNFVServiceResponse.setVSwitchInstanceId(context.stringValue("InnerExpireNFVServiceResponse.VSwitchInstanceId"));
		innerExpireNFVServiceResponse.setState(context.stringValue("InnerExpireNFVServiceResponse.State"));
		innerExpireNFVServiceResponse.setBusinessState(context.stringValue("InnerExpireNFVServiceResponse.BusinessState"));
		innerExpireNFVServiceResponse.setName(context.stringValue("InnerExpireNFVServiceResponse.Name"));
		innerExpireNFVServiceResponse.setDescription(context.stringValue("InnerExpireNFVServiceResponse.Description"));
		innerExpireNFVServiceResponse.setManagementType(context.stringValue("InnerExpireNFVServiceResponse.ManagementType"));
		innerExpireNFVServiceResponse.setAdminPortState(context.stringValue("InnerExpireNFVServiceResponse.AdminPortState"));
		innerExpireNFVServiceResponse.setData(context.stringValue("InnerExpireNFVServiceResponse.Data"));
		innerExpireNFVServiceResponse.setCreateTime(context.longValue("InnerExpireNFVServiceResponse.CreateTime"));

		// The list is fully built before setIps is called, so this method never hands the response
		// a partly filled list.
		List<Ip> ips = new ArrayList<Ip>();
		// The element count comes from the "Ips.Length" key and is re-evaluated on each pass. For
		// a length of 3 the keys Ips[0] through Ips[2] are read, and a length of 0 yields an empty
		// list.
		for (int i = 0; i < context.lengthValue("InnerExpireNFVServiceResponse.Ips.Length"); i++) {
			Ip ip = new Ip();
			// Each Ip gets eight string fields: an instance id, a namespace and an address for the
			// intranet side and the same three for the internet side, plus its own id and
			// namespace. All keys share the "Ips[i]." prefix built from the loop index.
			ip.setInstanceId(context.stringValue("InnerExpireNFVServiceResponse.Ips["+ i +"].InstanceId"));
			ip.setNamespace(context.stringValue("InnerExpireNFVServiceResponse.Ips["+ i +"].Namespace"));
			ip.setIntranetIpInstanceId(context.stringValue("InnerExpireNFVServiceResponse.Ips["+ i +"].IntranetIpInstanceId"));
			ip.setIntranetIpInstanceNamespace(context.stringValue("InnerExpireNFVServiceResponse.Ips["+ i +"].IntranetIpInstanceNamespace"));
			ip.setIntranetIp(context.stringValue("InnerExpireNFVServiceResponse.Ips["+ i +"].IntranetIp"));
			ip.setInternetIpInstanceId(context.stringValue("InnerExpireNFVServiceResponse.Ips["+ i +"].InternetIpInstanceId"));
			ip.setInternetIpInstanceNamespace(context.stringValue("InnerExpireNFVServiceResponse.Ips["+ i +"].InternetIpInstanceNamespace"));
			ip.setInternetIp(context.stringValue("InnerExpireNFVServiceResponse.Ips["+ i +"].InternetIp"));

			ips.add(ip);
		}
		innerExpireNFVServiceResponse.setIps(ips);
	 
	 	return innerExpireNFVServiceResponse;
	}
}
