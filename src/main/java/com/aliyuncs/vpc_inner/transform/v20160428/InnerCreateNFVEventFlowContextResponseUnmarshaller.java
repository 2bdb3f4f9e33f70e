/*
 * Fills a caller-supplied InnerCreateNFVEventFlowContextResponse from an UnmarshallerContext:
 * first the top-level context fields, then a list of FlowContextStep objects read by index. Every
 * key is rooted at InnerCreateNFVEventFlowContextResponse, and the number of steps comes from the
 * FlowContextSteps.Length key. The list is attached after the loop and the passed-in response is
 * returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerCreateNFVEventFlowContextResponse;

import java.util.ArrayList;
import java.util.List;

public class InnerCreateNFVEventFlowContextResponseUnmarshaller {

	/**
	 * The response argument is mutated in place and returned, so the caller's object and the
	 * result are the same instance.
	 */
	public static InnerCreateNFVEventFlowContextResponse unmarshall(InnerCreateNFVEventFlowContextResponse innerCreateNFVEventFlowContextResponse, UnmarshallerContext context) {
		
		innerCreateNFVEventFlowContextResponse.setRequestId(context.stringValue("InnerCreateNFVEventFlowContextResponse.RequestId"));
		// The context's own Id is read as a string here, while each step's Id below is read as a
		// long.
		innerCreateNFVEventFlowContextResponse.setId(context.stringValue("InnerCreateNFVEventFlowContextResponse.Id"));
		innerCreateNFVEventFlowContextResponse.setRegionNo(context.stringValue("InnerCreateNFVEventFlowContextResponse.RegionNo"));
		innerCreateNFVEventFlowContextResponse.setInstanceId(context.stringValue("InnerCreateNFVEventFlowContextResponse.InstanceId"));
		innerCreateNFVEventFlowContextResponse.setNamespace(context.stringValue("InnerCreateNFVEventFlowContextResponse.Namespace"));
		innerCreateNFVEventFlowContextResponse.setEventInstanceId(context.stringValue("InnerCreateNFVEventFlowContextResponse.EventInstanceId"));
		innerCreateNFVEventFlowContextResponse.setEventNamespace(context.stringValue("InnerCreateNFVEventFlowContextResponse.EventNamespace"));
		innerCreateNFVEventFlowContextResponse.setState(context.stringValue("InnerCreateNFVEventFlowContextResponse.State"));
		innerCreateNFVEventFlowContextResponse.setGmtModify(context.stringValue("InnerCreateNFVEventFlowContextResponse.GmtModify"));
		innerCreateNFVEventFlowContextResponse.setGmtCreate(context.stringValue("InnerCreateNFVEventFlowContextResponse.GmtCreate"));

		// Created before looping, so a length of zero leaves an empty list on the response.
		List<com.aliyuncs.vpc_inner.model.v20160428.InnerCreateNFVEventFlowContextResponse.FlowContextStep> flowContextSteps = new ArrayList<com.aliyuncs.vpc_inner.model.v20160428.InnerCreateNFVEventFlowContextResponse.FlowContextStep>();
		// For i = 2 the step fields come from keys such as
		// InnerCreateNFVEventFlowContextResponse.FlowContextSteps[2].State; the length is looked
		// up again on every pass because it is in the loop condition.
		for (int i = 0; i < context.lengthValue("InnerCreateNFVEventFlowContextResponse.FlowContextSteps.Length"); i++) {
			com.aliyuncs.vpc_inner.model.v20160428.InnerCreateNFVEventFlowContextResponse.FlowContextStep flowContextStep = new com.aliyuncs.vpc_inner.model.v20160428.InnerCreateNFVEventFlowContextResponse.FlowContextStep();
			flowContextStep.setId(context.longValue("InnerCreateNFVEventFlowContextResponse.FlowContextSteps["+ i +"].Id"));
			flowContextStep.setRegionNo(context.stringValue("InnerCreateNFVEventFlowContextResponse.FlowContextSteps["+ i +"].RegionNo"));
			flowContextStep.setInstanceId(context.stringValue("InnerCreateNFVEventFlowContextResponse.FlowContextSteps["+ i +"].InstanceId"));
			flowContextStep.setNamespace(context.stringValue("InnerCreateNFVEventFlowContextResponse.FlowContextSteps["+ i +"].Namespace"));
			flowContextStep.setContextInstanceId(context.stringValue("InnerCreateNFVEventFlowContextResponse.FlowContextSteps["+ i +"].ContextInstanceId"));
			flowContextStep.setContextNamespace(context.stringValue("InnerCreateNFVEventFlowContextResponse.FlowContextSteps["+ i +"].ContextNamespace"));
			flowContextStep.setState(context.stringValue("InnerCreateNFVEventFlowContextResponse.FlowContextSteps["+ i +"].State"));
			flowContextStep.setStep(context.longValue("InnerCreateNFVEventFlowContextResponse.FlowContextSteps["+ i +"].Step"));
			// Step, Data and Message are read with longValue here, whereas the step response
			// unmarshaller reads its Step, Data and Message as strings.
			flowContextStep.setData(context.longValue("InnerCreateNFVEventFlowContextResponse.FlowContextSteps["+ i +"].Data"));
			flowContextStep.setMessage(context.longValue("InnerCreateNFVEventFlowContextResponse.FlowContextSteps["+ i +"].Message"));
			flowContextStep.setGmtCreate(context.stringValue("InnerCreateNFVEventFlowContextResponse.FlowContextSteps["+ i +"].GmtCreate"));
			flowContextStep.setGmtModify(context.stringValue("InnerCreateNFVEventFlowContextResponse.FlowContextSteps["+ i +"].GmtModify"));

			// Steps are appended in index order, so list position i matches key index i.
			flowContextSteps.add(flowContextStep);
		}
		// Set once after the loop, so the response only receives the list once every step is
		// built.
		innerCreateNFVEventFlowContextResponse.setFlowContextSteps(flowContextSteps);
	 
	 	return innerCreateNFVEventFlowContextResponse;
	}
}
