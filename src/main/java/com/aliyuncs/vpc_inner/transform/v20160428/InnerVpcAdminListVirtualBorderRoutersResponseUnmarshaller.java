/*
 * Copies the outcome and paging fields of a virtual-border-router listing from an
 * UnmarshallerContext into the given response object and returns that same object. Every value
 * comes from a flat path under the response name, with no loop over list elements.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAdminListVirtualBorderRoutersResponse;

public class InnerVpcAdminListVirtualBorderRoutersResponseUnmarshaller {

	public static InnerVpcAdminListVirtualBorderRoutersResponse unmarshall(InnerVpcAdminListVirtualBorderRoutersResponse innerVpcAdminListVirtualBorderRoutersResponse, UnmarshallerContext context) {
		
		innerVpcAdminListVirtualBorderRoutersResponse.setRequestId(context.stringValue("InnerVpcAdminListVirtualBorderRoutersResponse.RequestId"));
		// Success is read as a boolean and HttpStatusCode as a string.
		innerVpcAdminListVirtualBorderRoutersResponse.setSuccess(context.booleanValue("InnerVpcAdminListVirtualBorderRoutersResponse.Success"));
		innerVpcAdminListVirtualBorderRoutersResponse.setHttpStatusCode(context.stringValue("InnerVpcAdminListVirtualBorderRoutersResponse.HttpStatusCode"));
		innerVpcAdminListVirtualBorderRoutersResponse.setMessage(context.stringValue("InnerVpcAdminListVirtualBorderRoutersResponse.Message"));
		innerVpcAdminListVirtualBorderRoutersResponse.setPage(context.integerValue("InnerVpcAdminListVirtualBorderRoutersResponse.Page"));
		innerVpcAdminListVirtualBorderRoutersResponse.setPageSize(context.integerValue("InnerVpcAdminListVirtualBorderRoutersResponse.PageSize"));
		innerVpcAdminListVirtualBorderRoutersResponse.setTotalCount(context.integerValue("InnerVpcAdminListVirtualBorderRoutersResponse.TotalCount"));
		// VirtualBorderRouters is read with integerValue as one number from a single key, not
		// gathered element by element as the lists are in the other unmarshallers here.
		innerVpcAdminListVirtualBorderRoutersResponse.setVirtualBorderRouters(context.integerValue("InnerVpcAdminListVirtualBorderRoutersResponse.VirtualBorderRouters"));
	 
	 	return innerVpcAdminListVirtualBorderRoutersResponse;
	}
}
