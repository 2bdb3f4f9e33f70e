/*
 * Reads a common API config response from an UnmarshallerContext into the given object. It sets
 * the request id, code, message, desc and one nested long value, then builds the config list of
 * pop-to-controller action name pairs. It returns that same object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeCommonApiConfigResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeCommonApiConfigResponse.ConfigListItem;

import java.util.ArrayList;
import java.util.List;

public class InnerDescribeCommonApiConfigResponseUnmarshaller {

	public static InnerDescribeCommonApiConfigResponse unmarshall(InnerDescribeCommonApiConfigResponse innerDescribeCommonApiConfigResponse, UnmarshallerContext context) {
		innerDescribeCommonApiConfigResponse.setRequestId(context.stringValue("InnerDescribeCommonApiConfigResponse.RequestId"));
		innerDescribeCommonApiConfigResponse.setCode(context.stringValue("InnerDescribeCommonApiConfigResponse.Code"));
		innerDescribeCommonApiConfigResponse.setMessage(context.stringValue("InnerDescribeCommonApiConfigResponse.Message"));
		innerDescribeCommonApiConfigResponse.setDesc(context.stringValue("InnerDescribeCommonApiConfigResponse.desc"));
		// The nested key data.rt is flattened into a single long field on the response, so no
		// separate data object is built.
		innerDescribeCommonApiConfigResponse.setDatart(context.longValue("InnerDescribeCommonApiConfigResponse.data.rt"));

		List<ConfigListItem> configList = new ArrayList<ConfigListItem>();
		// configList entries use camelCase keys throughout; for example, i = 0 reads
		// ...configList[0].popActionName and ...configList[0].controllerActionName. The list is
		// empty when the Length key gives zero.
		for (int i = 0; i < context.lengthValue("InnerDescribeCommonApiConfigResponse.configList.Length"); i++) {
			ConfigListItem configListItem = new ConfigListItem();
			configListItem.setPopActionName(context.stringValue("InnerDescribeCommonApiConfigResponse.configList["+ i +"].popActionName"));
			configListItem.setControllerActionName(context.stringValue("InnerDescribeCommonApiConfigResponse.configList["+ i +"].controllerActionName"));
			configList.add(configListItem);
		}
		innerDescribeCommonApiConfigResponse.setConfigList(configList);
	 
	 	return innerDescribeCommonApiConfigResponse;
	}
}
