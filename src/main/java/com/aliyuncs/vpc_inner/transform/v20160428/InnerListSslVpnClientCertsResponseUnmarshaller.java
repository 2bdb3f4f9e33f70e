/*
 * Copies an InnerListSslVpnClientCertsResponse out of the flattened keys of an UnmarshallerContext
 * into the supplied object and returns it. It reads the paging fields, then builds one
 * SslVpnClientCertKey per index of the SslVpnClientCertKeys array.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListSslVpnClientCertsResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListSslVpnClientCertsResponse.SslVpnClientCertKey;

import java.util.ArrayList;
import java.util.List;

public class InnerListSslVpnClientCertsResponseUnmarshaller {

	public static InnerListSslVpnClientCertsResponse unmarshall(InnerListSslVpnClientCertsResponse innerListSslVpnClientCertsResponse, UnmarshallerContext _ctx) {
		
		innerListSslVpnClientCertsResponse.setRequestId(_ctx.stringValue("InnerListSslVpnClientCertsResponse.RequestId"));
		// The paging keys here are TotalCount and PageNumber, not Total and PageNo as in the NFV
		// listings, so the key strings must match this response's own names.
		innerListSslVpnClientCertsResponse.setTotalCount(_ctx.integerValue("InnerListSslVpnClientCertsResponse.TotalCount"));
		innerListSslVpnClientCertsResponse.setPageNumber(_ctx.integerValue("InnerListSslVpnClientCertsResponse.PageNumber"));
		innerListSslVpnClientCertsResponse.setPageSize(_ctx.integerValue("InnerListSslVpnClientCertsResponse.PageSize"));

		List<SslVpnClientCertKey> sslVpnClientCertKeys = new ArrayList<SslVpnClientCertKey>();
		// The count is taken from SslVpnClientCertKeys.Length on each loop test; zero entries
		// leave an empty list set on the response.
		for (int i = 0; i < _ctx.lengthValue("InnerListSslVpnClientCertsResponse.SslVpnClientCertKeys.Length"); i++) {
			SslVpnClientCertKey sslVpnClientCertKey = new SslVpnClientCertKey();
			sslVpnClientCertKey.setRegionId(_ctx.stringValue("InnerListSslVpnClientCertsResponse.SslVpnClientCertKeys["+ i +"].RegionId"));
			sslVpnClientCertKey.setSslVpnClientCertId(_ctx.stringValue("InnerListSslVpnClientCertsResponse.SslVpnClientCertKeys["+ i +"].SslVpnClientCertId"));
			sslVpnClientCertKey.setName(_ctx.stringValue("InnerListSslVpnClientCertsResponse.SslVpnClientCertKeys["+ i +"].Name"));
			sslVpnClientCertKey.setSslVpnServerId(_ctx.stringValue("InnerListSslVpnClientCertsResponse.SslVpnClientCertKeys["+ i +"].SslVpnServerId"));
			// CreateTime and EndTime are read as longs while every other certificate field is a
			// string; for i = 0 the key is
			// InnerListSslVpnClientCertsResponse.SslVpnClientCertKeys[0].CreateTime.
			sslVpnClientCertKey.setCreateTime(_ctx.longValue("InnerListSslVpnClientCertsResponse.SslVpnClientCertKeys["+ i +"].CreateTime"));
			sslVpnClientCertKey.setEndTime(_ctx.longValue("InnerListSslVpnClientCertsResponse.SslVpnClientCertKeys["+ i +"].EndTime"));
			sslVpnClientCertKey.setStatus(_ctx.stringValue("InnerListSslVpnClientCertsResponse.SslVpnClientCertKeys["+ i +"].Status"));
			sslVpnClientCertKeys.add(sslVpnClientCertKey);
		}
		innerListSslVpnClientCertsResponse.setSslVpnClientCertKeys(sslVpnClientCertKeys);
	 
	 	return innerListSslVpnClientCertsResponse;
	}
}
