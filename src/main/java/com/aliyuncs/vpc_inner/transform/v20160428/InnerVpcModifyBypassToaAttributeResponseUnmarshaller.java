/*
 * Fills a response with its request id, an async token and a list of failed instances read from a
 * parsed context. The list is built by reading a length key, then reading the instance id and
 * reason of each indexed element. The result is set on the caller's object, which is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyBypassToaAttributeResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcModifyBypassToaAttributeResponse.FailInstance;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcModifyBypassToaAttributeResponseUnmarshaller {

	public static InnerVpcModifyBypassToaAttributeResponse unmarshall(InnerVpcModifyBypassToaAttributeResponse innerVpcModifyBypassToaAttributeResponse, UnmarshallerContext context) {
		innerVpcModifyBypassToaAttributeResponse.setRequestId(context.stringValue("InnerVpcModifyBypassToaAttributeResponse.RequestId"));
		innerVpcModifyBypassToaAttributeResponse.setAsynToken(context.stringValue("InnerVpcModifyBypassToaAttributeResponse.AsynToken"));

		List<FailInstance> failInstances = new ArrayList<FailInstance>();
		// lengthValue is called again on each pass of the loop; a count of zero skips the body, so
		// the response gets an empty list rather than none.
		for (int i = 0; i < context.lengthValue("InnerVpcModifyBypassToaAttributeResponse.FailInstances.Length"); i++) {
			FailInstance failInstance = new FailInstance();
			// The index is spliced into the key, so element 0 reads the key ending
			// FailInstances[0].InstanceId and element 1 reads FailInstances[1].InstanceId.
			failInstance.setInstanceId(context.stringValue("InnerVpcModifyBypassToaAttributeResponse.FailInstances["+ i +"].InstanceId"));
			failInstance.setReason(context.stringValue("InnerVpcModifyBypassToaAttributeResponse.FailInstances["+ i +"].Reason"));
			failInstances.add(failInstance);
		}
		// A new list is set on every call, replacing any list the object held before.
		innerVpcModifyBypassToaAttributeResponse.setFailInstances(failInstances);

	 	return innerVpcModifyBypassToaAttributeResponse;
	}
}
