/*
 * Copies a flat key-value view of an add-service-to-appliance reply into the response object the
 * caller passes in, and returns that same object. Each value is read by a dotted path rooted at
 * InnerAddNFVServiceToApplianceResponse. The method builds a nested service object, including an
 * indexed list of VIP entries, then a separate event object, and attaches both to the response. No
 * state is kept between calls, so the static method can be called once per reply with any context.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerAddNFVServiceToApplianceResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerAddNFVServiceToApplianceResponse.Event;
import com.aliyuncs.vpc_inner.model.v20160428.InnerAddNFVServiceToApplianceResponse.NFVApplianceService;
import com.aliyuncs.vpc_inner.model.v20160428.InnerAddNFVServiceToApplianceResponse.NFVApplianceService.NFVApplianceServiceVip;

import java.util.ArrayList;
import java.util.List;

public class InnerAddNFVServiceToApplianceResponseUnmarshaller {

	/**
	 * The response argument is filled in place and the same reference is returned; passing null
	 * fails at the first setter with a NullPointerException.
	 */
	public static InnerAddNFVServiceToApplianceResponse unmarshall(InnerAddNFVServiceToApplianceResponse innerAddNFVServiceToApplianceResponse, UnmarshallerContext _ctx) {
		
		innerAddNFVServiceToApplianceResponse.setRequestId(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.RequestId"));

		// The service object is filled completely, VIP list included, before it is attached to the
		// response further down.
		NFVApplianceService nFVApplianceService = new NFVApplianceService();
		nFVApplianceService.setApplianceInstanceId(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.NFVApplianceService.ApplianceInstanceId"));
		nFVApplianceService.setApplianceNamespace(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.NFVApplianceService.ApplianceNamespace"));
		nFVApplianceService.setServiceInstanceId(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.NFVApplianceService.ServiceInstanceId"));
		nFVApplianceService.setServiceNamespace(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.NFVApplianceService.ServiceNamespace"));
		// The target and current versions are read with longValue, while every other service field
		// stays a string.
		nFVApplianceService.setServiceTargetVersion(_ctx.longValue("InnerAddNFVServiceToApplianceResponse.NFVApplianceService.ServiceTargetVersion"));
		nFVApplianceService.setServiceCurrentVersion(_ctx.longValue("InnerAddNFVServiceToApplianceResponse.NFVApplianceService.ServiceCurrentVersion"));
		// ServiceData is copied as an opaque string; nothing here parses or validates its
		// contents.
		nFVApplianceService.setServiceData(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.NFVApplianceService.ServiceData"));
		nFVApplianceService.setServiceManagementType(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.NFVApplianceService.ServiceManagementType"));

		// The list starts empty, so a reply whose length key yields 0 leaves the service with an
		// empty list rather than null.
		List<NFVApplianceServiceVip> nFVApplianceServiceVips = new ArrayList<NFVApplianceServiceVip>();
		// The Length key sits in the loop condition, so it is read again on every pass; index i is
		// spliced into each key, so with i = 2 the first read is
		// InnerAddNFVServiceToApplianceResponse.NFVApplianceService.NFVApplianceServiceVips[2].InstanceId.
		for (int i = 0; i < _ctx.lengthValue("InnerAddNFVServiceToApplianceResponse.NFVApplianceService.NFVApplianceServiceVips.Length"); i++) {
			// A fresh VIP object per index keeps entries independent; reusing one object would
			// leave every list slot holding the last entry's values.
			NFVApplianceServiceVip nFVApplianceServiceVip = new NFVApplianceServiceVip();
			nFVApplianceServiceVip.setInstanceId(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].InstanceId"));
			nFVApplianceServiceVip.setNamespace(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].Namespace"));
			nFVApplianceServiceVip.setIntranetIpInstanceId(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].IntranetIpInstanceId"));
			nFVApplianceServiceVip.setIntranetIpNamespace(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].IntranetIpNamespace"));
			nFVApplianceServiceVip.setIntranetIp(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].IntranetIp"));
			nFVApplianceServiceVip.setInternetIpInstanceId(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].InternetIpInstanceId"));
			nFVApplianceServiceVip.setInternetIpNamespace(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].InternetIpNamespace"));
			nFVApplianceServiceVip.setInternetIp(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].InternetIp"));

			// Entries are appended in index order, so list position i matches element i of the
			// reply.
			nFVApplianceServiceVips.add(nFVApplianceServiceVip);
		}
		nFVApplianceService.setNFVApplianceServiceVips(nFVApplianceServiceVips);

		innerAddNFVServiceToApplianceResponse.setNFVApplianceService(nFVApplianceService);

		// The event is read from its own subtree and shares no values with the service object
		// built above.
		Event event = new Event();
		// The id and the two handle counters further down use longValue; timestamps, policies,
		// context and priority remain unparsed strings.
		event.setId(_ctx.longValue("InnerAddNFVServiceToApplianceResponse.Event.Id"));
		event.setRegionNo(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.Event.RegionNo"));
		event.setInstanceId(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.Event.InstanceId"));
		event.setNamespace(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.Event.Namespace"));
		event.setSourceInstanceId(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.Event.SourceInstanceId"));
		event.setSourceNamespace(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.Event.SourceNamespace"));
		event.setSchedulerIp(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.Event.SchedulerIp"));
		event.setHandlerIp(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.Event.HandlerIp"));
		event.setState(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.Event.State"));
		event.setScheduleState(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.Event.ScheduleState"));
		event.setMessage(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.Event.Message"));
		event.setData(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.Event.Data"));
		event.setDataSchemaNamespace(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.Event.DataSchemaNamespace"));
		event.setGmtCreate(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.Event.GmtCreate"));
		event.setGmtModify(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.Event.GmtModify"));
		event.setGmtScheduled(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.Event.GmtScheduled"));
		event.setTimeoutRetryPolicy(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.Event.TimeoutRetryPolicy"));
		event.setDelayPolicy(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.Event.DelayPolicy"));
		event.setContext(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.Event.Context"));
		event.setPriority(_ctx.stringValue("InnerAddNFVServiceToApplianceResponse.Event.Priority"));
		event.setHandledTimes(_ctx.longValue("InnerAddNFVServiceToApplianceResponse.Event.HandledTimes"));
		event.setMaxHandleTimes(_ctx.longValue("InnerAddNFVServiceToApplianceResponse.Event.MaxHandleTimes"));

		innerAddNFVServiceToApplianceResponse.setEvent(event);
	 
	 	// The instance passed in is returned, now holding the request id, the service with its
	 	// VIPs, and the event.
	 	return innerAddNFVServiceToApplianceResponse;
	}
}
