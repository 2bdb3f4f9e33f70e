/*
 * Builds an InnerVpcDescribeVpcByGrayTagResponse from an UnmarshallerContext by copying the
 * request id and then reading each Vpcs element into a Vpc. Each Vpc takes an id and a GrayTags
 * string. The collected list is set on the passed-in response, which is also returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVpcByGrayTagResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVpcByGrayTagResponse.Vpc;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeVpcByGrayTagResponseUnmarshaller {

	public static InnerVpcDescribeVpcByGrayTagResponse unmarshall(InnerVpcDescribeVpcByGrayTagResponse innerVpcDescribeVpcByGrayTagResponse, UnmarshallerContext context) {
		innerVpcDescribeVpcByGrayTagResponse.setRequestId(context.stringValue("InnerVpcDescribeVpcByGrayTagResponse.RequestId"));

		List<Vpc> vpcs = new ArrayList<Vpc>();
		// One Vpc is created per index up to the context's Vpcs.Length value. A length of 0 still
		// results in an empty list being set.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeVpcByGrayTagResponse.Vpcs.Length"); i++) {
			Vpc vpc = new Vpc();

			vpc.setVpcId(context.stringValue("InnerVpcDescribeVpcByGrayTagResponse.Vpcs["+ i +"].VpcId"));
			// GrayTags is read as a single string per element, not as a nested array.
			vpc.setGrayTags(context.stringValue("InnerVpcDescribeVpcByGrayTagResponse.Vpcs["+ i +"].GrayTags"));

			vpcs.add(vpc);
		}
		innerVpcDescribeVpcByGrayTagResponse.setVpcs(vpcs);

	 	return innerVpcDescribeVpcByGrayTagResponse;
	}
}
