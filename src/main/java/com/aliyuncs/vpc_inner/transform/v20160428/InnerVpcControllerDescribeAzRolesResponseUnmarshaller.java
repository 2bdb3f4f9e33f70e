/*
 * Populates the caller's InnerVpcControllerDescribeAzRolesResponse with RequestId, TotalCount and
 * a list of AzRolesType items, then returns the same object. TotalCount is read as its own key and
 * is not derived from the list, so the two can differ.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcControllerDescribeAzRolesResponse;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcControllerDescribeAzRolesResponseUnmarshaller {

	public static InnerVpcControllerDescribeAzRolesResponse unmarshall(InnerVpcControllerDescribeAzRolesResponse innerVpcControllerDescribeAzRolesResponse, UnmarshallerContext _ctx) {
		
		innerVpcControllerDescribeAzRolesResponse.setRequestId(_ctx.stringValue("InnerVpcControllerDescribeAzRolesResponse.RequestId"));
		innerVpcControllerDescribeAzRolesResponse.setTotalCount(_ctx.integerValue("InnerVpcControllerDescribeAzRolesResponse.TotalCount"));

		List<InnerVpcControllerDescribeAzRolesResponse.AzRolesType> azRolesSet = new ArrayList<InnerVpcControllerDescribeAzRolesResponse.AzRolesType>();
		// The loop runs once per index up to the value of AzRolesSet.Length, which is re-read each
		// pass. At 0 the list stays empty but is still set. When i is 2, every key below starts
		// with AzRolesSet[2].
		for (int i = 0; i < _ctx.lengthValue("InnerVpcControllerDescribeAzRolesResponse.AzRolesSet.Length"); i++) {
			InnerVpcControllerDescribeAzRolesResponse.AzRolesType azRolesType = new InnerVpcControllerDescribeAzRolesResponse.AzRolesType();
			azRolesType.setAssignedToGatewayGroup(_ctx.stringValue("InnerVpcControllerDescribeAzRolesResponse.AzRolesSet["+ i +"].AssignedToGatewayGroup"));
			azRolesType.setRole(_ctx.stringValue("InnerVpcControllerDescribeAzRolesResponse.AzRolesSet["+ i +"].Role"));
			azRolesType.setVip(_ctx.stringValue("InnerVpcControllerDescribeAzRolesResponse.AzRolesSet["+ i +"].Vip"));
			azRolesType.setVipSubnet(_ctx.stringValue("InnerVpcControllerDescribeAzRolesResponse.AzRolesSet["+ i +"].VipSubnet"));
			// Vips is a separate key from Vip, and both are taken as single strings; nothing here
			// splits Vips into parts.
			azRolesType.setVips(_ctx.stringValue("InnerVpcControllerDescribeAzRolesResponse.AzRolesSet["+ i +"].Vips"));
			azRolesSet.add(azRolesType);
		}
		innerVpcControllerDescribeAzRolesResponse.setAzRolesSet(azRolesSet);
	 
	 	return innerVpcControllerDescribeAzRolesResponse;
	}
}
