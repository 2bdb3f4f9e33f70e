/*
 * Builds a port-inventory response from an UnmarshallerContext. Four top-level status fields are
 * copied onto the response first. A Data object is then assembled from three scalar fields and two
 * lists, port summaries and port details, each filled by indexing into the reply with a bracketed
 * position. Data is attached only after both lists are set, and the same response instance is
 * returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeAccessDevicePortInventoryResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeAccessDevicePortInventoryResponse.Data;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeAccessDevicePortInventoryResponse.Data.PortDetailInfo;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeAccessDevicePortInventoryResponse.Data.PortSummaryInfo;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeAccessDevicePortInventoryResponseUnmarshaller {

	/**
	 * Every key is the response name followed by a dotted path, so a nested field such as
	 * Data.PortSummary[1].Alloc is reached by joining segments into one string.
	 */
	public static InnerVpcDescribeAccessDevicePortInventoryResponse unmarshall(InnerVpcDescribeAccessDevicePortInventoryResponse innerVpcDescribeAccessDevicePortInventoryResponse, UnmarshallerContext context) {
		
		innerVpcDescribeAccessDevicePortInventoryResponse.setRequestId(context.stringValue("InnerVpcDescribeAccessDevicePortInventoryResponse.RequestId"));
		innerVpcDescribeAccessDevicePortInventoryResponse.setSuccess(context.booleanValue("InnerVpcDescribeAccessDevicePortInventoryResponse.Success"));
		innerVpcDescribeAccessDevicePortInventoryResponse.setHttpStatusCode(context.stringValue("InnerVpcDescribeAccessDevicePortInventoryResponse.HttpStatusCode"));
		innerVpcDescribeAccessDevicePortInventoryResponse.setMessage(context.stringValue("InnerVpcDescribeAccessDevicePortInventoryResponse.Message"));

		// A Data object is always created and attached, even when the reply holds none of its
		// fields, so the response always leaves this method with a Data instance.
		Data data = new Data();
		data.setRegionId(context.stringValue("InnerVpcDescribeAccessDevicePortInventoryResponse.Data.RegionId"));
		data.setAcceessDeviceId(context.stringValue("InnerVpcDescribeAccessDevicePortInventoryResponse.Data.AcceessDeviceId"));
		data.setStatus(context.stringValue("InnerVpcDescribeAccessDevicePortInventoryResponse.Data.Status"));

		List<PortSummaryInfo> portSummary = new ArrayList<PortSummaryInfo>();
		// The bound is read from the Length key and re-read on every pass of the condition; with a
		// length of 0 the loop never runs and an empty list, not null, is stored. For i = 2 the
		// first count is looked up under
		// InnerVpcDescribeAccessDevicePortInventoryResponse.Data.PortSummary[2].AvailableCount.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeAccessDevicePortInventoryResponse.Data.PortSummary.Length"); i++) {
			PortSummaryInfo portSummaryInfo = new PortSummaryInfo();
			portSummaryInfo.setAvailableCount(context.integerValue("InnerVpcDescribeAccessDevicePortInventoryResponse.Data.PortSummary["+ i +"].AvailableCount"));
			portSummaryInfo.setAlloc(context.integerValue("InnerVpcDescribeAccessDevicePortInventoryResponse.Data.PortSummary["+ i +"].Alloc"));
			// Keys are passed exactly as written, so the lower-case spellings total, unknow, unuse
			// and using are what get looked up, unlike the capitalised AvailableCount and Alloc.
			portSummaryInfo.setTotal(context.integerValue("InnerVpcDescribeAccessDevicePortInventoryResponse.Data.PortSummary["+ i +"].total"));
			portSummaryInfo.setUnknow(context.integerValue("InnerVpcDescribeAccessDevicePortInventoryResponse.Data.PortSummary["+ i +"].unknow"));
			portSummaryInfo.setUnuse(context.integerValue("InnerVpcDescribeAccessDevicePortInventoryResponse.Data.PortSummary["+ i +"].unuse"));
			portSummaryInfo.setUsing(context.integerValue("InnerVpcDescribeAccessDevicePortInventoryResponse.Data.PortSummary["+ i +"].using"));
			portSummaryInfo.setTansMedia(context.stringValue("InnerVpcDescribeAccessDevicePortInventoryResponse.Data.PortSummary["+ i +"].TansMedia"));
			portSummaryInfo.setInterfaceType(context.stringValue("InnerVpcDescribeAccessDevicePortInventoryResponse.Data.PortSummary["+ i +"].InterfaceType"));
			// Elements are appended in index order, so list position i matches PortSummary[i] in
			// the reply.
			portSummary.add(portSummaryInfo);
		}
		data.setPortSummary(portSummary);

		// Port details use their own Length key, independent of the summary count, and read only
		// string fields.
		List<PortDetailInfo> portDetail = new ArrayList<PortDetailInfo>();
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeAccessDevicePortInventoryResponse.Data.PortDetail.Length"); i++) {
			PortDetailInfo portDetailInfo = new PortDetailInfo();
			portDetailInfo.setTansMedia(context.stringValue("InnerVpcDescribeAccessDevicePortInventoryResponse.Data.PortDetail["+ i +"].TansMedia"));
			portDetailInfo.setInterfaceType(context.stringValue("InnerVpcDescribeAccessDevicePortInventoryResponse.Data.PortDetail["+ i +"].InterfaceType"));
			portDetailInfo.setName(context.stringValue("InnerVpcDescribeAccessDevicePortInventoryResponse.Data.PortDetail["+ i +"].Name"));
			portDetailInfo.setState(context.stringValue("InnerVpcDescribeAccessDevicePortInventoryResponse.Data.PortDetail["+ i +"].State"));
			portDetail.add(portDetailInfo);
		}
		data.setPortDetail(portDetail);

		// Attaching Data last means the response receives it only after both lists are in place.
		innerVpcDescribeAccessDevicePortInventoryResponse.setData(data);
	 
	 	return innerVpcDescribeAccessDevicePortInventoryResponse;
	}
}
