/*
 * Fills a caller-supplied response from a flattened reply rooted at
 * "InnerGetNFVServiceInApplianceResponse". Besides the request id, the reply holds one nested
 * NFVApplianceService object and one Event object rather than top-level arrays. The service object
 * is filled in full, including its own list of NFVApplianceServiceVip entries read by count and
 * index, before it is attached to the response. The Event is then built and attached the same way.
 * No state is kept, and the instance passed in is the one returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVServiceInApplianceResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVServiceInApplianceResponse.Event;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVServiceInApplianceResponse.NFVApplianceService;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVip;

import java.util.ArrayList;
import java.util.List;

public class InnerGetNFVServiceInApplianceResponseUnmarshaller {

	/**
	 * Both nested objects are created new on every call and set on the response unconditionally,
	 * with no check for whether their keys exist. Any service or event the response held before is
	 * therefore replaced.
	 */
	public static InnerGetNFVServiceInApplianceResponse unmarshall(InnerGetNFVServiceInApplianceResponse innerGetNFVServiceInApplianceResponse, UnmarshallerContext context) {
		innerGetNFVServiceInApplianceResponse.setRequestId(context.stringValue("InnerGetNFVServiceInApplianceResponse.RequestId"));

		NFVApplianceService nFVApplianceService = new NFVApplianceService();
		nFVApplianceService.setApplianceInstanceId(context.stringValue("InnerGetNFVServiceInApplianceResponse.NFVApplianceService.ApplianceInstanceId"));
		nFVApplianceService.setApplianceNamespace(context.stringValue("InnerGetNFVServiceInApplianceResponse.NFVApplianceService.ApplianceNamespace"));
		nFVApplianceService.setServiceInstanceId(context.stringValue("InnerGetNFVServiceInApplianceResponse.NFVApplianceService.ServiceInstanceId"));
		nFVApplianceService.setServiceNamespace(context.stringValue("InnerGetNFVServiceInApplianceResponse.NFVApplianceService.ServiceNamespace"));
		// The target and current version fields are read with longValue, unlike the string fields
		// around them.
		nFVApplianceService.setServiceTargetVersion(context.longValue("InnerGetNFVServiceInApplianceResponse.NFVApplianceService.ServiceTargetVersion"));
		nFVApplianceService.setServiceCurrentVersion(context.longValue("InnerGetNFVServiceInApplianceResponse.NFVApplianceService.ServiceCurrentVersion"));
		nFVApplianceService.setServiceData(context.stringValue("InnerGetNFVServiceInApplianceResponse.NFVApplianceService.ServiceData"));
		nFVApplianceService.setServiceManagementType(context.stringValue("InnerGetNFVServiceInApplianceResponse.NFVApplianceService.ServiceManagementType"));

		// VIP keys sit one level deeper, under "NFVApplianceService.NFVApplianceServiceVips",
		// following the nesting of the model.
		List<NFVApplianceServiceVip> nFVApplianceServiceVips = new ArrayList<NFVApplianceServiceVip>();
		// The count is re-read on every pass. A Length of 0 gives an empty list, which is still
		// stored on the service object.
		for (int i = 0; i < context.lengthValue("InnerGetNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVips.Length"); i++) {
			NFVApplianceServiceVip nFVApplianceServiceVip = new NFVApplianceServiceVip();
			// For i = 0 the key is
			// "InnerGetNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVips[0].InstanceId",
			// and entries are appended in index order.
			nFVApplianceServiceVip.setInstanceId(context.stringValue("InnerGetNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].InstanceId"));
			nFVApplianceServiceVip.setNamespace(context.stringValue("InnerGetNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].Namespace"));
			nFVApplianceServiceVip.setIntranetIpInstanceId(context.stringValue("InnerGetNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].IntranetIpInstanceId"));
			// These namespace keys are "IntranetIpNamespace" and "InternetIpNamespace", not the
			// "IntranetIpInstanceNamespace" form used by the Ip entries in the detail
			// unmarshallers, so key strings cannot be shared between the two shapes.
			nFVApplianceServiceVip.setIntranetIpNamespace(context.stringValue("InnerGetNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].IntranetIpNamespace"));
			nFVApplianceServiceVip.setIntranetIp(context.stringValue("InnerGetNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].IntranetIp"));
			nFVApplianceServiceVip.setInternetIpInstanceId(context.stringValue("InnerGetNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].InternetIpInstanceId"));
			nFVApplianceServiceVip.setInternetIpNamespace(context.stringValue("InnerGetNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].InternetIpNamespace"));
			nFVApplianceServiceVip.setInternetIp(context.stringValue("InnerGetNFVServiceInApplianceResponse.NFVApplianceService.NFVApplianceServiceVips["+ i +"].InternetIp"));
			nFVApplianceServiceVips.add(nFVApplianceServiceVip);
		}
		// The VIP list is stored on the service object, not on the response itself.
		nFVApplianceService.setNFVApplianceServiceVips(nFVApplianceServiceVips);

		innerGetNFVServiceInApplianceResponse.setNFVApplianceService(nFVApplianceService);

		Event event = new Event();
		// Id, HandledTimes and MaxHandleTimes are the only Event fields read with longValue. The
		// rest, including GmtCreate, GmtModify and GmtScheduled, are read as strings and left
		// unparsed.
		event.setId(context.longValue("InnerGetNFVServiceInApplianceResponse.Event.Id"));
		event.setRegionNo(context.stringValue("InnerGetNFVServiceInApplianceResponse.Event.RegionNo"));
		event.setInstanceId(context.stringValue("InnerGetNFVServiceInApplianceResponse.Event.InstanceId"));
		event.setNamespace(context.stringValue("InnerGetNFVServiceInApplianceResponse.Event.Namespace"));
		event.setSourceInstanceId(context.stringValue("InnerGetNFVServiceInApplianceResponse.Event.SourceInstanceId"));
		event.setSourceNamespace(context.stringValue("InnerGetNFVServiceInApplianceResponse.Event.SourceNamespace"));
		event.setSchedulerIp(context.stringValue("InnerGetNFVServiceInApplianceResponse.Event.SchedulerIp"));
		event.setHandlerIp(context.stringValue("InnerGetNFVServiceInApplianceResponse.Event.HandlerIp"));
		event.setState(context.stringValue("InnerGetNFVServiceInApplianceResponse.Event.State"));
		event.setScheduleState(context.stringValue("InnerGetNFVServiceInApplianceResponse.Event.ScheduleState"));
		event.setMessage(context.stringValue("InnerGetNFVServiceInApplianceResponse.Event.Message"));
		event.setData(context.stringValue("InnerGetNFVServiceInApplianceResponse.Event.Data"));
		event.setDataSchemaNamespace(context.stringValue("InnerGetNFVServiceInApplianceResponse.Event.DataSchemaNamespace"));
		event.setGmtCreate(context.stringValue("InnerGetNFVServiceInApplianceResponse.Event.GmtCreate"));
		event.setGmtModify(context.stringValue("InnerGetNFVServiceInApplianceResponse.Event.GmtModify"));
		event.setGmtScheduled(context.stringValue("InnerGetNFVServiceInApplianceResponse.Event.GmtScheduled"));
		event.setTimeoutRetryPolicy(context.stringValue("InnerGetNFVServiceInApplianceResponse.Event.TimeoutRetryPolicy"));
		event.setDelayPolicy(context.stringValue("InnerGetNFVServiceInApplianceResponse.Event.DelayPolicy"));
		event.setContext(context.stringValue("InnerGetNFVServiceInApplianceResponse.Event.Context"));
		event.setPriority(context.stringValue("InnerGetNFVServiceInApplianceResponse.Event.Priority"));
		event.setHandledTimes(context.longValue("InnerGetNFVServiceInApplianceResponse.Event.HandledTimes"));
		event.setMaxHandleTimes(context.longValue("InnerGetNFVServiceInApplianceResponse.Event.MaxHandleTimes"));

		innerGetNFVServiceInApplianceResponse.setEvent(event);
	 
	 	// Returns the argument itself, now carrying the service, its VIP list and the event.
	 	return innerGetNFVServiceInApplianceResponse;
	}
}
