/*
 * Reads the request id and a single "Data" string into the given prepay-paid notification response
 * and returns it. Data is kept as one string, so any structure inside it is not parsed here.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerNFVServiceCommonBuyNotifyPrepayPaidResponse;

public class InnerNFVServiceCommonBuyNotifyPrepayPaidResponseUnmarshaller {

	public static InnerNFVServiceCommonBuyNotifyPrepayPaidResponse unmarshall(InnerNFVServiceCommonBuyNotifyPrepayPaidResponse innerNFVServiceCommonBuyNotifyPrepayPaidResponse, UnmarshallerContext context) {
		innerNFVServiceCommonBuyNotifyPrepayPaidResponse.setRequestId(context.stringValue("InnerNFVServiceCommonBuyNotifyPrepayPaidResponse.RequestId"));
		innerNFVServiceCommonBuyNotifyPrepayPaidResponse.setData(context.stringValue("InnerNFVServiceCommonBuyNotifyPrepayPaidResponse.Data"));
	 
	 	return innerNFVServiceCommonBuyNotifyPrepayPaidResponse;
	}
}
