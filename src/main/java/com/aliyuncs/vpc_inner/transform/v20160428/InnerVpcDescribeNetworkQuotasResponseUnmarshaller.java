/*
 * Copies the flat key-value view of an InnerVpcDescribeNetworkQuotas reply held by the
 * UnmarshallerContext into the caller's response object. The request id is read first. Each
 * indexed Data element then becomes one Quotas entry, with product, quota and product action all
 * read as strings.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeNetworkQuotasResponse;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeNetworkQuotasResponseUnmarshaller {

	public static InnerVpcDescribeNetworkQuotasResponse unmarshall(InnerVpcDescribeNetworkQuotasResponse innerVpcDescribeNetworkQuotasResponse, UnmarshallerContext context) {
		
		innerVpcDescribeNetworkQuotasResponse.setRequestId(context.stringValue("InnerVpcDescribeNetworkQuotasResponse.RequestId"));

		List<InnerVpcDescribeNetworkQuotasResponse.Quotas> data = new ArrayList<InnerVpcDescribeNetworkQuotasResponse.Quotas>();
		// Each pass builds keys by concatenation, for example
		// InnerVpcDescribeNetworkQuotasResponse.Data[1].Product for i = 1. A length of 0 skips the
		// loop, and the empty list is still set on the response.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeNetworkQuotasResponse.Data.Length"); i++) {
			InnerVpcDescribeNetworkQuotasResponse.Quotas quotas = new InnerVpcDescribeNetworkQuotasResponse.Quotas();
			quotas.setProduct(context.stringValue("InnerVpcDescribeNetworkQuotasResponse.Data["+ i +"].Product"));
			quotas.setQuota(context.stringValue("InnerVpcDescribeNetworkQuotasResponse.Data["+ i +"].Quota"));
			quotas.setProductAction(context.stringValue("InnerVpcDescribeNetworkQuotasResponse.Data["+ i +"].ProductAction"));
			data.add(quotas);
		}
		innerVpcDescribeNetworkQuotasResponse.setData(data);

		return innerVpcDescribeNetworkQuotasResponse;
	}
}
