/*
 * Builds the CustomerLabel list of an InnerVpcQueryCustomerLabelResponse from an
 * UnmarshallerContext. After RequestId is set, the length entry for CustomerLabelListResult fixes
 * how many indices are visited. Each index yields a new CustomerLabel whose fields come from keys
 * carrying that index, and the label is appended in index order. The list is attached once the
 * loop ends, and the given response is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryCustomerLabelResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryCustomerLabelResponse.CustomerLabel;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcQueryCustomerLabelResponseUnmarshaller {

	public static InnerVpcQueryCustomerLabelResponse unmarshall(InnerVpcQueryCustomerLabelResponse innerVpcQueryCustomerLabelResponse, UnmarshallerContext _ctx) {
		
		innerVpcQueryCustomerLabelResponse.setRequestId(_ctx.stringValue("InnerVpcQueryCustomerLabelResponse.RequestId"));

		// Created fresh on each call. A length of zero leaves it empty, and that empty list is
		// still set on the response.
		List<CustomerLabel> customerLabelListResult = new ArrayList<CustomerLabel>();
		
		// With a length of 2, indices 0 and 1 produce keys such as
		// "InnerVpcQueryCustomerLabelResponse.CustomerLabelListResult[1].LabelName".
		for (int i = 0; i < _ctx.lengthValue("InnerVpcQueryCustomerLabelResponse.CustomerLabelListResult.Length"); i++) {
			CustomerLabel customerLabel = new CustomerLabel();
			// Unlike the cloud hosting orders, values here are typed: Id, LabelId and the series
			// ids use longValue, the Deleted and AllowOccurs flags use booleanValue, and the
			// remaining fields are strings.
			customerLabel.setId(_ctx.longValue("InnerVpcQueryCustomerLabelResponse.CustomerLabelListResult["+ i +"].Id"));
			customerLabel.setLabelId(_ctx.longValue("InnerVpcQueryCustomerLabelResponse.CustomerLabelListResult["+ i +"].LabelId"));
			customerLabel.setLabelSeriesId(_ctx.longValue("InnerVpcQueryCustomerLabelResponse.CustomerLabelListResult["+ i +"].LabelSeriesId"));
			customerLabel.setLabelType(_ctx.stringValue("InnerVpcQueryCustomerLabelResponse.CustomerLabelListResult["+ i +"].LabelType"));
			customerLabel.setLabelName(_ctx.stringValue("InnerVpcQueryCustomerLabelResponse.CustomerLabelListResult["+ i +"].LabelName"));
			customerLabel.setLabelCreator(_ctx.stringValue("InnerVpcQueryCustomerLabelResponse.CustomerLabelListResult["+ i +"].LabelCreator"));
			customerLabel.setLabelDeleted(_ctx.booleanValue("InnerVpcQueryCustomerLabelResponse.CustomerLabelListResult["+ i +"].LabelDeleted"));
			customerLabel.setLabelSeriesId1(_ctx.longValue("InnerVpcQueryCustomerLabelResponse.CustomerLabelListResult["+ i +"].LabelSeriesId"));
			customerLabel.setLabelSeriesSeries(_ctx.stringValue("InnerVpcQueryCustomerLabelResponse.CustomerLabelListResult["+ i +"].LabelSeriesSeries"));
			customerLabel.setLabelSeriesName(_ctx.stringValue("InnerVpcQueryCustomerLabelResponse.CustomerLabelListResult["+ i +"].LabelSeriesName"));
			customerLabel.setLabelSeriesAllowOccurs(_ctx.booleanValue("InnerVpcQueryCustomerLabelResponse.CustomerLabelListResult["+ i +"].LabelSeriesAllowOccurs"));
			customerLabel.setLabelSeriesCreator(_ctx.stringValue("InnerVpcQueryCustomerLabelResponse.CustomerLabelListResult["+ i +"].LabelSeriesCreator"));
			customerLabel.setLabelSeriesDeleted(_ctx.booleanValue("InnerVpcQueryCustomerLabelResponse.CustomerLabelListResult["+ i +"].LabelSeriesDeleted"));

			customerLabelListResult.add(customerLabel);
		}
		innerVpcQueryCustomerLabelResponse.setCustomerLabelListResult(customerLabelListResult);
	 
	 	return innerVpcQueryCustomerLabelResponse;
	}
}
