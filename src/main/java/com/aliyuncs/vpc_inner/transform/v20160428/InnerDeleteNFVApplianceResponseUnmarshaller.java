/*
 * Builds an InnerDeleteNFVApplianceResponse from the context's flat keys in three parts: the
 * request id, a nested NFVAppliance, and an Event. The appliance is filled with its scalar fields
 * first, then with a Vip list and a Service list read from indexed keys. Only after both lists are
 * attached is the appliance set on the response. The Event is read and attached last, and the
 * method returns the same response object it was given.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDeleteNFVApplianceResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDeleteNFVApplianceResponse.Event;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDeleteNFVApplianceResponse.NFVAppliance;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDeleteNFVApplianceResponse.NFVAppliance.Service;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDeleteNFVApplianceResponse.NFVAppliance.Vip;

import java.util.ArrayList;
import java.util.List;

public class InnerDeleteNFVApplianceResponseUnmarshaller {

	/**
	 * Every key read here starts with the InnerDeleteNFVApplianceResponse prefix. Nested values
	 * add a path segment, as in InnerDeleteNFVApplianceResponse.NFVAppliance.Bid.
	 */
	public static InnerDeleteNFVApplianceResponse unmarshall(InnerDeleteNFVApplianceResponse innerDeleteNFVApplianceResponse, UnmarshallerContext context) {
		innerDeleteNFVApplianceResponse.setRequestId(context.stringValue("InnerDeleteNFVApplianceResponse.RequestId"));

		// A fresh NFVAppliance is created on every call, so nothing carries over from an appliance
		// the response held before.
		NFVAppliance nFVAppliance = new NFVAppliance();
		nFVAppliance.setAliUid(context.longValue("InnerDeleteNFVApplianceResponse.NFVAppliance.AliUid"));
		nFVAppliance.setBid(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Bid"));
		nFVAppliance.setBusinessState(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.BusinessState"));
		nFVAppliance.setInstanceId(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.InstanceId"));
		nFVAppliance.setNamespace(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Namespace"));
		nFVAppliance.setRegionNo(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.RegionNo"));
		nFVAppliance.setZoneNo(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.ZoneNo"));
		nFVAppliance.setVpcInstanceId(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.VpcInstanceId"));
		nFVAppliance.setVSwitchInstanceId(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.VSwitchInstanceId"));
		// TargetVersion and CurrentVersion, like AliUid, are read with longValue, while GmtCreate
		// and GmtModify are read as strings.
		nFVAppliance.setTargetVersion(context.longValue("InnerDeleteNFVApplianceResponse.NFVAppliance.TargetVersion"));
		nFVAppliance.setCurrentVersion(context.longValue("InnerDeleteNFVApplianceResponse.NFVAppliance.CurrentVersion"));
		nFVAppliance.setName(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Name"));
		nFVAppliance.setDescription(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Description"));
		nFVAppliance.setState(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.State"));
		nFVAppliance.setGmtCreate(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.GmtCreate"));
		nFVAppliance.setGmtModify(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.GmtModify"));
		nFVAppliance.setBackend(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Backend"));

		// The Vips.Length key gives the number of entries, and it is read again on every pass
		// because lengthValue is called in the loop condition. With a length of 3, the loop reads
		// indexes 0, 1 and 2, for example
		// InnerDeleteNFVApplianceResponse.NFVAppliance.Vips[2].IntranetIp. A length of 0 yields an
		// empty list.
		List<Vip> vips = new ArrayList<Vip>();
		for (int i = 0; i < context.lengthValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Vips.Length"); i++) {
			Vip vip = new Vip();
			vip.setInstanceId(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InstanceId"));
			vip.setNamespace(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Vips["+ i +"].Namespace"));
			vip.setTargetVersion(context.longValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Vips["+ i +"].TargetVersion"));
			vip.setCurrentVersion(context.longValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Vips["+ i +"].CurrentVersion"));
			vip.setIntranetIpInstanceId(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetIpInstanceId"));
			vip.setIntranetIpNamespace(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetIpNamespace"));
			vip.setIntranetIp(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetIp"));
			vip.setIntranetMaxBandwidthIn(context.longValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetMaxBandwidthIn"));
			vip.setIntranetMaxBandwidthOut(context.longValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetMaxBandwidthOut"));
			vip.setInternetIpInstanceId(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetIpInstanceId"));
			vip.setInternetIpNamespace(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetIpNamespace"));
			vip.setInternetIp(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetIp"));
			vip.setInternetMaxBandwidthIn(context.longValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetMaxBandwidthIn"));
			vip.setInternetMaxBandwidthOut(context.longValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetMaxBandwidthOut"));
			// InUse is the only field in this method read with integerValue. The bandwidth and
			// version fields around it use longValue.
			vip.setInUse(context.integerValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InUse"));
			vip.setApplianceBusinessState(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Vips["+ i +"].ApplianceBusinessState"));
			vip.setServiceBusinessState(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Vips["+ i +"].ServiceBusinessState"));
			vips.add(vip);
		}
		// The Vip list is attached to the appliance even when empty.
		nFVAppliance.setVips(vips);

		// Services follow the same indexed pattern, driven by their own Services.Length key. Each
		// entry takes four fields, for example
		// InnerDeleteNFVApplianceResponse.NFVAppliance.Services[0].Namespace for index 0.
		List<Service> services = new ArrayList<Service>();
		for (int i = 0; i < context.lengthValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Services.Length"); i++) {
			Service service = new Service();
			service.setInstanceId(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Services["+ i +"].InstanceId"));
			service.setNamespace(context.stringValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Services["+ i +"].Namespace"));
			service.setTargetVersion(context.longValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Services["+ i +"].TargetVersion"));
			service.setCurrentVersion(context.longValue("InnerDeleteNFVApplianceResponse.NFVAppliance.Services["+ i +"].CurrentVersion"));
			services.add(service);
		}
		nFVAppliance.setServices(services);

		// The appliance is attached only after both of its lists are set, so the response never
		// holds a partly built appliance from this method.
		innerDeleteNFVApplianceResponse.setNFVAppliance(nFVAppliance);

		// The Event sits beside NFVAppliance under the response prefix, not inside it, so its keys
		// read InnerDeleteNFVApplianceResponse.Event.Field.
		Event event = new Event();
		event.setId(context.longValue("InnerDeleteNFVApplianceResponse.Event.Id"));
		event.setRegionNo(context.stringValue("InnerDeleteNFVApplianceResponse.Event.RegionNo"));
		event.setInstanceId(context.stringValue("InnerDeleteNFVApplianceResponse.Event.InstanceId"));
		event.setNamespace(context.stringValue("InnerDeleteNFVApplianceResponse.Event.Namespace"));
		event.setSourceInstanceId(context.stringValue("InnerDeleteNFVApplianceResponse.Event.SourceInstanceId"));
		event.setSourceNamespace(context.stringValue("InnerDeleteNFVApplianceResponse.Event.SourceNamespace"));
		event.setSchedulerIp(context.stringValue("InnerDeleteNFVApplianceResponse.Event.SchedulerIp"));
		event.setHandlerIp(context.stringValue("InnerDeleteNFVApplianceResponse.Event.HandlerIp"));
		event.setState(context.stringValue("InnerDeleteNFVApplianceResponse.Event.State"));
		event.setScheduleState(context.stringValue("InnerDeleteNFVApplianceResponse.Event.ScheduleState"));
		event.setMessage(context.stringValue("InnerDeleteNFVApplianceResponse.Event.Message"));
		event.setData(context.stringValue("InnerDeleteNFVApplianceResponse.Event.Data"));
		event.setDataSchemaNamespace(context.stringValue("InnerDeleteNFVApplianceResponse.Event.DataSchemaNamespace"));
		event.setGmtCreate(context.stringValue("InnerDeleteNFVApplianceResponse.Event.GmtCreate"));
		event.setGmtModify(context.stringValue("InnerDeleteNFVApplianceResponse.Event.GmtModify"));
		event.setGmtScheduled(context.stringValue("InnerDeleteNFVApplianceResponse.Event.GmtScheduled"));
		event.setTimeoutRetryPolicy(context.stringValue("InnerDeleteNFVApplianceResponse.Event.TimeoutRetryPolicy"));
		event.setDelayPolicy(context.stringValue("InnerDeleteNFVApplianceResponse.Event.DelayPolicy"));
		event.setContext(context.stringValue("InnerDeleteNFVApplianceResponse.Event.Context"));
		event.setPriority(context.stringValue("InnerDeleteNFVApplianceResponse.Event.Priority"));
		// HandledTimes and MaxHandleTimes, like Id, are read with longValue. Every other Event
		// field is read as a string.
		event.setHandledTimes(context.longValue("InnerDeleteNFVApplianceResponse.Event.HandledTimes"));
		event.setMaxHandleTimes(context.longValue("InnerDeleteNFVApplianceResponse.Event.MaxHandleTimes"));
		innerDeleteNFVApplianceResponse.setEvent(event);
	 
	 	// Returns the caller's response, now holding the request id, the appliance and the event.
	 	return innerDeleteNFVApplianceResponse;
	}
}
