/*
 * Turns a flattened list of flow records held by the unmarshaller context into FlowDataType
 * objects on the given response, which it fills in place and returns. After the top-level request
 * id, it walks FlowDataTypeSet by index and reads each record's fields from keys such as
 * InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet[3].FlowId. Records have no nested
 * lists, so a single loop covers the whole structure.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryLongTimeProcessedFlowResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataType;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcQueryLongTimeProcessedFlowResponseUnmarshaller {

	public static InnerVpcQueryLongTimeProcessedFlowResponse unmarshall(InnerVpcQueryLongTimeProcessedFlowResponse innerVpcQueryLongTimeProcessedFlowResponse, UnmarshallerContext _ctx) {
		
		innerVpcQueryLongTimeProcessedFlowResponse.setRequestId(_ctx.stringValue("InnerVpcQueryLongTimeProcessedFlowResponse.RequestId"));

		// The list is built before the loop and set after it, so a Length of zero still leaves an
		// empty list on the response.
		List<FlowDataType> flowDataTypeSet = new ArrayList<FlowDataType>();
		for (int i = 0; i < _ctx.lengthValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet.Length"); i++) {
			FlowDataType flowDataType = new FlowDataType();

			// Typed reads are spread through each record: FlowId, AliUid and DelayTime are longs;
			// CurrentStep, RetryedTimes, AutoRetryTimes and WarnedTimes are integers; SingleStep
			// is a boolean; the rest are strings. Changing a setter's type means changing the
			// matching context call.
			flowDataType.setFlowId(_ctx.longValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].FlowId"));
			flowDataType.setServiceType(_ctx.stringValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].ServiceType"));
			flowDataType.setFlowName(_ctx.stringValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].FlowName"));
			flowDataType.setCurrentStepName(_ctx.stringValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].CurrentStepName"));
			flowDataType.setCurrentStep(_ctx.integerValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].CurrentStep"));
			flowDataType.setStepData(_ctx.stringValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].StepData"));
			flowDataType.setRetryedTimes(_ctx.integerValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].RetryedTimes"));
			flowDataType.setStepStatus(_ctx.stringValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].StepStatus"));
			flowDataType.setSingleStep(_ctx.booleanValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].SingleStep"));
			flowDataType.setToken(_ctx.stringValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].Token"));
			flowDataType.setBizToken(_ctx.stringValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].BizToken"));
			flowDataType.setAliUid(_ctx.longValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].AliUid"));
			flowDataType.setInstanceId(_ctx.stringValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].InstanceId"));
			// This RequestId belongs to the individual record and comes from the indexed key. It
			// is separate from the response-level RequestId set above.
			flowDataType.setRequestId(_ctx.stringValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].RequestId"));
			flowDataType.setResultMsg(_ctx.stringValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].ResultMsg"));
			flowDataType.setTopic(_ctx.stringValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].Topic"));
			flowDataType.setTags(_ctx.stringValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].Tags"));
			flowDataType.setDelayTime(_ctx.longValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].DelayTime"));
			// DelayBeginTime, ModificationTime and CreationTime are kept as strings, and this
			// method does no date parsing.
			flowDataType.setDelayBeginTime(_ctx.stringValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].DelayBeginTime"));
			flowDataType.setConsumerIp(_ctx.stringValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].ConsumerIp"));
			flowDataType.setAutoRetryTimes(_ctx.integerValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].AutoRetryTimes"));
			flowDataType.setWarnedTimes(_ctx.integerValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].WarnedTimes"));
			flowDataType.setModificationTime(_ctx.stringValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].ModificationTime"));
			flowDataType.setCreationTime(_ctx.stringValue("InnerVpcQueryLongTimeProcessedFlowResponse.FlowDataTypeSet["+ i +"].CreationTime"));
			
			flowDataTypeSet.add(flowDataType);
		}
		innerVpcQueryLongTimeProcessedFlowResponse.setFlowDataTypeSet(flowDataTypeSet);
	 
		return innerVpcQueryLongTimeProcessedFlowResponse;
	}
}
