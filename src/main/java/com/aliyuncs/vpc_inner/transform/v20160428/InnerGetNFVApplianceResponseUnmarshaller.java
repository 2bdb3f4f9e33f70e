/*
 * Fills a caller-supplied InnerGetNFVApplianceResponse from an UnmarshallerContext in three parts
 * and returns the same instance. It first reads RequestId. It then builds one NFVAppliance object
 * from keys under "InnerGetNFVApplianceResponse.NFVAppliance.", including two indexed arrays, Vips
 * and Services, that become lists on it. Last, it builds one Event object from keys under
 * "InnerGetNFVApplianceResponse.Event.". Both the NFVAppliance and the Event are created
 * unconditionally, so both are attached to the response whether or not the context holds any of
 * their keys.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVApplianceResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVApplianceResponse.Event;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVApplianceResponse.NFVAppliance;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVApplianceResponse.NFVAppliance.Service;
import com.aliyuncs.vpc_inner.model.v20160428.InnerGetNFVApplianceResponse.NFVAppliance.Vip;

import java.util.ArrayList;
import java.util.List;

public class InnerGetNFVApplianceResponseUnmarshaller {

	public static InnerGetNFVApplianceResponse unmarshall(InnerGetNFVApplianceResponse innerGetNFVApplianceResponse, UnmarshallerContext context) {
		
		innerGetNFVApplianceResponse.setRequestId(context.stringValue("InnerGetNFVApplianceResponse.RequestId"));

		// The appliance is filled completely, including both child lists, before it is attached to
		// the response by setNFVAppliance.
		NFVAppliance nFVAppliance = new NFVAppliance();
		// AliUid, TargetVersion and CurrentVersion are read as longs. The other appliance fields,
		// including GmtCreate and GmtModify, are read as strings, so these timestamps stay in the
		// text form the context returns.
		nFVAppliance.setAliUid(context.longValue("InnerGetNFVApplianceResponse.NFVAppliance.AliUid"));
		nFVAppliance.setBid(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.Bid"));
		nFVAppliance.setBusinessState(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.BusinessState"));
		nFVAppliance.setInstanceId(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.InstanceId"));
		nFVAppliance.setNamespace(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.Namespace"));
		nFVAppliance.setRegionNo(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.RegionNo"));
		nFVAppliance.setZoneNo(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.ZoneNo"));
		nFVAppliance.setVpcInstanceId(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.VpcInstanceId"));
		nFVAppliance.setVSwitchInstanceId(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.VSwitchInstanceId"));
		nFVAppliance.setTargetVersion(context.longValue("InnerGetNFVApplianceResponse.NFVAppliance.TargetVersion"));
		nFVAppliance.setCurrentVersion(context.longValue("InnerGetNFVApplianceResponse.NFVAppliance.CurrentVersion"));
		nFVAppliance.setName(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.Name"));
		nFVAppliance.setDescription(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.Description"));
		nFVAppliance.setState(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.State"));
		nFVAppliance.setGmtCreate(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.GmtCreate"));
		nFVAppliance.setGmtModify(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.GmtModify"));
		nFVAppliance.setBackend(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.Backend"));

		// Vips are read by index from 0 up to the value of "NFVAppliance.Vips.Length", which the
		// loop condition re-reads on each pass. A length of 2 gives keys Vips[0] and Vips[1]; a
		// length of 0 gives an empty list that is still set.
		List<Vip> vips = new ArrayList<Vip>();
		for (int i = 0; i < context.lengthValue("InnerGetNFVApplianceResponse.NFVAppliance.Vips.Length"); i++) {
			Vip vip = new Vip();
			vip.setInstanceId(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InstanceId"));
			vip.setNamespace(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.Vips["+ i +"].Namespace"));
			// For each Vip, the version and bandwidth fields use longValue, InUse uses
			// integerValue, and the id, namespace, address and state fields use stringValue.
			vip.setTargetVersion(context.longValue("InnerGetNFVApplianceResponse.NFVAppliance.Vips["+ i +"].TargetVersion"));
			vip.setCurrentVersion(context.longValue("InnerGetNFVApplianceResponse.NFVAppliance.Vips["+ i +"].CurrentVersion"));
			vip.setIntranetIpInstanceId(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetIpInstanceId"));
			vip.setIntranetIpNamespace(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetIpNamespace"));
			vip.setIntranetIp(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetIp"));
			vip.setIntranetMaxBandwidthIn(context.longValue("InnerGetNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetMaxBandwidthIn"));
			vip.setIntranetMaxBandwidthOut(context.longValue("InnerGetNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetMaxBandwidthOut"));
			vip.setInternetIpInstanceId(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetIpInstanceId"));
			vip.setInternetIpNamespace(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetIpNamespace"));
			vip.setInternetIp(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetIp"));
			vip.setInternetMaxBandwidthIn(context.longValue("InnerGetNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetMaxBandwidthIn"));
			vip.setInternetMaxBandwidthOut(context.longValue("InnerGetNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetMaxBandwidthOut"));
			vip.setInUse(context.integerValue("InnerGetNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InUse"));
			vip.setApplianceBusinessState(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.Vips["+ i +"].ApplianceBusinessState"));
			vip.setServiceBusinessState(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.Vips["+ i +"].ServiceBusinessState"));

			vips.add(vip);
		}
		nFVAppliance.setVips(vips);

		// Services follow the same indexed pattern with their own length key. Each loop declares
		// its own i, so the two counters are independent. Each Service carries only an id, a
		// namespace and two long version numbers.
		List<Service> services = new ArrayList<Service>();
		for (int i = 0; i < context.lengthValue("InnerGetNFVApplianceResponse.NFVAppliance.Services.Length"); i++) {
			Service service = new Service();
			service.setInstanceId(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.Services["+ i +"].InstanceId"));
			service.setNamespace(context.stringValue("InnerGetNFVApplianceResponse.NFVAppliance.Services["+ i +"].Namespace"));
			service.setTargetVersion(context.longValue("InnerGetNFVApplianceResponse.NFVAppliance.Services["+ i +"].TargetVersion"));
			service.setCurrentVersion(context.longValue("InnerGetNFVApplianceResponse.NFVAppliance.Services["+ i +"].CurrentVersion"));

			services.add(service);
		}
		nFVAppliance.setServices(services);
		// Both setVips and setServices receive lists created during this call, so the appliance
		// attached here already has its finished children.
		innerGetNFVApplianceResponse.setNFVAppliance(nFVAppliance);

		// The Event does not depend on the appliance: its keys sit directly under
		// "InnerGetNFVApplianceResponse.Event." rather than under NFVAppliance, and it has no
		// arrays.
		Event event = new Event();
		// Id, HandledTimes and MaxHandleTimes are the event's long fields. All the others,
		// including the Gmt timestamps, the retry and delay policies, Context and Priority, are
		// read as strings.
		event.setId(context.longValue("InnerGetNFVApplianceResponse.Event.Id"));
		event.setRegionNo(context.stringValue("InnerGetNFVApplianceResponse.Event.RegionNo"));
		event.setInstanceId(context.stringValue("InnerGetNFVApplianceResponse.Event.InstanceId"));
		event.setNamespace(context.stringValue("InnerGetNFVApplianceResponse.Event.Namespace"));
		event.setSourceInstanceId(context.stringValue("InnerGetNFVApplianceResponse.Event.SourceInstanceId"));
		event.setSourceNamespace(context.stringValue("InnerGetNFVApplianceResponse.Event.SourceNamespace"));
		event.setSchedulerIp(context.stringValue("InnerGetNFVApplianceResponse.Event.SchedulerIp"));
		event.setHandlerIp(context.stringValue("InnerGetNFVApplianceResponse.Event.HandlerIp"));
		event.setState(context.stringValue("InnerGetNFVApplianceResponse.Event.State"));
		event.setScheduleState(context.stringValue("InnerGetNFVApplianceResponse.Event.ScheduleState"));
		event.setMessage(context.stringValue("InnerGetNFVApplianceResponse.Event.Message"));
		event.setData(context.stringValue("InnerGetNFVApplianceResponse.Event.Data"));
		event.setDataSchemaNamespace(context.stringValue("InnerGetNFVApplianceResponse.Event.DataSchemaNamespace"));
		event.setGmtCreate(context.stringValue("InnerGetNFVApplianceResponse.Event.GmtCreate"));
		event.setGmtModify(context.stringValue("InnerGetNFVApplianceResponse.Event.GmtModify"));
		event.setGmtScheduled(context.stringValue("InnerGetNFVApplianceResponse.Event.GmtScheduled"));
		event.setTimeoutRetryPolicy(context.stringValue("InnerGetNFVApplianceResponse.Event.TimeoutRetryPolicy"));
		event.setDelayPolicy(context.stringValue("InnerGetNFVApplianceResponse.Event.DelayPolicy"));
		event.setContext(context.stringValue("InnerGetNFVApplianceResponse.Event.Context"));
		event.setPriority(context.stringValue("InnerGetNFVApplianceResponse.Event.Priority"));
		event.setHandledTimes(context.longValue("InnerGetNFVApplianceResponse.Event.HandledTimes"));
		event.setMaxHandleTimes(context.longValue("InnerGetNFVApplianceResponse.Event.MaxHandleTimes"));
		// Attaching the event is the last write. The method returns the object it was given, so
		// the return value and the argument refer to the same response.
		innerGetNFVApplianceResponse.setEvent(event);
	 
	 	return innerGetNFVApplianceResponse;
	}
}
