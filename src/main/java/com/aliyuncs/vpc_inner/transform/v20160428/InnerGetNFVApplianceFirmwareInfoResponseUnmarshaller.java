/*
 * Reads RequestId and Data from the UnmarshallerContext as strings into the supplied
 * InnerGetNFVApplianceFirmwareInfoResponse and returns that same object; Data is stored as a plain
 * string with no further parsing here.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVApplianceFirmwareInfoResponse;

public class InnerGetNFVApplianceFirmwareInfoResponseUnmarshaller {

	public static InnerGetNFVApplianceFirmwareInfoResponse unmarshall(InnerGetNFVApplianceFirmwareInfoResponse innerGetNFVApplianceFirmwareInfoResponse, UnmarshallerContext context) {
		
		innerGetNFVApplianceFirmwareInfoResponse.setRequestId(context.stringValue("InnerGetNFVApplianceFirmwareInfoResponse.RequestId"));
		innerGetNFVApplianceFirmwareInfoResponse.setData(context.stringValue("InnerGetNFVApplianceFirmwareInfoResponse.Data"));
	 
	 	return innerGetNFVApplianceFirmwareInfoResponse;
	}
}
