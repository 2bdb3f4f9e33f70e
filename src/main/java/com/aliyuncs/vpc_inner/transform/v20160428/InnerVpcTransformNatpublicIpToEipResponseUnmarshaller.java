/*
 * Fills a caller-supplied InnerVpcTransformNatpublicIpToEipResponse from the unmarshaller context
 * with its request id, allocation id and EIP address, all read as strings, and returns the same
 * instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcTransformNatpublicIpToEipResponse;

public class InnerVpcTransformNatpublicIpToEipResponseUnmarshaller {

	public static InnerVpcTransformNatpublicIpToEipResponse unmarshall(InnerVpcTransformNatpublicIpToEipResponse innerVpcTransformNatpublicIpToEipResponse, UnmarshallerContext _ctx) {
		
		innerVpcTransformNatpublicIpToEipResponse.setRequestId(_ctx.stringValue("InnerVpcTransformNatpublicIpToEipResponse.RequestId"));
		// AllocationId and EipAddress both use keys prefixed with the response name, matching
		// RequestId above.
		innerVpcTransformNatpublicIpToEipResponse.setAllocationId(_ctx.stringValue("InnerVpcTransformNatpublicIpToEipResponse.AllocationId"));
		innerVpcTransformNatpublicIpToEipResponse.setEipAddress(_ctx.stringValue("InnerVpcTransformNatpublicIpToEipResponse.EipAddress"));
	 
	 	return innerVpcTransformNatpublicIpToEipResponse;
	}
}
