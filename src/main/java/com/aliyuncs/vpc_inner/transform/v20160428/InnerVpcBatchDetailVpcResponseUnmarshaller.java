/*
 * Turns a batch VPC detail reply held in an UnmarshallerContext into Vpc objects on the given
 * response, which is then returned. Keys follow "InnerVpcBatchDetailVpcResponse.Vpcs[i].Field".
 * Each entry takes strings, a boolean ClassicLinkEnabled, a long TunnelId, and a nested UserCidrs
 * list read with a second index j.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcBatchDetailVpcResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcBatchDetailVpcResponse.Vpc;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcBatchDetailVpcResponseUnmarshaller {

	public static InnerVpcBatchDetailVpcResponse unmarshall(InnerVpcBatchDetailVpcResponse innerVpcBatchDetailVpcResponse, UnmarshallerContext context) {
		
		innerVpcBatchDetailVpcResponse.setRequestId(context.stringValue("InnerVpcBatchDetailVpcResponse.RequestId"));

		List<Vpc> vpcs = new ArrayList<Vpc>();
		for (int i = 0; i < context.lengthValue("InnerVpcBatchDetailVpcResponse.Vpcs.Length"); i++) {
			Vpc vpc = new Vpc();
			vpc.setCidrBlock(context.stringValue("InnerVpcBatchDetailVpcResponse.Vpcs["+ i +"].CidrBlock"));
			vpc.setClassicLinkCidr(context.stringValue("InnerVpcBatchDetailVpcResponse.Vpcs["+ i +"].ClassicLinkCidr"));
			vpc.setClassicLinkEnabled(context.booleanValue("InnerVpcBatchDetailVpcResponse.Vpcs["+ i +"].ClassicLinkEnabled"));
			vpc.setStatus(context.stringValue("InnerVpcBatchDetailVpcResponse.Vpcs["+ i +"].Status"));
			vpc.setTunnelId(context.longValue("InnerVpcBatchDetailVpcResponse.Vpcs["+ i +"].TunnelId"));
			vpc.setVpcId(context.stringValue("InnerVpcBatchDetailVpcResponse.Vpcs["+ i +"].VpcId"));

			List<String> userCidrs = new ArrayList<String>();
			// The inner loop is scoped to one VPC. For Vpcs[1] with a UserCidrs length of 3, it
			// reads Vpcs[1].UserCidrs[0] through Vpcs[1].UserCidrs[2], each a bare string with no
			// field suffix.
			for (int j = 0; j < context.lengthValue("InnerVpcBatchDetailVpcResponse.Vpcs["+ i +"].UserCidrs.Length"); j++) {
				userCidrs.add(context.stringValue("InnerVpcBatchDetailVpcResponse.Vpcs["+ i +"].UserCidrs["+ j +"]"));
			}
			vpc.setUserCidrs(userCidrs);
			// Each Vpc is added only after its CIDR list is set, and list order follows the
			// reply's index order.
			vpcs.add(vpc);
		}
		innerVpcBatchDetailVpcResponse.setVpcs(vpcs);
	 
	 	return innerVpcBatchDetailVpcResponse;
	}
}
