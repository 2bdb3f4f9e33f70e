/*
 * Copies request id, data, code, message and success flag from the unmarshaller context into a
 * caller-supplied QueryInstanceInfoResponse and returns that object.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.QueryInstanceInfoResponse;

public class QueryInstanceInfoResponseUnmarshaller {

	public static QueryInstanceInfoResponse unmarshall(QueryInstanceInfoResponse queryInstanceInfoResponse, UnmarshallerContext _ctx) {
		
		// Keys use lowercase field names, starting with requestId rather than RequestId.
		queryInstanceInfoResponse.setRequestId(_ctx.stringValue("QueryInstanceInfoResponse.requestId"));
		queryInstanceInfoResponse.setData(_ctx.stringValue("QueryInstanceInfoResponse.data"));
		queryInstanceInfoResponse.setCode(_ctx.stringValue("QueryInstanceInfoResponse.code"));
		queryInstanceInfoResponse.setMessage(_ctx.stringValue("QueryInstanceInfoResponse.message"));
		// Success is the only value converted, read with booleanValue.
		queryInstanceInfoResponse.setSuccess(_ctx.booleanValue("QueryInstanceInfoResponse.success"));
	 
	 	return queryInstanceInfoResponse;
	}
}
