/*
 * Copies a single flow-context step's fields out of an UnmarshallerContext into the
 * InnerCreateNFVEventFlowContextStepResponse passed in, and returns that same object. Every key is
 * the response name followed by a field name, and there are no nested objects or lists, so the
 * setter calls are independent and their order does not matter.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerCreateNFVEventFlowContextStepResponse;

public class InnerCreateNFVEventFlowContextStepResponseUnmarshaller {

	public static InnerCreateNFVEventFlowContextStepResponse unmarshall(InnerCreateNFVEventFlowContextStepResponse innerCreateNFVEventFlowContextStepResponse, UnmarshallerContext context) {
		
		innerCreateNFVEventFlowContextStepResponse.setRequestId(context.stringValue("InnerCreateNFVEventFlowContextStepResponse.RequestId"));
		innerCreateNFVEventFlowContextStepResponse.setId(context.stringValue("InnerCreateNFVEventFlowContextStepResponse.Id"));
		innerCreateNFVEventFlowContextStepResponse.setRegionNo(context.stringValue("InnerCreateNFVEventFlowContextStepResponse.RegionNo"));
		innerCreateNFVEventFlowContextStepResponse.setInstanceId(context.stringValue("InnerCreateNFVEventFlowContextStepResponse.InstanceId"));
		innerCreateNFVEventFlowContextStepResponse.setNamespace(context.stringValue("InnerCreateNFVEventFlowContextStepResponse.Namespace"));
		innerCreateNFVEventFlowContextStepResponse.setContextInstanceId(context.stringValue("InnerCreateNFVEventFlowContextStepResponse.ContextInstanceId"));
		innerCreateNFVEventFlowContextStepResponse.setContextNamespace(context.stringValue("InnerCreateNFVEventFlowContextStepResponse.ContextNamespace"));
		innerCreateNFVEventFlowContextStepResponse.setState(context.stringValue("InnerCreateNFVEventFlowContextStepResponse.State"));
		// Every field, including Step, Data and Message, is read with stringValue, unlike the
		// FlowContextStep entries in the flow-context unmarshaller, which read those three as
		// longs.
		innerCreateNFVEventFlowContextStepResponse.setStep(context.stringValue("InnerCreateNFVEventFlowContextStepResponse.Step"));
		innerCreateNFVEventFlowContextStepResponse.setData(context.stringValue("InnerCreateNFVEventFlowContextStepResponse.Data"));
		innerCreateNFVEventFlowContextStepResponse.setMessage(context.stringValue("InnerCreateNFVEventFlowContextStepResponse.Message"));
		innerCreateNFVEventFlowContextStepResponse.setGmtModify(context.stringValue("InnerCreateNFVEventFlowContextStepResponse.GmtModify"));
		innerCreateNFVEventFlowContextStepResponse.setGmtCreate(context.stringValue("InnerCreateNFVEventFlowContextStepResponse.GmtCreate"));
	 
	 	// The caller's object has been filled in place, so the returned reference is that same
	 	// object.
	 	return innerCreateNFVEventFlowContextStepResponse;
	}
}
