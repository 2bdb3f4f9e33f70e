/*
 * Converts a paged listing of flow-context steps from an UnmarshallerContext into an
 * InnerListNFVEventFlowContextStepsResponse. The one static method copies the request id and the
 * paging fields, then reads a single array of steps. Its size comes from
 * "FlowContextSteps.Length", and element i is addressed with the index in brackets. The list is
 * built fresh on every call, and the response passed in is returned after being filled.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListNFVEventFlowContextStepsResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListNFVEventFlowContextStepsResponse.FlowContextStep;

import java.util.ArrayList;
import java.util.List;

public class InnerListNFVEventFlowContextStepsResponseUnmarshaller {

	public static InnerListNFVEventFlowContextStepsResponse unmarshall(InnerListNFVEventFlowContextStepsResponse innerListNFVEventFlowContextStepsResponse, UnmarshallerContext _ctx) {
		
		innerListNFVEventFlowContextStepsResponse.setRequestId(_ctx.stringValue("InnerListNFVEventFlowContextStepsResponse.RequestId"));
		innerListNFVEventFlowContextStepsResponse.setTotal(_ctx.integerValue("InnerListNFVEventFlowContextStepsResponse.Total"));
		innerListNFVEventFlowContextStepsResponse.setPageNo(_ctx.integerValue("InnerListNFVEventFlowContextStepsResponse.PageNo"));
		innerListNFVEventFlowContextStepsResponse.setPageSize(_ctx.integerValue("InnerListNFVEventFlowContextStepsResponse.PageSize"));

		List<FlowContextStep> flowContextSteps = new ArrayList<FlowContextStep>();
		// The length is re-read on every loop test. For i = 4 the first key is
		// "InnerListNFVEventFlowContextStepsResponse.FlowContextSteps[4].Id".
		for (int i = 0; i < _ctx.lengthValue("InnerListNFVEventFlowContextStepsResponse.FlowContextSteps.Length"); i++) {
			FlowContextStep flowContextStep = new FlowContextStep();
			// Id and Step are read as longs. State, Data, Message and both Gmt timestamps are kept
			// as strings, and no parsing happens here.
			flowContextStep.setId(_ctx.longValue("InnerListNFVEventFlowContextStepsResponse.FlowContextSteps["+ i +"].Id"));
			flowContextStep.setRegionNo(_ctx.stringValue("InnerListNFVEventFlowContextStepsResponse.FlowContextSteps["+ i +"].RegionNo"));
			flowContextStep.setInstanceId(_ctx.stringValue("InnerListNFVEventFlowContextStepsResponse.FlowContextSteps["+ i +"].InstanceId"));
			flowContextStep.setNamespace(_ctx.stringValue("InnerListNFVEventFlowContextStepsResponse.FlowContextSteps["+ i +"].Namespace"));
			flowContextStep.setContextInstanceId(_ctx.stringValue("InnerListNFVEventFlowContextStepsResponse.FlowContextSteps["+ i +"].ContextInstanceId"));
			flowContextStep.setContextNamespace(_ctx.stringValue("InnerListNFVEventFlowContextStepsResponse.FlowContextSteps["+ i +"].ContextNamespace"));
			flowContextStep.setState(_ctx.stringValue("InnerListNFVEventFlowContextStepsResponse.FlowContextSteps["+ i +"].State"));
			flowContextStep.setStep(_ctx.longValue("InnerListNFVEventFlowContextStepsResponse.FlowContextSteps["+ i +"].Step"));
			flowContextStep.setData(_ctx.stringValue("InnerListNFVEventFlowContextStepsResponse.FlowContextSteps["+ i +"].Data"));
			flowContextStep.setMessage(_ctx.stringValue("InnerListNFVEventFlowContextStepsResponse.FlowContextSteps["+ i +"].Message"));
			flowContextStep.setGmtCreate(_ctx.stringValue("InnerListNFVEventFlowContextStepsResponse.FlowContextSteps["+ i +"].GmtCreate"));
			flowContextStep.setGmtModify(_ctx.stringValue("InnerListNFVEventFlowContextStepsResponse.FlowContextSteps["+ i +"].GmtModify"));
		
			// Steps are appended in index order, so list position i holds reply element i.
			flowContextSteps.add(flowContextStep);
		}
		innerListNFVEventFlowContextStepsResponse.setFlowContextSteps(flowContextSteps);
	 
	 	// The caller's own response object is returned.
	 	return innerListNFVEventFlowContextStepsResponse;
	}
}
