/*
 * Reads RequestId, TunnelId and TagInfo from flat paths in the UnmarshallerContext into the given
 * response and returns that same object; TunnelId is read with longValue while the other two stay
 * strings.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcAdminQueryVpcInfoResponse;

public class InnerVpcAdminQueryVpcInfoResponseUnmarshaller {

	public static InnerVpcAdminQueryVpcInfoResponse unmarshall(InnerVpcAdminQueryVpcInfoResponse innerVpcAdminQueryVpcInfoResponse, UnmarshallerContext context) {
		
		innerVpcAdminQueryVpcInfoResponse.setRequestId(context.stringValue("InnerVpcAdminQueryVpcInfoResponse.RequestId"));
		innerVpcAdminQueryVpcInfoResponse.setTunnelId(context.longValue("InnerVpcAdminQueryVpcInfoResponse.TunnelId"));
		innerVpcAdminQueryVpcInfoResponse.setTagInfo(context.stringValue("InnerVpcAdminQueryVpcInfoResponse.TagInfo"));
	 
	 	return innerVpcAdminQueryVpcInfoResponse;
	}
}
