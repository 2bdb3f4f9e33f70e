/*
 * Copies commodity details for a request from an UnmarshallerContext onto the supplied response
 * and returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcGetCommodityResponse;

public class InnerVpcGetCommodityResponseUnmarshaller {

	public static InnerVpcGetCommodityResponse unmarshall(InnerVpcGetCommodityResponse innerVpcGetCommodityResponse, UnmarshallerContext context) {
		innerVpcGetCommodityResponse.setRequestId(context.stringValue("InnerVpcGetCommodityResponse.RequestId"));
		innerVpcGetCommodityResponse.setCommodityCode(context.stringValue("InnerVpcGetCommodityResponse.CommodityCode"));
		innerVpcGetCommodityResponse.setProductType(context.stringValue("InnerVpcGetCommodityResponse.ProductType"));
		innerVpcGetCommodityResponse.setUserSite(context.stringValue("InnerVpcGetCommodityResponse.UserSite"));
		// RenewDays and ChargeType are read with integerValue; the remaining five fields are read
		// as strings.
		innerVpcGetCommodityResponse.setRenewDays(context.integerValue("InnerVpcGetCommodityResponse.RenewDays"));
		innerVpcGetCommodityResponse.setContent(context.stringValue("InnerVpcGetCommodityResponse.Content"));
		innerVpcGetCommodityResponse.setChargeType(context.integerValue("InnerVpcGetCommodityResponse.ChargeType"));
	 
	 	return innerVpcGetCommodityResponse;
	}
}
