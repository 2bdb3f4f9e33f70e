/*
 * Fills an InnerVpcDescribePublicIpRedirectRules response from the UnmarshallerContext. The
 * request id and three paging integers come first. Each indexed Rules entry then becomes one Rule,
 * appended in index order. The list is set once after the loop on the same response instance that
 * is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribePublicIpRedirectRulesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribePublicIpRedirectRulesResponse.Rule;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribePublicIpRedirectRulesResponseUnmarshaller {

	public static InnerVpcDescribePublicIpRedirectRulesResponse unmarshall(InnerVpcDescribePublicIpRedirectRulesResponse innerVpcDescribePublicIpRedirectRulesResponse, UnmarshallerContext context) {
		
		innerVpcDescribePublicIpRedirectRulesResponse.setRequestId(context.stringValue("InnerVpcDescribePublicIpRedirectRulesResponse.RequestId"));
		innerVpcDescribePublicIpRedirectRulesResponse.setTotalCount(context.integerValue("InnerVpcDescribePublicIpRedirectRulesResponse.TotalCount"));
		innerVpcDescribePublicIpRedirectRulesResponse.setPageNumber(context.integerValue("InnerVpcDescribePublicIpRedirectRulesResponse.PageNumber"));
		innerVpcDescribePublicIpRedirectRulesResponse.setPageSize(context.integerValue("InnerVpcDescribePublicIpRedirectRulesResponse.PageSize"));

		List<Rule> rules = new ArrayList<Rule>();
		// The loop bound is read from the Rules.Length key on every pass. For i = 2 the keys start
		// with InnerVpcDescribePublicIpRedirectRulesResponse.Rules[2].
		for (int i = 0; i < context.lengthValue("InnerVpcDescribePublicIpRedirectRulesResponse.Rules.Length"); i++) {
			Rule rule = new Rule();
			// All five Rule fields, including NextHop, are copied as strings, and the CIDR text is
			// not parsed.
			rule.setSrcCidr(context.stringValue("InnerVpcDescribePublicIpRedirectRulesResponse.Rules["+ i +"].SrcCidr"));
			rule.setDstCidr(context.stringValue("InnerVpcDescribePublicIpRedirectRulesResponse.Rules["+ i +"].DstCidr"));
			rule.setDirection(context.stringValue("InnerVpcDescribePublicIpRedirectRulesResponse.Rules["+ i +"].Direction"));
			rule.setNextHop(context.stringValue("InnerVpcDescribePublicIpRedirectRulesResponse.Rules["+ i +"].NextHop"));
			rule.setSubmitter(context.stringValue("InnerVpcDescribePublicIpRedirectRulesResponse.Rules["+ i +"].Submitter"));
			rules.add(rule);
		}
		// An empty list is set when the length is 0.
		innerVpcDescribePublicIpRedirectRulesResponse.setRules(rules);
	 
	 	return innerVpcDescribePublicIpRedirectRulesResponse;
	}
}
