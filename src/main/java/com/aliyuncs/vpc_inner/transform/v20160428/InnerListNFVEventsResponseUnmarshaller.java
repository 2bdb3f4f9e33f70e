/*
 * Populates an InnerListNFVEventsResponse from the flat key space of an UnmarshallerContext and
 * returns the same instance. The request and paging fields come from fixed keys. Each index of the
 * NFVEvents array then becomes one Event, whose fields are read from keys ending in [i].Field, and
 * the finished list replaces the response's event list in a single call.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListNFVEventsResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerListNFVEventsResponse.Event;

import java.util.ArrayList;
import java.util.List;

public class InnerListNFVEventsResponseUnmarshaller {

	/**
	 * The caller owns the response object, which is filled in place, so a null argument fails on
	 * the first setter.
	 */
	public static InnerListNFVEventsResponse unmarshall(InnerListNFVEventsResponse innerListNFVEventsResponse, UnmarshallerContext _ctx) {
		
		innerListNFVEventsResponse.setRequestId(_ctx.stringValue("InnerListNFVEventsResponse.RequestId"));
		innerListNFVEventsResponse.setTotal(_ctx.integerValue("InnerListNFVEventsResponse.Total"));
		innerListNFVEventsResponse.setPageNo(_ctx.integerValue("InnerListNFVEventsResponse.PageNo"));
		innerListNFVEventsResponse.setPageSize(_ctx.integerValue("InnerListNFVEventsResponse.PageSize"));

		List<Event> nFVEvents = new ArrayList<Event>();
		// The loop bound is the NFVEvents.Length key, evaluated again before each iteration; a
		// length of 0 yields an empty list rather than leaving the field unset.
		for (int i = 0; i < _ctx.lengthValue("InnerListNFVEventsResponse.NFVEvents.Length"); i++) {
			Event event = new Event();
			// Id, HandledTimes and MaxHandleTimes go through longValue, while every other
			// per-event field, including the Gmt timestamps, is kept as text via stringValue.
			event.setId(_ctx.longValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].Id"));
			event.setRegionNo(_ctx.stringValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].RegionNo"));
			event.setInstanceId(_ctx.stringValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].InstanceId"));
			event.setNamespace(_ctx.stringValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].Namespace"));
			event.setSourceInstanceId(_ctx.stringValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].SourceInstanceId"));
			event.setSourceNamespace(_ctx.stringValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].SourceNamespace"));
			event.setSchedulerIp(_ctx.stringValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].SchedulerIp"));
			event.setHandlerIp(_ctx.stringValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].HandlerIp"));
			event.setState(_ctx.stringValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].State"));
			event.setScheduleState(_ctx.stringValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].ScheduleState"));
			event.setMessage(_ctx.stringValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].Message"));
			// Data and Context are stored as raw strings, and nothing here parses them further.
			event.setData(_ctx.stringValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].Data"));
			event.setDataSchemaNamespace(_ctx.stringValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].DataSchemaNamespace"));
			event.setGmtCreate(_ctx.stringValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].GmtCreate"));
			event.setGmtModify(_ctx.stringValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].GmtModify"));
			event.setGmtScheduled(_ctx.stringValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].GmtScheduled"));
			event.setTimeoutRetryPolicy(_ctx.stringValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].TimeoutRetryPolicy"));
			event.setDelayPolicy(_ctx.stringValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].DelayPolicy"));
			event.setContext(_ctx.stringValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].Context"));
			event.setPriority(_ctx.stringValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].Priority"));
			event.setHandledTimes(_ctx.longValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].HandledTimes"));
			event.setMaxHandleTimes(_ctx.longValue("InnerListNFVEventsResponse.NFVEvents["+ i +"].MaxHandleTimes"));
			// Events are appended in index order, so list position i corresponds to NFVEvents[i]
			// in the source keys.
			nFVEvents.add(event);
		}
		innerListNFVEventsResponse.setNFVEvents(nFVEvents);
	 
	 	return innerListNFVEventsResponse;
	}
}
