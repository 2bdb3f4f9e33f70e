/*
 * Populates a caller-supplied InnerCreateNFVApplianceResponse from an UnmarshallerContext, where
 * every value sits under a dotted key rooted at InnerCreateNFVApplianceResponse. The single method
 * reads the request id, then builds an NFVAppliance with its scalar fields and two indexed lists,
 * Vips and Services, each read by looping over the count the context reports, and finally builds
 * an Event. Each nested object is fully filled before it is attached to its parent, and the
 * passed-in response is both mutated and returned. No state is kept between calls, since the class
 * has only this static method.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerCreateNFVApplianceResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerCreateNFVApplianceResponse.Event;
import com.aliyuncs.vpc_inner.model.v20160428.InnerCreateNFVApplianceResponse.NFVAppliance;

import java.util.ArrayList;
import java.util.List;

public class InnerCreateNFVApplianceResponseUnmarshaller {

	/**
	 * The response argument is written into rather than copied, so the caller's object and the
	 * return value are the same instance; the context must already hold the parsed response under
	 * these keys.
	 */
	public static InnerCreateNFVApplianceResponse unmarshall(InnerCreateNFVApplianceResponse innerCreateNFVApplianceResponse, UnmarshallerContext context) {
		
		innerCreateNFVApplianceResponse.setRequestId(context.stringValue("InnerCreateNFVApplianceResponse.RequestId"));

		// A new NFVAppliance is built on each call and is set on the response only at the end,
		// after its Vips and Services lists are in place.
		NFVAppliance nFVAppliance = new NFVAppliance();
		// AliUid, TargetVersion and CurrentVersion are read with longValue; the remaining
		// appliance fields are read as strings.
		nFVAppliance.setAliUid(context.longValue("InnerCreateNFVApplianceResponse.NFVAppliance.AliUid"));
		nFVAppliance.setBid(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.Bid"));
		nFVAppliance.setBusinessState(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.BusinessState"));
		nFVAppliance.setInstanceId(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.InstanceId"));
		nFVAppliance.setNamespace(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.Namespace"));
		nFVAppliance.setRegionNo(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.RegionNo"));
		nFVAppliance.setZoneNo(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.ZoneNo"));
		nFVAppliance.setVpcInstanceId(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.VpcInstanceId"));
		nFVAppliance.setVSwitchInstanceId(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.VSwitchInstanceId"));
		nFVAppliance.setTargetVersion(context.longValue("InnerCreateNFVApplianceResponse.NFVAppliance.TargetVersion"));
		nFVAppliance.setCurrentVersion(context.longValue("InnerCreateNFVApplianceResponse.NFVAppliance.CurrentVersion"));
		nFVAppliance.setName(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.Name"));
		nFVAppliance.setDescription(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.Description"));
		nFVAppliance.setState(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.State"));
		nFVAppliance.setGmtCreate(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.GmtCreate"));
		nFVAppliance.setGmtModify(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.GmtModify"));
		nFVAppliance.setBackend(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.Backend"));

		// The list is created before the loop, so a reported length of zero leaves an empty list
		// on the appliance rather than no list.
		List<com.aliyuncs.vpc_inner.model.v20160428.InnerCreateNFVApplianceResponse.NFVAppliance.Vip> vips = new ArrayList<com.aliyuncs.vpc_inner.model.v20160428.InnerCreateNFVApplianceResponse.NFVAppliance.Vip>();
		// The loop bound is looked up in the context again on every pass because it sits in the
		// for condition; element keys are built from the index, so for i = 1 the first lookup uses
		// InnerCreateNFVApplianceResponse.NFVAppliance.Vips[1].InstanceId.
		for (int i = 0; i < context.lengthValue("InnerCreateNFVApplianceResponse.NFVAppliance.Vips.Length"); i++) {
			com.aliyuncs.vpc_inner.model.v20160428.InnerCreateNFVApplianceResponse.NFVAppliance.Vip vip = new com.aliyuncs.vpc_inner.model.v20160428.InnerCreateNFVApplianceResponse.NFVAppliance.Vip();
			vip.setInstanceId(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InstanceId"));
			vip.setNamespace(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.Vips["+ i +"].Namespace"));
			vip.setTargetVersion(context.longValue("InnerCreateNFVApplianceResponse.NFVAppliance.Vips["+ i +"].TargetVersion"));
			vip.setCurrentVersion(context.longValue("InnerCreateNFVApplianceResponse.NFVAppliance.Vips["+ i +"].CurrentVersion"));
			vip.setIntranetIpInstanceId(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetIpInstanceId"));
			vip.setIntranetIpNamespace(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetIpNamespace"));
			vip.setIntranetIp(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetIp"));
			vip.setIntranetMaxBandwidthIn(context.longValue("InnerCreateNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetMaxBandwidthIn"));
			vip.setIntranetMaxBandwidthOut(context.longValue("InnerCreateNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetMaxBandwidthOut"));
			vip.setInternetIpInstanceId(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetIpInstanceId"));
			vip.setInternetIpNamespace(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetIpNamespace"));
			vip.setInternetIp(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetIp"));
			vip.setInternetMaxBandwidthIn(context.longValue("InnerCreateNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetMaxBandwidthIn"));
			vip.setInternetMaxBandwidthOut(context.longValue("InnerCreateNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetMaxBandwidthOut"));
			// InUse is the only field here read with integerValue; bandwidths and versions use
			// longValue and the rest are strings.
			vip.setInUse(context.integerValue("InnerCreateNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InUse"));
			vip.setApplianceBusinessState(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.Vips["+ i +"].ApplianceBusinessState"));
			vip.setServiceBusinessState(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.Vips["+ i +"].ServiceBusinessState"));

			// Elements are appended in index order, so list position i holds the Vip read from
			// Vips[i].
			vips.add(vip);
		}
		nFVAppliance.setVips(vips);

		// Services follow the same pattern as Vips: an empty list when the length is zero, and
		// per-index keys such as
		// InnerCreateNFVApplianceResponse.NFVAppliance.Services[0].Namespace, with only four
		// fields per element.
		List<com.aliyuncs.vpc_inner.model.v20160428.InnerCreateNFVApplianceResponse.NFVAppliance.Service> services = new ArrayList<com.aliyuncs.vpc_inner.model.v20160428.InnerCreateNFVApplianceResponse.NFVAppliance.Service>();
		for (int i = 0; i < context.lengthValue("InnerCreateNFVApplianceResponse.NFVAppliance.Services.Length"); i++) {
			com.aliyuncs.vpc_inner.model.v20160428.InnerCreateNFVApplianceResponse.NFVAppliance.Service service = new com.aliyuncs.vpc_inner.model.v20160428.InnerCreateNFVApplianceResponse.NFVAppliance.Service();
			service.setInstanceId(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.Services["+ i +"].InstanceId"));
			service.setNamespace(context.stringValue("InnerCreateNFVApplianceResponse.NFVAppliance.Services["+ i +"].Namespace"));
			service.setTargetVersion(context.longValue("InnerCreateNFVApplianceResponse.NFVAppliance.Services["+ i +"].TargetVersion"));
			service.setCurrentVersion(context.longValue("InnerCreateNFVApplianceResponse.NFVAppliance.Services["+ i +"].CurrentVersion"));

			services.add(service);
		}
		nFVAppliance.setServices(services);
		// The appliance is attached only after both of its lists have been set on it.
		innerCreateNFVApplianceResponse.setNFVAppliance(nFVAppliance);

		// Event is read from keys directly under the response root, not under NFVAppliance, so its
		// lookups do not depend on the appliance and could run in either order.
		Event event = new Event();
		event.setId(context.longValue("InnerCreateNFVApplianceResponse.Event.Id"));
		event.setRegionNo(context.stringValue("InnerCreateNFVApplianceResponse.Event.RegionNo"));
		event.setInstanceId(context.stringValue("InnerCreateNFVApplianceResponse.Event.InstanceId"));
		event.setNamespace(context.stringValue("InnerCreateNFVApplianceResponse.Event.Namespace"));
		event.setSourceInstanceId(context.stringValue("InnerCreateNFVApplianceResponse.Event.SourceInstanceId"));
		event.setSourceNamespace(context.stringValue("InnerCreateNFVApplianceResponse.Event.SourceNamespace"));
		event.setSchedulerIp(context.stringValue("InnerCreateNFVApplianceResponse.Event.SchedulerIp"));
		event.setHandlerIp(context.stringValue("InnerCreateNFVApplianceResponse.Event.HandlerIp"));
		event.setState(context.stringValue("InnerCreateNFVApplianceResponse.Event.State"));
		event.setScheduleState(context.stringValue("InnerCreateNFVApplianceResponse.Event.ScheduleState"));
		event.setMessage(context.stringValue("InnerCreateNFVApplianceResponse.Event.Message"));
		event.setData(context.stringValue("InnerCreateNFVApplianceResponse.Event.Data"));
		event.setDataSchemaNamespace(context.stringValue("InnerCreateNFVApplianceResponse.Event.DataSchemaNamespace"));
		event.setGmtCreate(context.stringValue("InnerCreateNFVApplianceResponse.Event.GmtCreate"));
		event.setGmtModify(context.stringValue("InnerCreateNFVApplianceResponse.Event.GmtModify"));
		event.setGmtScheduled(context.stringValue("InnerCreateNFVApplianceResponse.Event.GmtScheduled"));
		event.setTimeoutRetryPolicy(context.stringValue("InnerCreateNFVApplianceResponse.Event.TimeoutRetryPolicy"));
		event.setDelayPolicy(context.stringValue("InnerCreateNFVApplianceResponse.Event.DelayPolicy"));
		event.setContext(context.stringValue("InnerCreateNFVApplianceResponse.Event.Context"));
		event.setPriority(context.stringValue("InnerCreateNFVApplianceResponse.Event.Priority"));
		// HandledTimes and MaxHandleTimes, like Id, are read as longs; every other Event field is
		// a string.
		event.setHandledTimes(context.longValue("InnerCreateNFVApplianceResponse.Event.HandledTimes"));
		event.setMaxHandleTimes(context.longValue("InnerCreateNFVApplianceResponse.Event.MaxHandleTimes"));
		innerCreateNFVApplianceResponse.setEvent(event);
	 
	 	// Returns the same instance that was passed in, now holding the request id, the appliance
	 	// and the event.
	 	return innerCreateNFVApplianceResponse;
	}
}
