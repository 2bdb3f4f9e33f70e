/*
 * Fills an InnerVpcDescribeInstanceGrantToCenCrossAccountResponse from an UnmarshallerContext. It
 * reads the request ID, then builds one InstanceAttribute for each index counted by the
 * InstanceAttributes.Length key, and returns the same object it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeInstanceGrantToCenCrossAccountResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeInstanceGrantToCenCrossAccountResponse.InstanceAttribute;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeInstanceGrantToCenCrossAccountResponseUnmarshaller {

	public static InnerVpcDescribeInstanceGrantToCenCrossAccountResponse unmarshall(InnerVpcDescribeInstanceGrantToCenCrossAccountResponse innerVpcDescribeInstanceGrantToCenCrossAccountResponse, UnmarshallerContext context) {
		innerVpcDescribeInstanceGrantToCenCrossAccountResponse.setRequestId(context.stringValue("InnerVpcDescribeInstanceGrantToCenCrossAccountResponse.RequestId"));

		List<InstanceAttribute> instanceAttributes = new ArrayList<InstanceAttribute>();
		// For a count of 2, the loop reads InstanceAttributes[0] and InstanceAttributes[1]. Unlike
		// the paged responses, no TotalCount or page fields are read here.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeInstanceGrantToCenCrossAccountResponse.InstanceAttributes.Length"); i++) {
			InstanceAttribute instanceAttribute = new InstanceAttribute();
			instanceAttribute.setInstanceId(context.stringValue("InnerVpcDescribeInstanceGrantToCenCrossAccountResponse.InstanceAttributes["+ i +"].InstanceId"));
			// InstanceUid is read with longValue, unlike the string InstanceId and Type around it.
			instanceAttribute.setInstanceUid(context.longValue("InnerVpcDescribeInstanceGrantToCenCrossAccountResponse.InstanceAttributes["+ i +"].InstanceUid"));
			instanceAttribute.setType(context.stringValue("InnerVpcDescribeInstanceGrantToCenCrossAccountResponse.InstanceAttributes["+ i +"].Type"));
			instanceAttributes.add(instanceAttribute);
		}
		// Set after the loop, so even an empty result replaces any list already on the response.
		innerVpcDescribeInstanceGrantToCenCrossAccountResponse.setInstanceAttributes(instanceAttributes);
	 
		return innerVpcDescribeInstanceGrantToCenCrossAccountResponse;
	}
}
