/*
 * Copies a VPC attribute reply from an UnmarshallerContext's dotted keys into the response object
 * passed in, then returns that object. Scalar fields come first. Then come two arrays of plain
 * strings and one array of AssociatedCen records. Each array is collected into a fresh ArrayList
 * by index and set on the response once its loop ends.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVpcAttributeResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVpcAttributeResponse.AssociatedCen;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeVpcAttributeResponseUnmarshaller {

	/**
	 * The same response instance is filled in place and returned.
	 */
	public static InnerVpcDescribeVpcAttributeResponse unmarshall(InnerVpcDescribeVpcAttributeResponse innerVpcDescribeVpcAttributeResponse, UnmarshallerContext context) {
		innerVpcDescribeVpcAttributeResponse.setRequestId(context.stringValue("InnerVpcDescribeVpcAttributeResponse.RequestId"));
		innerVpcDescribeVpcAttributeResponse.setVpcId(context.stringValue("InnerVpcDescribeVpcAttributeResponse.VpcId"));
		innerVpcDescribeVpcAttributeResponse.setRegionId(context.stringValue("InnerVpcDescribeVpcAttributeResponse.RegionId"));
		innerVpcDescribeVpcAttributeResponse.setStatus(context.stringValue("InnerVpcDescribeVpcAttributeResponse.Status"));
		innerVpcDescribeVpcAttributeResponse.setVpcName(context.stringValue("InnerVpcDescribeVpcAttributeResponse.VpcName"));
		innerVpcDescribeVpcAttributeResponse.setCreationTime(context.stringValue("InnerVpcDescribeVpcAttributeResponse.CreationTime"));
		innerVpcDescribeVpcAttributeResponse.setCidrBlock(context.stringValue("InnerVpcDescribeVpcAttributeResponse.CidrBlock"));
		innerVpcDescribeVpcAttributeResponse.setVRouterId(context.stringValue("InnerVpcDescribeVpcAttributeResponse.VRouterId"));
		innerVpcDescribeVpcAttributeResponse.setDescription(context.stringValue("InnerVpcDescribeVpcAttributeResponse.Description"));
		// These two flags are read with booleanValue; every other top-level field here is a
		// string.
		innerVpcDescribeVpcAttributeResponse.setIsDefault(context.booleanValue("InnerVpcDescribeVpcAttributeResponse.IsDefault"));
		innerVpcDescribeVpcAttributeResponse.setClassicLinkEnabled(context.booleanValue("InnerVpcDescribeVpcAttributeResponse.ClassicLinkEnabled"));

		List<String> vSwitchIds = new ArrayList<String>();
		// VSwitchIds holds bare strings, so each element key is the array path plus an index with
		// no field suffix, for example "InnerVpcDescribeVpcAttributeResponse.VSwitchIds[0]".
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeVpcAttributeResponse.VSwitchIds.Length"); i++) {
			vSwitchIds.add(context.stringValue("InnerVpcDescribeVpcAttributeResponse.VSwitchIds["+ i +"]"));
		}
		innerVpcDescribeVpcAttributeResponse.setVSwitchIds(vSwitchIds);

		List<String> userCidrs = new ArrayList<String>();
		// The same bare-string pattern, driven by its own Length key, so a count of 0 yields an
		// empty list rather than no call to the setter.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeVpcAttributeResponse.UserCidrs.Length"); i++) {
			userCidrs.add(context.stringValue("InnerVpcDescribeVpcAttributeResponse.UserCidrs["+ i +"]"));
		}
		innerVpcDescribeVpcAttributeResponse.setUserCidrs(userCidrs);

		List<AssociatedCen> associatedCens = new ArrayList<AssociatedCen>();
		// Unlike the two arrays above, each element here is a record whose three fields are read
		// through "[i].FieldName" keys.
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeVpcAttributeResponse.AssociatedCens.Length"); i++) {
			AssociatedCen associatedCen = new AssociatedCen();

			associatedCen.setCenId(context.stringValue("InnerVpcDescribeVpcAttributeResponse.AssociatedCens["+ i +"].CenId"));
			// The owner id is read with longValue, while the CEN id and status beside it stay
			// strings.
			associatedCen.setCenOwnerId(context.longValue("InnerVpcDescribeVpcAttributeResponse.AssociatedCens["+ i +"].CenOwnerId"));
			associatedCen.setCenStatus(context.stringValue("InnerVpcDescribeVpcAttributeResponse.AssociatedCens["+ i +"].CenStatus"));

			associatedCens.add(associatedCen);
		}
		innerVpcDescribeVpcAttributeResponse.setAssociatedCens(associatedCens);

	 	return innerVpcDescribeVpcAttributeResponse;
	}
}
