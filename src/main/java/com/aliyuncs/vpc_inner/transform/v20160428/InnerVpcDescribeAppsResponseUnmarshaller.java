/*
 * Builds an app listing with two levels of indexing: each Apps entry becomes an App, and a nested
 * loop inside it gathers that app's AddressPools strings. The request id and paging integers are
 * read first, and the filled response that was passed in is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeAppsResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeAppsResponse.App;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeAppsResponseUnmarshaller {

	public static InnerVpcDescribeAppsResponse unmarshall(InnerVpcDescribeAppsResponse innerVpcDescribeAppsResponse, UnmarshallerContext context) {
		innerVpcDescribeAppsResponse.setRequestId(context.stringValue("InnerVpcDescribeAppsResponse.RequestId"));
		innerVpcDescribeAppsResponse.setTotalCount(context.integerValue("InnerVpcDescribeAppsResponse.TotalCount"));
		innerVpcDescribeAppsResponse.setPageNumber(context.integerValue("InnerVpcDescribeAppsResponse.PageNumber"));
		innerVpcDescribeAppsResponse.setPageSize(context.integerValue("InnerVpcDescribeAppsResponse.PageSize"));

		List<App> apps = new ArrayList<App>();
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeAppsResponse.Apps.Length"); i++) {
			App app = new App();
			app.setAppId(context.stringValue("InnerVpcDescribeAppsResponse.Apps["+ i +"].AppId"));
			app.setRegionNo(context.stringValue("InnerVpcDescribeAppsResponse.Apps["+ i +"].RegionNo"));
			app.setName(context.stringValue("InnerVpcDescribeAppsResponse.Apps["+ i +"].Name"));
			app.setDescription(context.stringValue("InnerVpcDescribeAppsResponse.Apps["+ i +"].Description"));
			app.setStatus(context.stringValue("InnerVpcDescribeAppsResponse.Apps["+ i +"].Status"));
			app.setCreateionTime(context.stringValue("InnerVpcDescribeAppsResponse.Apps["+ i +"].CreateionTime"));

			// A new inner list is made for each app, so pools from one app never carry over into
			// the next.
			List<String> addressPools = new ArrayList<String>();
			// The inner count and items use both indexes; for i = 1, j = 0 the key is
			// "InnerVpcDescribeAppsResponse.Apps[1].AddressPools[0]". No field name follows the
			// bracket because each item is a plain string.
			for (int j = 0; j < context.lengthValue("InnerVpcDescribeAppsResponse.Apps["+ i +"].AddressPools.Length"); j++) {
				addressPools.add(context.stringValue("InnerVpcDescribeAppsResponse.Apps["+ i +"].AddressPools["+ j +"]"));
			}
			app.setAddressPools(addressPools);
			apps.add(app);
		}
		innerVpcDescribeAppsResponse.setApps(apps);
	 
	 	return innerVpcDescribeAppsResponse;
	}
}
