/*
 * Fills a caller-supplied response with a request id, an appliance instance id and two string
 * lists, VmInstanceIds and ServiceInstanceIds, each read by its ".Length" count and then element
 * by element.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVServiceInfoByVmNameResponse;

import java.util.ArrayList;
import java.util.List;

public class InnerGetNFVServiceInfoByVmNameResponseUnmarshaller {

	public static InnerGetNFVServiceInfoByVmNameResponse unmarshall(InnerGetNFVServiceInfoByVmNameResponse innerGetNFVServiceInfoByVmNameResponse, UnmarshallerContext context) {
		innerGetNFVServiceInfoByVmNameResponse.setRequestId(context.stringValue("InnerGetNFVServiceInfoByVmNameResponse.RequestId"));
		innerGetNFVServiceInfoByVmNameResponse.setApplianceInstanceId(context.stringValue("InnerGetNFVServiceInfoByVmNameResponse.ApplianceInstanceId"));

		List<String> vmInstanceIds = new ArrayList<String>();
		// Elements are plain strings keyed by index alone, such as
		// "InnerGetNFVServiceInfoByVmNameResponse.VmInstanceIds[0]". A Length of 0 stores an empty
		// list.
		for (int i = 0; i < context.lengthValue("InnerGetNFVServiceInfoByVmNameResponse.VmInstanceIds.Length"); i++) {
			vmInstanceIds.add(context.stringValue("InnerGetNFVServiceInfoByVmNameResponse.VmInstanceIds["+ i +"]"));
		}
		innerGetNFVServiceInfoByVmNameResponse.setVmInstanceIds(vmInstanceIds);

		List<String> serviceInstanceIds = new ArrayList<String>();
		// This list is read independently of the first, and the code never pairs the two lists by
		// index.
		for (int i = 0; i < context.lengthValue("InnerGetNFVServiceInfoByVmNameResponse.ServiceInstanceIds.Length"); i++) {
			serviceInstanceIds.add(context.stringValue("InnerGetNFVServiceInfoByVmNameResponse.ServiceInstanceIds["+ i +"]"));
		}
		innerGetNFVServiceInfoByVmNameResponse.setServiceInstanceIds(serviceInstanceIds);
	 
	 	return innerGetNFVServiceInfoByVmNameResponse;
	}
}
