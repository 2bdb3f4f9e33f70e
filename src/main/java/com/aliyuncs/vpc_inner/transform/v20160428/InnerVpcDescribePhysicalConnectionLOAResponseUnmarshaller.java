/*
 * Fills an InnerVpcDescribePhysicalConnectionLOAResponse from the UnmarshallerContext in one
 * static pass. Top-level status fields are read first. Then a single nested Data object is built
 * from fixed keys under Data, and its PMInfoSet list is built from indexed keys under
 * Data.PMInfoSet. The list is attached to Data before Data is attached to the response, so the
 * caller gets a fully built tree once the method returns.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribePhysicalConnectionLOAResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribePhysicalConnectionLOAResponse.Data;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribePhysicalConnectionLOAResponse.Data.PMInfo;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribePhysicalConnectionLOAResponseUnmarshaller {

	/**
	 * Mutates and returns the same response instance it is given, so callers may use either
	 * reference. The context must already hold the parsed reply before this is called.
	 */
	public static InnerVpcDescribePhysicalConnectionLOAResponse unmarshall(InnerVpcDescribePhysicalConnectionLOAResponse innerVpcDescribePhysicalConnectionLOAResponse, UnmarshallerContext context) {
		
		innerVpcDescribePhysicalConnectionLOAResponse.setRequestId(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.RequestId"));
		// Success goes through booleanValue, while HttpStatusCode is read with stringValue, so the
		// status code is kept as text rather than as a number.
		innerVpcDescribePhysicalConnectionLOAResponse.setSuccess(context.booleanValue("InnerVpcDescribePhysicalConnectionLOAResponse.Success"));
		innerVpcDescribePhysicalConnectionLOAResponse.setHttpStatusCode(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.HttpStatusCode"));
		innerVpcDescribePhysicalConnectionLOAResponse.setMessage(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Message"));

		// Data is a single object, not a list, so its keys carry no index. Every field below is
		// copied as a string, including ConstructionTime, with no parsing or validation.
		Data data = new Data();
		data.setInstanceId(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.InstanceId"));
		data.setCompanyName(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.CompanyName"));
		data.setCompanyLocalizedName(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.CompanyLocalizedName"));
		data.setLineType(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.LineType"));
		data.setAccessDeviceSN(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.AccessDeviceSN"));
		data.setLineCode(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.LineCode"));
		data.setLineLabel(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.LineLabel"));
		data.setOdfLocation(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.OdfLocation"));
		data.setOdfPort(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.OdfPort"));
		data.setOnSiteOperator(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.OnSiteOperator"));
		data.setOnSiteContactInfo(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.OnSiteContactInfo"));
		data.setConstructionTime(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.ConstructionTime"));
		data.setLoaPath(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.LoaPath"));
		data.setStatus(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.Status"));
		data.setBucketName(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.BucketName"));
		data.setLoaEndPoint(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.LoaEndPoint"));
		data.setSI(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.SI"));
		data.setLoaUrl(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.LoaUrl"));

		List<PMInfo> pMInfoSet = new ArrayList<PMInfo>();
		// The loop bound is re-read from the context on every pass. For i = 0 the first key is
		// InnerVpcDescribePhysicalConnectionLOAResponse.Data.PMInfoSet[0].PMName, and a length of
		// 0 yields an empty list.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.PMInfoSet.Length"); i++) {
			PMInfo pMInfo = new PMInfo();
			pMInfo.setPMName(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.PMInfoSet["+ i +"].PMName"));
			pMInfo.setPMContactInfo(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.PMInfoSet["+ i +"].PMContactInfo"));
			pMInfo.setPMCertificateType(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.PMInfoSet["+ i +"].PMCertificateType"));
			pMInfo.setPMCertificateNo(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.PMInfoSet["+ i +"].PMCertificateNo"));
			pMInfo.setPMGender(context.stringValue("InnerVpcDescribePhysicalConnectionLOAResponse.Data.PMInfoSet["+ i +"].PMGender"));
			pMInfoSet.add(pMInfo);
		}
		// The PM list is set on Data only after the loop ends, and Data is set on the response
		// only after that, so no partly filled list is attached during this method.
		data.setPMInfoSet(pMInfoSet);
		innerVpcDescribePhysicalConnectionLOAResponse.setData(data);
	 
	 	return innerVpcDescribePhysicalConnectionLOAResponse;
	}
}
