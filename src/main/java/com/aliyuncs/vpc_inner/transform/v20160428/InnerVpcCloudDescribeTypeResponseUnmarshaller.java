/*
 * Populates the caller's InnerVpcCloudDescribeTypeResponse from an UnmarshallerContext using flat
 * dotted keys and returns that same object. It reads two top-level strings, then builds a list
 * with one CloudType per index.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcCloudDescribeTypeResponse;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcCloudDescribeTypeResponseUnmarshaller {

	public static InnerVpcCloudDescribeTypeResponse unmarshall(InnerVpcCloudDescribeTypeResponse innerVpcCloudDescribeTypeResponse, UnmarshallerContext _ctx) {
		
		innerVpcCloudDescribeTypeResponse.setRequestId(_ctx.stringValue("InnerVpcCloudDescribeTypeResponse.RequestId"));
		innerVpcCloudDescribeTypeResponse.setCloudType(_ctx.stringValue("InnerVpcCloudDescribeTypeResponse.CloudType"));

		List<InnerVpcCloudDescribeTypeResponse.CloudType> cloudTypes = new ArrayList<InnerVpcCloudDescribeTypeResponse.CloudType>();
		// The bound is read from CloudTypes.Length on every pass. A length of 0 gives an empty
		// list, which is still set below rather than null. When i is 1, the loop reads
		// CloudTypes[1].flag and CloudTypes[1].type.
		for (int i = 0; i < _ctx.lengthValue("InnerVpcCloudDescribeTypeResponse.CloudTypes.Length"); i++) {
			InnerVpcCloudDescribeTypeResponse.CloudType cloudType = new InnerVpcCloudDescribeTypeResponse.CloudType();
			cloudType.setFlag(_ctx.stringValue("InnerVpcCloudDescribeTypeResponse.CloudTypes["+ i +"].flag"));
			cloudType.setType(_ctx.stringValue("InnerVpcCloudDescribeTypeResponse.CloudTypes["+ i +"].type"));
			// Items are appended in index order, so the list order follows the indices in the
			// context.
			cloudTypes.add(cloudType);
		}
		innerVpcCloudDescribeTypeResponse.setCloudTypes(cloudTypes);
	 
	 	return innerVpcCloudDescribeTypeResponse;
	}
}
