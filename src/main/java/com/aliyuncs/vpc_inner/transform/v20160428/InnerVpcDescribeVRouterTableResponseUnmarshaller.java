/*
 * Fills a paged listing of virtual router tables, where each table also carries a list of route
 * entries held as plain strings. Top-level status and paging fields are read first. An outer loop
 * then builds one VRouterTable per index, and an inner loop collects that table's entries using
 * keys with two indices. Each table gets its entry list before it is added, and the table list is
 * set on the caller's response, which is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVRouterTableResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeVRouterTableResponse.VRouterTable;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeVRouterTableResponseUnmarshaller {

	public static InnerVpcDescribeVRouterTableResponse unmarshall(InnerVpcDescribeVRouterTableResponse innerVpcDescribeVRouterTableResponse, UnmarshallerContext context) {
		innerVpcDescribeVRouterTableResponse.setRequestId(context.stringValue("InnerVpcDescribeVRouterTableResponse.RequestId"));
		// Success is read as a boolean while HttpStatusCode is kept as a string; Page, PageSize
		// and TotalCount are integers.
		innerVpcDescribeVRouterTableResponse.setSuccess(context.booleanValue("InnerVpcDescribeVRouterTableResponse.Success"));
		innerVpcDescribeVRouterTableResponse.setHttpStatusCode(context.stringValue("InnerVpcDescribeVRouterTableResponse.HttpStatusCode"));
		innerVpcDescribeVRouterTableResponse.setMessage(context.stringValue("InnerVpcDescribeVRouterTableResponse.Message"));
		innerVpcDescribeVRouterTableResponse.setPage(context.integerValue("InnerVpcDescribeVRouterTableResponse.Page"));
		innerVpcDescribeVRouterTableResponse.setPageSize(context.integerValue("InnerVpcDescribeVRouterTableResponse.PageSize"));
		innerVpcDescribeVRouterTableResponse.setTotalCount(context.integerValue("InnerVpcDescribeVRouterTableResponse.TotalCount"));

		List<VRouterTable> vRouterTables = new ArrayList<VRouterTable>();
		for (int i = 0; i < context.lengthValue("InnerVpcDescribeVRouterTableResponse.VRouterTables.Length"); i++) {
			VRouterTable vRouterTable = new VRouterTable();
			// Id and AliUid are the long-typed fields of a table; the others are strings.
			vRouterTable.setId(context.longValue("InnerVpcDescribeVRouterTableResponse.VRouterTables["+ i +"].Id"));
			vRouterTable.setRouterType(context.stringValue("InnerVpcDescribeVRouterTableResponse.VRouterTables["+ i +"].RouterType"));
			vRouterTable.setRouterInstanceId(context.stringValue("InnerVpcDescribeVRouterTableResponse.VRouterTables["+ i +"].RouterInstanceId"));
			vRouterTable.setDescription(context.stringValue("InnerVpcDescribeVRouterTableResponse.VRouterTables["+ i +"].Description"));
			vRouterTable.setName(context.stringValue("InnerVpcDescribeVRouterTableResponse.VRouterTables["+ i +"].Name"));
			vRouterTable.setInstanceId(context.stringValue("InnerVpcDescribeVRouterTableResponse.VRouterTables["+ i +"].InstanceId"));
			vRouterTable.setAliUid(context.longValue("InnerVpcDescribeVRouterTableResponse.VRouterTables["+ i +"].AliUid"));
			vRouterTable.setBid(context.stringValue("InnerVpcDescribeVRouterTableResponse.VRouterTables["+ i +"].Bid"));
			vRouterTable.setType(context.stringValue("InnerVpcDescribeVRouterTableResponse.VRouterTables["+ i +"].Type"));
			vRouterTable.setStatus(context.stringValue("InnerVpcDescribeVRouterTableResponse.VRouterTables["+ i +"].Status"));

			// A new entry list for each table keeps the tables' entries apart; a zero length for a
			// table leaves an empty list on it.
			List<String> vRouterEntrys = new ArrayList<String>();
			for (int j = 0; j < context.lengthValue("InnerVpcDescribeVRouterTableResponse.VRouterTables["+ i +"].VRouterEntrys.Length"); j++) {
				// Entries are bare strings addressed by both indices, e.g. i = 1, j = 0 reads
				// InnerVpcDescribeVRouterTableResponse.VRouterTables[1].VRouterEntrys[0], and the
				// inner count key likewise embeds i.
				vRouterEntrys.add(context.stringValue("InnerVpcDescribeVRouterTableResponse.VRouterTables["+ i +"].VRouterEntrys["+ j +"]"));
			}
			vRouterTable.setVRouterEntrys(vRouterEntrys);

			vRouterTables.add(vRouterTable);
		}
		innerVpcDescribeVRouterTableResponse.setVRouterTables(vRouterTables);
	 
	 	return innerVpcDescribeVRouterTableResponse;
	}
}
