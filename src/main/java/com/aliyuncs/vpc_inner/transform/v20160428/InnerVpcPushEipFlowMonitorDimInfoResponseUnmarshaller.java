/*
 * Reads five keys under "InnerVpcPushEipFlowMonitorDimInfoResponse." from an UnmarshallerContext
 * into the given response and returns that response. It uses three kinds of typed read: strings
 * for RequestId, Code and Message, an integer for PushedCount and a long for DataId.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcPushEipFlowMonitorDimInfoResponse;

public class InnerVpcPushEipFlowMonitorDimInfoResponseUnmarshaller {

	public static InnerVpcPushEipFlowMonitorDimInfoResponse unmarshall(InnerVpcPushEipFlowMonitorDimInfoResponse innerVpcPushEipFlowMonitorDimInfoResponse, UnmarshallerContext _ctx) {
		
		innerVpcPushEipFlowMonitorDimInfoResponse.setRequestId(_ctx.stringValue("InnerVpcPushEipFlowMonitorDimInfoResponse.RequestId"));
		innerVpcPushEipFlowMonitorDimInfoResponse.setCode(_ctx.stringValue("InnerVpcPushEipFlowMonitorDimInfoResponse.Code"));
		innerVpcPushEipFlowMonitorDimInfoResponse.setMessage(_ctx.stringValue("InnerVpcPushEipFlowMonitorDimInfoResponse.Message"));
		// PushedCount goes through integerValue and DataId through longValue, so their setters
		// receive numbers rather than text.
		innerVpcPushEipFlowMonitorDimInfoResponse.setPushedCount(_ctx.integerValue("InnerVpcPushEipFlowMonitorDimInfoResponse.PushedCount"));
		innerVpcPushEipFlowMonitorDimInfoResponse.setDataId(_ctx.longValue("InnerVpcPushEipFlowMonitorDimInfoResponse.DataId"));
	 
	 	return innerVpcPushEipFlowMonitorDimInfoResponse;
	}
}
