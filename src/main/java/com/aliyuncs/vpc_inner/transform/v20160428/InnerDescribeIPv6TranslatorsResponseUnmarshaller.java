/*
 * Reads a paged list of IPv6 translators from an UnmarshallerContext into the given response. It
 * first sets the request id and the TotalCount, PageNumber and PageSize integers. It then builds
 * one IPv6Translator per indexed entry, sets the list on the response, and returns that same
 * object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeIPv6TranslatorsResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeIPv6TranslatorsResponse.IPv6Translator;

import java.util.ArrayList;
import java.util.List;

public class InnerDescribeIPv6TranslatorsResponseUnmarshaller {

	public static InnerDescribeIPv6TranslatorsResponse unmarshall(InnerDescribeIPv6TranslatorsResponse innerDescribeIPv6TranslatorsResponse, UnmarshallerContext context) {
		innerDescribeIPv6TranslatorsResponse.setRequestId(context.stringValue("InnerDescribeIPv6TranslatorsResponse.RequestId"));
		innerDescribeIPv6TranslatorsResponse.setTotalCount(context.integerValue("InnerDescribeIPv6TranslatorsResponse.TotalCount"));
		innerDescribeIPv6TranslatorsResponse.setPageNumber(context.integerValue("InnerDescribeIPv6TranslatorsResponse.PageNumber"));
		innerDescribeIPv6TranslatorsResponse.setPageSize(context.integerValue("InnerDescribeIPv6TranslatorsResponse.PageSize"));

		List<IPv6Translator> ipv6Translators = new ArrayList<IPv6Translator>();
		// The loop makes one entry per index from 0 to the Length value minus 1; for example, with
		// a Length of 3 it reads Ipv6Translators[0], [1] and [2] in that order and appends them.
		// The Length key is read again each time the loop condition is tested.
		for (int i = 0; i < context.lengthValue("InnerDescribeIPv6TranslatorsResponse.Ipv6Translators.Length"); i++) {
			IPv6Translator iPv6Translator = new IPv6Translator();
			iPv6Translator.setIpv6TranslatorId(context.stringValue("InnerDescribeIPv6TranslatorsResponse.Ipv6Translators["+ i +"].Ipv6TranslatorId"));
			// CreateTime and EndTime are read as long values, unlike the string time fields
			// elsewhere in this package.
			iPv6Translator.setCreateTime(context.longValue("InnerDescribeIPv6TranslatorsResponse.Ipv6Translators["+ i +"].CreateTime"));
			iPv6Translator.setEndTime(context.longValue("InnerDescribeIPv6TranslatorsResponse.Ipv6Translators["+ i +"].EndTime"));
			iPv6Translator.setName(context.stringValue("InnerDescribeIPv6TranslatorsResponse.Ipv6Translators["+ i +"].Name"));
			iPv6Translator.setAllocateIpv6Addr(context.stringValue("InnerDescribeIPv6TranslatorsResponse.Ipv6Translators["+ i +"].AllocateIpv6Addr"));
			ipv6Translators.add(iPv6Translator);
		}
		innerDescribeIPv6TranslatorsResponse.setIpv6Translators(ipv6Translators);
	 
	 	return innerDescribeIPv6TranslatorsResponse;
	}
}
