/*
 * Copies the request id and a boolean Data flag from the UnmarshallerContext into the given
 * InnerUpgradeNFVApplianceFirmwareResponse, then returns that same instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerUpgradeNFVApplianceFirmwareResponse;

public class InnerUpgradeNFVApplianceFirmwareResponseUnmarshaller {

	public static InnerUpgradeNFVApplianceFirmwareResponse unmarshall(InnerUpgradeNFVApplianceFirmwareResponse innerUpgradeNFVApplianceFirmwareResponse, UnmarshallerContext context) {
		
		innerUpgradeNFVApplianceFirmwareResponse.setRequestId(context.stringValue("InnerUpgradeNFVApplianceFirmwareResponse.RequestId"));
		// Data is read with booleanValue here, whereas the Data fields in the other unmarshallers
		// shown are strings.
		innerUpgradeNFVApplianceFirmwareResponse.setData(context.booleanValue("InnerUpgradeNFVApplianceFirmwareResponse.Data"));
	 
	    return innerUpgradeNFVApplianceFirmwareResponse;
	}
}
