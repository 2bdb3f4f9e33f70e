/*
 * Reads the request id and a status string from the unmarshaller context into the given
 * QueryReleaseResultResponse and returns that same instance.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.QueryReleaseResultResponse;

public class QueryReleaseResultResponseUnmarshaller {

	public static QueryReleaseResultResponse unmarshall(QueryReleaseResultResponse queryReleaseResultResponse, UnmarshallerContext _ctx) {
		
		queryReleaseResultResponse.setRequestId(_ctx.stringValue("QueryReleaseResultResponse.RequestId"));
		// Status stays as raw text, and no parsing happens here.
		queryReleaseResultResponse.setStatus(_ctx.stringValue("QueryReleaseResultResponse.Status"));
	 
	 	return queryReleaseResultResponse;
	}
}
