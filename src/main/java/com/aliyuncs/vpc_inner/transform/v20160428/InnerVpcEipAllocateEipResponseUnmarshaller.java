/*
 * Reads three string keys, RequestId, AllocationId and EipAddress, each under the
 * InnerVpcEipAllocateEipResponse prefix, into the response passed in and returns that object.
 * Unlike the bind, release and unbind mappers, this one carries allocation results beyond the
 * request id.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcEipAllocateEipResponse;

public class InnerVpcEipAllocateEipResponseUnmarshaller {

	public static InnerVpcEipAllocateEipResponse unmarshall(InnerVpcEipAllocateEipResponse innerVpcEipAllocateEipResponse, UnmarshallerContext context) {
		innerVpcEipAllocateEipResponse.setRequestId(context.stringValue("InnerVpcEipAllocateEipResponse.RequestId"));
		innerVpcEipAllocateEipResponse.setAllocationId(context.stringValue("InnerVpcEipAllocateEipResponse.AllocationId"));
		innerVpcEipAllocateEipResponse.setEipAddress(context.stringValue("InnerVpcEipAllocateEipResponse.EipAddress"));
	 

	
		return innerVpcEipAllocateEipResponse;
	}
}
