/*
 * Fills a public-IP ACL query response from an UnmarshallerContext. It first reads the paging
 * fields, then builds one Acl per indexed entry under "Acls[i]". The finished list is attached to
 * the response, which is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryPublicIpAclResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryPublicIpAclResponse.Acl;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcQueryPublicIpAclResponseUnmarshaller {

	public static InnerVpcQueryPublicIpAclResponse unmarshall(InnerVpcQueryPublicIpAclResponse innerVpcQueryPublicIpAclResponse, UnmarshallerContext context) {
		innerVpcQueryPublicIpAclResponse.setRequestId(context.stringValue("InnerVpcQueryPublicIpAclResponse.RequestId"));
		// TotalCount, PageNumber and PageSize are read with integerValue, while RequestId stays a
		// string.
		innerVpcQueryPublicIpAclResponse.setTotalCount(context.integerValue("InnerVpcQueryPublicIpAclResponse.TotalCount"));
		innerVpcQueryPublicIpAclResponse.setPageNumber(context.integerValue("InnerVpcQueryPublicIpAclResponse.PageNumber"));
		innerVpcQueryPublicIpAclResponse.setPageSize(context.integerValue("InnerVpcQueryPublicIpAclResponse.PageSize"));

		List<Acl> acls = new ArrayList<Acl>();
		// The loop bound comes from the "Acls.Length" key and is evaluated again on every pass.
		// For example, a length of 2 reads Acls[0].SrcCidr through Acls[1].Level and yields two
		// Acl objects in index order.
		for (int i = 0; i < context.lengthValue("InnerVpcQueryPublicIpAclResponse.Acls.Length"); i++) {
			Acl acl = new Acl();
			acl.setSrcCidr(context.stringValue("InnerVpcQueryPublicIpAclResponse.Acls["+ i +"].SrcCidr"));
			// The ports and Level are read as integers; the CIDRs, Proto, Direction and Policy are
			// read as strings.
			acl.setSrcPort(context.integerValue("InnerVpcQueryPublicIpAclResponse.Acls["+ i +"].SrcPort"));
			acl.setDstCidr(context.stringValue("InnerVpcQueryPublicIpAclResponse.Acls["+ i +"].DstCidr"));
			acl.setDstPort(context.integerValue("InnerVpcQueryPublicIpAclResponse.Acls["+ i +"].DstPort"));
			acl.setProto(context.stringValue("InnerVpcQueryPublicIpAclResponse.Acls["+ i +"].Proto"));
			acl.setDirection(context.stringValue("InnerVpcQueryPublicIpAclResponse.Acls["+ i +"].Direction"));
			acl.setPolicy(context.stringValue("InnerVpcQueryPublicIpAclResponse.Acls["+ i +"].Policy"));
			acl.setLevel(context.integerValue("InnerVpcQueryPublicIpAclResponse.Acls["+ i +"].Level"));

			acls.add(acl);
		}
		// The list is attached even when the loop ran zero times, so a reply with no entries gives
		// an empty list.
		innerVpcQueryPublicIpAclResponse.setAcls(acls);
	 return innerVpcQueryPublicIpAclResponse;
	}
}
