/*
 * Fills an InnerDeleteNFVServiceFromApplianceResponse from the flattened key/value view held by an
 * UnmarshallerContext. It reads each field under a dotted key path rooted at
 * "InnerDeleteNFVServiceFromApplianceResponse". The single static method writes into the response
 * object the caller passes in and returns that same object, so no new response is created. It
 * builds three parts in order: the request id, an NFVApplianceService with its list of VIP
 * entries, and an Event. Each nested object is attached to the response once it is filled.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDeleteNFVServiceFromApplianceResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDeleteNFVServiceFromApplianceResponse.Event;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDeleteNFVServiceFromApplianceResponse.NFVApplianceService;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDeleteNFVServiceFromApplianceResponse.NFVApplianceService.NFVApplianceServiceVip;

import java.util.ArrayList;
import java.util.List;

public class InnerDeleteNFVServiceFromApplianceResponseUnmarshaller {

	/**
	 * Every key is an exact string, so renaming a model field means changing the matching key here
	 * too; otherwise that value is read from a path the context does not hold. Numeric fields (the
	 * two service versions, the event id and the two handle counts) go through longValue, and all
	 * the others go through stringValue.
	 */
	public static InnerDeleteNFVServiceFromApplianceResponse unmarshall(InnerDeleteNFVServiceFromApplianceResponse innerDeleteNFVServiceFromApplianceResponse, UnmarshallerContext context) {
		innerDeleteNFVServiceFromApplianceResponse.setRequestId(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.RequestId"));

		// The service object is filled in full, including its VIP list, before it is attached to
		// the response. The VIP list is attached to the service only after the loop has added
		// every entry.
		NFVApplianceService nFVApplianceService = new NFVApplianceService();
		nFVApplianceService.setApplianceInstanceId(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.NFVApplianceService.ApplianceInstanceId"));
		nFVApplianceService.setApplianceNamespace(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.NFVApplianceService.ApplianceNamespace"));
		nFVApplianceService.setServiceInstanceId(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.NFVApplianceService.ServiceInstanceId"));
		nFVApplianceService.setServiceNamespace(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.NFVApplianceService.ServiceNamespace"));
		nFVApplianceService.setServiceTargetVersion(context.longValue("InnerDeleteNFVServiceFromApplianceResponse.NFVApplianceService.ServiceTargetVersion"));
		nFVApplianceService.setServiceCurrentVersion(context.longValue("InnerDeleteNFVServiceFromApplianceResponse.NFVApplianceService.ServiceCurrentVersion"));
		nFVApplianceService.setServiceData(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.NFVApplianceService.ServiceData"));
		nFVApplianceService.setServiceManagementType(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.NFVApplianceService.ServiceManagementType"));

		// A fresh list is created on each call, so a service never shares its VIP list with an
		// earlier response. If the Length key gives zero, the loop body never runs and the service
		// is given an empty list rather than no list.
		List<NFVApplianceServiceVip> nFVApplianceServiceVips = new ArrayList<NFVApplianceServiceVip>();
		// The Length key gives the number of VIP entries, and it is read again on every pass
		// because the loop condition calls lengthValue each time. For i = 1 the keys take the form
		// ...NFVApplianceServiceVips[1].InstanceId. Indices therefore run from 0 to Length minus
		// 1, and the list keeps that order.
		for (int i = 0; i < context.lengthValue("InnerDeleteNFVServiceFromApplianceResponse.NFVApplianceService.NFVApplianceServiceVips.Length"); i++) {
			NFVApplianceServiceVip nFVApplianceServiceVip = new NFVApplianceServiceVip();
			nFVApplianceServiceVip.setInstanceId(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].InstanceId"));
			nFVApplianceServiceVip.setNamespace(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].Namespace"));
			nFVApplianceServiceVip.setIntranetIpInstanceId(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].IntranetIpInstanceId"));
			nFVApplianceServiceVip.setIntranetIpNamespace(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].IntranetIpNamespace"));
			nFVApplianceServiceVip.setIntranetIp(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].IntranetIp"));
			nFVApplianceServiceVip.setInternetIpInstanceId(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].InternetIpInstanceId"));
			nFVApplianceServiceVip.setInternetIpNamespace(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].InternetIpNamespace"));
			nFVApplianceServiceVip.setInternetIp(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].InternetIp"));
			nFVApplianceServiceVips.add(nFVApplianceServiceVip);
		}
		nFVApplianceService.setNFVApplianceServiceVips(nFVApplianceServiceVips);
		innerDeleteNFVServiceFromApplianceResponse.setNFVApplianceService(nFVApplianceService);

		// The Event is read from its own sibling path under the response root, independent of the
		// service object. Its time fields (GmtCreate, GmtModify, GmtScheduled) are kept as raw
		// strings with no parsing, while Id, HandledTimes and MaxHandleTimes are read as long
		// values.
		Event event = new Event();
		event.setId(context.longValue("InnerDeleteNFVServiceFromApplianceResponse.Event.Id"));
		event.setRegionNo(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.Event.RegionNo"));
		event.setInstanceId(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.Event.InstanceId"));
		event.setNamespace(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.Event.Namespace"));
		event.setSourceInstanceId(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.Event.SourceInstanceId"));
		event.setSourceNamespace(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.Event.SourceNamespace"));
		event.setSchedulerIp(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.Event.SchedulerIp"));
		event.setHandlerIp(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.Event.HandlerIp"));
		event.setState(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.Event.State"));
		event.setScheduleState(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.Event.ScheduleState"));
		event.setMessage(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.Event.Message"));
		event.setData(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.Event.Data"));
		event.setDataSchemaNamespace(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.Event.DataSchemaNamespace"));
		event.setGmtCreate(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.Event.GmtCreate"));
		event.setGmtModify(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.Event.GmtModify"));
		event.setGmtScheduled(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.Event.GmtScheduled"));
		event.setTimeoutRetryPolicy(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.Event.TimeoutRetryPolicy"));
		event.setDelayPolicy(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.Event.DelayPolicy"));
		event.setContext(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.Event.Context"));
		event.setPriority(context.stringValue("InnerDeleteNFVServiceFromApplianceResponse.Event.Priority"));
		event.setHandledTimes(context.longValue("InnerDeleteNFVServiceFromApplianceResponse.Event.HandledTimes"));
		event.setMaxHandleTimes(context.longValue("InnerDeleteNFVServiceFromApplianceResponse.Event.MaxHandleTimes"));
		innerDeleteNFVServiceFromApplianceResponse.setEvent(event);
	 
	 	// Returns the argument itself, now populated, so a caller may keep using either reference.
	 	return innerDeleteNFVServiceFromApplianceResponse;
	}
}
