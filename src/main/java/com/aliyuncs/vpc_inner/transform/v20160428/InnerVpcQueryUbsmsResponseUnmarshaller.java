/*
 * Fills a Ubsms query response from an UnmarshallerContext. It reads status and paging fields,
 * then builds one UbsmsMessage per index under "UbsmsMessageList[i]" and attaches that list.
 * Unlike the sibling unmarshallers, this one mixes key casing: three top-level keys are lowercase.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryUbsmsResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcQueryUbsmsResponse.UbsmsMessage;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcQueryUbsmsResponseUnmarshaller {

	public static InnerVpcQueryUbsmsResponse unmarshall(InnerVpcQueryUbsmsResponse innerVpcQueryUbsmsResponse, UnmarshallerContext context) {
		innerVpcQueryUbsmsResponse.setRequestId(context.stringValue("InnerVpcQueryUbsmsResponse.RequestId"));
		// HttpStatusCode is read as an integer here, unlike the string form in the
		// reserved-instance order response.
		innerVpcQueryUbsmsResponse.setHttpStatusCode(context.integerValue("InnerVpcQueryUbsmsResponse.HttpStatusCode"));
		// The keys "code", "success" and "message" are lowercase while every other key is
		// capitalised. Changing their case changes the key that is looked up.
		innerVpcQueryUbsmsResponse.setCode(context.stringValue("InnerVpcQueryUbsmsResponse.code"));
		innerVpcQueryUbsmsResponse.setSuccess(context.booleanValue("InnerVpcQueryUbsmsResponse.success"));
		innerVpcQueryUbsmsResponse.setMessage(context.stringValue("InnerVpcQueryUbsmsResponse.message"));
		innerVpcQueryUbsmsResponse.setPageSize(context.integerValue("InnerVpcQueryUbsmsResponse.PageSize"));
		innerVpcQueryUbsmsResponse.setPageNumber(context.integerValue("InnerVpcQueryUbsmsResponse.PageNumber"));
		innerVpcQueryUbsmsResponse.setTotalCount(context.integerValue("InnerVpcQueryUbsmsResponse.TotalCount"));

		List<UbsmsMessage> ubsmsMessageList = new ArrayList<UbsmsMessage>();
		// The loop bound is re-read from "UbsmsMessageList.Length" each pass. For example, a
		// length of 2 builds messages from UbsmsMessageList[0] and UbsmsMessageList[1], in that
		// order.
		for (int i = 0; i < context.lengthValue("InnerVpcQueryUbsmsResponse.UbsmsMessageList.Length"); i++) {
			UbsmsMessage ubsmsMessage = new UbsmsMessage();
			ubsmsMessage.setGmtCreated(context.stringValue("InnerVpcQueryUbsmsResponse.UbsmsMessageList["+ i +"].GmtCreated"));
			ubsmsMessage.setGmtModified(context.stringValue("InnerVpcQueryUbsmsResponse.UbsmsMessageList["+ i +"].GmtModified"));
			ubsmsMessage.setInstanceId(context.stringValue("InnerVpcQueryUbsmsResponse.UbsmsMessageList["+ i +"].InstanceId"));
			// AliUid is read as a long and Status as an integer; the other message fields are
			// strings, including both Gmt timestamps.
			ubsmsMessage.setAliUid(context.longValue("InnerVpcQueryUbsmsResponse.UbsmsMessageList["+ i +"].AliUid"));
			ubsmsMessage.setStatus(context.integerValue("InnerVpcQueryUbsmsResponse.UbsmsMessageList["+ i +"].Status"));
			ubsmsMessage.setAction(context.stringValue("InnerVpcQueryUbsmsResponse.UbsmsMessageList["+ i +"].Action"));
			ubsmsMessage.setMessage(context.stringValue("InnerVpcQueryUbsmsResponse.UbsmsMessageList["+ i +"].Message"));
			ubsmsMessage.setResult(context.stringValue("InnerVpcQueryUbsmsResponse.UbsmsMessageList["+ i +"].Result"));
			ubsmsMessage.setToken(context.stringValue("InnerVpcQueryUbsmsResponse.UbsmsMessageList["+ i +"].Token"));

			ubsmsMessageList.add(ubsmsMessage);
		}
		// The list is set once after the loop, so it is empty, not absent, when the length is
		// zero.
		innerVpcQueryUbsmsResponse.setUbsmsMessageList(ubsmsMessageList);
	 return innerVpcQueryUbsmsResponse;
	}
}
