/*
 * Sets only the request id on the given NFV event reschedule response, read from
 * "InnerReScheduleNFVEventResponse.RequestId", and returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerReScheduleNFVEventResponse;

public class InnerReScheduleNFVEventResponseUnmarshaller {

	public static InnerReScheduleNFVEventResponse unmarshall(InnerReScheduleNFVEventResponse innerReScheduleNFVEventResponse, UnmarshallerContext context) {
		innerReScheduleNFVEventResponse.setRequestId(context.stringValue("InnerReScheduleNFVEventResponse.RequestId"));
	 
	 	return innerReScheduleNFVEventResponse;
	}
}
