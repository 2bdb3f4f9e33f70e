/*
 * Builds an InnerVpcDescribePublicIpAclRules response from the UnmarshallerContext. The request id
 * and paging values are read first, then each indexed Acls entry becomes one Acl. The finished
 * list is set on the response, which is returned as given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribePublicIpAclRulesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribePublicIpAclRulesResponse.Acl;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribePublicIpAclRulesResponseUnmarshaller {

	public static InnerVpcDescribePublicIpAclRulesResponse unmarshall(InnerVpcDescribePublicIpAclRulesResponse innerVpcDescribePublicIpAclRulesResponse, UnmarshallerContext context) {
		
		innerVpcDescribePublicIpAclRulesResponse.setRequestId(context.stringValue("InnerVpcDescribePublicIpAclRulesResponse.RequestId"));
		// TotalCount, PageNumber and PageSize are read as integers and copied as-is. They are not
		// checked against the number of Acls entries read below.
		innerVpcDescribePublicIpAclRulesResponse.setTotalCount(context.integerValue("InnerVpcDescribePublicIpAclRulesResponse.TotalCount"));
		innerVpcDescribePublicIpAclRulesResponse.setPageNumber(context.integerValue("InnerVpcDescribePublicIpAclRulesResponse.PageNumber"));
		innerVpcDescribePublicIpAclRulesResponse.setPageSize(context.integerValue("InnerVpcDescribePublicIpAclRulesResponse.PageSize"));

		List<Acl> acls = new ArrayList<Acl>();
		// For i = 0 the keys look like InnerVpcDescribePublicIpAclRulesResponse.Acls[0].SrcCidr.
		// The bound is re-read on each pass, and a length of 0 yields an empty list.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribePublicIpAclRulesResponse.Acls.Length"); i++) {
			Acl acl = new Acl();
			acl.setSrcCidr(context.stringValue("InnerVpcDescribePublicIpAclRulesResponse.Acls["+ i +"].SrcCidr"));
			// The ports and Level use integerValue, while the CIDR, protocol, direction and policy
			// fields stay strings, so each rule mixes typed and text fields.
			acl.setSrcPort(context.integerValue("InnerVpcDescribePublicIpAclRulesResponse.Acls["+ i +"].SrcPort"));
			acl.setDstCidr(context.stringValue("InnerVpcDescribePublicIpAclRulesResponse.Acls["+ i +"].DstCidr"));
			acl.setDstPort(context.integerValue("InnerVpcDescribePublicIpAclRulesResponse.Acls["+ i +"].DstPort"));
			acl.setProtocol(context.stringValue("InnerVpcDescribePublicIpAclRulesResponse.Acls["+ i +"].Protocol"));
			acl.setDirection(context.stringValue("InnerVpcDescribePublicIpAclRulesResponse.Acls["+ i +"].Direction"));
			acl.setPolicy(context.stringValue("InnerVpcDescribePublicIpAclRulesResponse.Acls["+ i +"].Policy"));
			acl.setLevel(context.integerValue("InnerVpcDescribePublicIpAclRulesResponse.Acls["+ i +"].Level"));
			// AutoDelete is read with booleanValue and is the only boolean field of each Acl.
			acl.setAutoDelete(context.booleanValue("InnerVpcDescribePublicIpAclRulesResponse.Acls["+ i +"].AutoDelete"));
			acl.setSubmitter(context.stringValue("InnerVpcDescribePublicIpAclRulesResponse.Acls["+ i +"].Submitter"));
			acls.add(acl);
		}
		innerVpcDescribePublicIpAclRulesResponse.setAcls(acls);
	 
	 	return innerVpcDescribePublicIpAclRulesResponse;
	}
}
