/*
 * Fills a caller-supplied InnerUpdateNFVServiceInApplianceResponse from an UnmarshallerContext by
 * key path. It reads the request id first, then one NFVApplianceService holding a list of
 * NFVApplianceServiceVip entries, then one Event. The list size comes from a ".Length" key, and
 * each entry's fields are read with its index spliced into the path. The nested service is
 * attached to the response only after its scalar fields and its list are complete, and the given
 * response is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerUpdateNFVServiceInApplianceResponse;

import java.util.ArrayList;
import java.util.List;

public class InnerUpdateNFVServiceInApplianceResponseUnmarshaller {

	/**
	 * Works in place on the argument, so a null response cannot be handled. The returned value is
	 * the same reference that was passed in.
	 */
	public static InnerUpdateNFVServiceInApplianceResponse unmarshall(InnerUpdateNFVServiceInApplianceResponse innerUpdateNFVServiceInApplianceResponse, UnmarshallerContext context) {
		
		innerUpdateNFVServiceInApplianceResponse.setRequestId(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.RequestId"));

		// The service object is created unconditionally, so the response always ends up with one
		// attached, whatever the payload contained.
		InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService nFVApplianceService = new InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService();
		nFVApplianceService.setApplianceInstanceId(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.ApplianceInstanceId"));
		nFVApplianceService.setApplianceNamespace(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.ApplianceNamespace"));
		nFVApplianceService.setServiceInstanceId(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.ServiceInstanceId"));
		nFVApplianceService.setServiceNamespace(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.ServiceNamespace"));
		// The two version fields are read as longs, while ServiceData stays an unparsed string.
		nFVApplianceService.setServiceTargetVersion(context.longValue("InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.ServiceTargetVersion"));
		nFVApplianceService.setServiceCurrentVersion(context.longValue("InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.ServiceCurrentVersion"));
		nFVApplianceService.setServiceData(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.ServiceData"));
		nFVApplianceService.setServiceManagementType(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.ServiceManagementType"));

		// The list is created before the loop, so when the length is zero the service receives an
		// empty list rather than no list.
		List<InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVip> nFVApplianceServiceVips = new ArrayList<InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVip>();
		// The bound is re-read from the context on every pass. With Length 2, the loop runs for i
		// = 0 and i = 1 and reads keys such as "...NFVApplianceServiceVips[0].InstanceId", then
		// "...NFVApplianceServiceVips[1].InstanceId".
		for (int i = 0; i < context.lengthValue("InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVips.Length"); i++) {
			// A fresh entry per index keeps entries from sharing state.
			InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVip nFVApplianceServiceVip = new InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVip();
			nFVApplianceServiceVip.setInstanceId(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].InstanceId"));
			nFVApplianceServiceVip.setNamespace(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].Namespace"));
			// These keys use IntranetIpNamespace and InternetIpNamespace. The Ip entries in
			// InnerUpdateNFVServiceResponse use IntranetIpInstanceNamespace instead, so key
			// strings cannot be copied between the two files unchanged.
			nFVApplianceServiceVip.setIntranetIpInstanceId(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].IntranetIpInstanceId"));
			nFVApplianceServiceVip.setIntranetIpNamespace(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].IntranetIpNamespace"));
			nFVApplianceServiceVip.setIntranetIp(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].IntranetIp"));
			nFVApplianceServiceVip.setInternetIpInstanceId(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].InternetIpInstanceId"));
			nFVApplianceServiceVip.setInternetIpNamespace(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].InternetIpNamespace"));
			nFVApplianceServiceVip.setInternetIp(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].InternetIp"));
			// Appending in loop order keeps each entry's list position equal to its payload index.
			nFVApplianceServiceVips.add(nFVApplianceServiceVip);
		}
		// The list is attached only after the loop finishes, so the service never refers to a
		// partly built list.
		nFVApplianceService.setNFVApplianceServiceVips(nFVApplianceServiceVips);
		innerUpdateNFVServiceInApplianceResponse.setNFVApplianceService(nFVApplianceService);

		// The Event fields mirror those in the VIP unmarshaller, but every key here is rooted at
		// "InnerUpdateNFVServiceInApplianceResponse.Event". Reusing that code means changing the
		// prefix.
		InnerUpdateNFVServiceInApplianceResponse.Event event = new InnerUpdateNFVServiceInApplianceResponse.Event();
		event.setId(context.longValue("InnerUpdateNFVServiceInApplianceResponse.Event.Id"));
		event.setRegionNo(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.Event.RegionNo"));
		event.setInstanceId(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.Event.InstanceId"));
		event.setNamespace(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.Event.Namespace"));
		event.setSourceInstanceId(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.Event.SourceInstanceId"));
		event.setSourceNamespace(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.Event.SourceNamespace"));
		event.setSchedulerIp(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.Event.SchedulerIp"));
		event.setHandlerIp(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.Event.HandlerIp"));
		event.setState(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.Event.State"));
		event.setScheduleState(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.Event.ScheduleState"));
		event.setMessage(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.Event.Message"));
		event.setData(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.Event.Data"));
		event.setDataSchemaNamespace(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.Event.DataSchemaNamespace"));
		event.setGmtCreate(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.Event.GmtCreate"));
		event.setGmtModify(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.Event.GmtModify"));
		event.setGmtScheduled(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.Event.GmtScheduled"));
		event.setTimeoutRetryPolicy(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.Event.TimeoutRetryPolicy"));
		event.setDelayPolicy(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.Event.DelayPolicy"));
		event.setContext(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.Event.Context"));
		event.setPriority(context.stringValue("InnerUpdateNFVServiceInApplianceResponse.Event.Priority"));
		// The counters are read as longs, like Id above, and copied without comparison.
		event.setHandledTimes(context.longValue("InnerUpdateNFVServiceInApplianceResponse.Event.HandledTimes"));
		event.setMaxHandleTimes(context.longValue("InnerUpdateNFVServiceInApplianceResponse.Event.MaxHandleTimes"));
		innerUpdateNFVServiceInApplianceResponse.setEvent(event);
	 
	    // Returns the argument, now holding the request id, the service with its VIP list, and the
	    // event.
	    return innerUpdateNFVServiceInApplianceResponse;
	}
}
