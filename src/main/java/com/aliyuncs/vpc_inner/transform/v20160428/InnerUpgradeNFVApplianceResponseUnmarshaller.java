/*
 * Fills an InnerUpgradeNFVApplianceResponse from the flattened view of the reply that
 * UnmarshallerContext provides, reading each value by a dotted path that starts at
 * "InnerUpgradeNFVApplianceResponse". The one static method builds three parts in turn: the
 * request id, then an NFVAppliance with its plain fields and two nested lists (Vips and Services),
 * then an Event. Each list is read by asking the context for a ".Length" key and then reading
 * indexed paths such as "Vips[0]". The caller passes in the response object, and the method writes
 * into it and returns that same instance. No state is kept between calls.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerUpgradeNFVApplianceResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerUpgradeNFVApplianceResponse.Event;
import com.aliyuncs.vpc_inner.model.v20160428.InnerUpgradeNFVApplianceResponse.NFVAppliance;
import com.aliyuncs.vpc_inner.model.v20160428.InnerUpgradeNFVApplianceResponse.NFVAppliance.Service;
import com.aliyuncs.vpc_inner.model.v20160428.InnerUpgradeNFVApplianceResponse.NFVAppliance.Vip;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields, only the static unmarshall method, so separate calls share nothing through this
 * class.
 */
public class InnerUpgradeNFVApplianceResponseUnmarshaller {

	/**
	 * Copies values out of the context into the response it is given. The return value is that
	 * same object, so a caller may use either the result or its own reference.
	 */
	public static InnerUpgradeNFVApplianceResponse unmarshall(InnerUpgradeNFVApplianceResponse innerUpgradeNFVApplianceResponse, UnmarshallerContext context) {
		
		// Every path starts with the response name, which has to match the root the context was
		// built under. Otherwise each read looks up a key that is absent from the reply.
		innerUpgradeNFVApplianceResponse.setRequestId(context.stringValue("InnerUpgradeNFVApplianceResponse.RequestId"));

		// A new appliance is created on each call. It is attached to the response further down,
		// after both of its lists have been set.
		NFVAppliance nFVAppliance = new NFVAppliance();
		// AliUid and the two version numbers are read with longValue. Identifiers, states and the
		// GmtCreate and GmtModify timestamps are kept as strings, just as the context returns
		// them.
		nFVAppliance.setAliUid(context.longValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.AliUid"));
		nFVAppliance.setBid(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Bid"));
		nFVAppliance.setBusinessState(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.BusinessState"));
		nFVAppliance.setInstanceId(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.InstanceId"));
		nFVAppliance.setNamespace(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Namespace"));
		nFVAppliance.setRegionNo(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.RegionNo"));
		nFVAppliance.setZoneNo(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.ZoneNo"));
		nFVAppliance.setVpcInstanceId(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.VpcInstanceId"));
		nFVAppliance.setVSwitchInstanceId(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.VSwitchInstanceId"));
		nFVAppliance.setTargetVersion(context.longValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.TargetVersion"));
		nFVAppliance.setCurrentVersion(context.longValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.CurrentVersion"));
		nFVAppliance.setName(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Name"));
		nFVAppliance.setDescription(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Description"));
		nFVAppliance.setState(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.State"));
		nFVAppliance.setGmtCreate(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.GmtCreate"));
		nFVAppliance.setGmtModify(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.GmtModify"));
		nFVAppliance.setBackend(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Backend"));

		// A new list is made on each call. When the reported length is zero, the appliance ends up
		// holding an empty list.
		List<Vip> vips = new ArrayList<Vip>();
		// The loop condition asks the context for Vips.Length on every pass, and the index runs
		// from 0 to one less than that count. For example, a length of 3 reads Vips[0], Vips[1]
		// and Vips[2] and nothing beyond.
		for (int i = 0; i < context.lengthValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Vips.Length"); i++) {
			Vip vip = new Vip();
			// Each item's keys are built by inserting the index into the path. For i = 1 this
			// reads "InnerUpgradeNFVApplianceResponse.NFVAppliance.Vips[1].InstanceId".
			vip.setInstanceId(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InstanceId"));
			vip.setNamespace(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Vips["+ i +"].Namespace"));
			vip.setTargetVersion(context.longValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Vips["+ i +"].TargetVersion"));
			vip.setCurrentVersion(context.longValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Vips["+ i +"].CurrentVersion"));
			vip.setIntranetIpInstanceId(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetIpInstanceId"));
			vip.setIntranetIpNamespace(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetIpNamespace"));
			vip.setIntranetIp(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetIp"));
			vip.setIntranetMaxBandwidthIn(context.longValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetMaxBandwidthIn"));
			vip.setIntranetMaxBandwidthOut(context.longValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Vips["+ i +"].IntranetMaxBandwidthOut"));
			vip.setInternetIpInstanceId(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetIpInstanceId"));
			vip.setInternetIpNamespace(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetIpNamespace"));
			vip.setInternetIp(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetIp"));
			vip.setInternetMaxBandwidthIn(context.longValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetMaxBandwidthIn"));
			vip.setInternetMaxBandwidthOut(context.longValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InternetMaxBandwidthOut"));
			// InUse is the only Vip field read with integerValue. The bandwidth and version fields
			// use longValue.
			vip.setInUse(context.integerValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Vips["+ i +"].InUse"));
			vip.setApplianceBusinessState(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Vips["+ i +"].ApplianceBusinessState"));
			vip.setServiceBusinessState(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Vips["+ i +"].ServiceBusinessState"));

			// Items are added in index order, so vips.get(i) corresponds to Vips[i] in the reply.
			vips.add(vip);
		}
		nFVAppliance.setVips(vips);

		// Services follows the same length-then-index pattern as Vips. Each entry carries only
		// four fields: instance id, namespace, and the target and current versions.
		List<Service> services = new ArrayList<Service>();
		for (int i = 0; i < context.lengthValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Services.Length"); i++) {
			Service service = new Service();
			service.setInstanceId(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Services["+ i +"].InstanceId"));
			service.setNamespace(context.stringValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Services["+ i +"].Namespace"));
			service.setTargetVersion(context.longValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Services["+ i +"].TargetVersion"));
			service.setCurrentVersion(context.longValue("InnerUpgradeNFVApplianceResponse.NFVAppliance.Services["+ i +"].CurrentVersion"));

			services.add(service);
		}
		nFVAppliance.setServices(services);
		
		innerUpgradeNFVApplianceResponse.setNFVAppliance(nFVAppliance);
		// The Event is read from its own branch of the reply. That branch sits next to
		// NFVAppliance under the response root, not inside it.
		Event event = new Event();
		event.setId(context.longValue("InnerUpgradeNFVApplianceResponse.Event.Id"));
		event.setRegionNo(context.stringValue("InnerUpgradeNFVApplianceResponse.Event.RegionNo"));
		event.setInstanceId(context.stringValue("InnerUpgradeNFVApplianceResponse.Event.InstanceId"));
		event.setNamespace(context.stringValue("InnerUpgradeNFVApplianceResponse.Event.Namespace"));
		event.setSourceInstanceId(context.stringValue("InnerUpgradeNFVApplianceResponse.Event.SourceInstanceId"));
		event.setSourceNamespace(context.stringValue("InnerUpgradeNFVApplianceResponse.Event.SourceNamespace"));
		event.setSchedulerIp(context.stringValue("InnerUpgradeNFVApplianceResponse.Event.SchedulerIp"));
		event.setHandlerIp(context.stringValue("InnerUpgradeNFVApplianceResponse.Event.HandlerIp"));
		event.setState(context.stringValue("InnerUpgradeNFVApplianceResponse.Event.State"));
		event.setScheduleState(context.stringValue("InnerUpgradeNFVApplianceResponse.Event.ScheduleState"));
		event.setMessage(context.stringValue("InnerUpgradeNFVApplianceResponse.Event.Message"));
		event.setData(context.stringValue("InnerUpgradeNFVApplianceResponse.Event.Data"));
		event.setDataSchemaNamespace(context.stringValue("InnerUpgradeNFVApplianceResponse.Event.DataSchemaNamespace"));
		event.setGmtCreate(context.stringValue("InnerUpgradeNFVApplianceResponse.Event.GmtCreate"));
		event.setGmtModify(context.stringValue("InnerUpgradeNFVApplianceResponse.Event.GmtModify"));
		event.setGmtScheduled(context.stringValue("InnerUpgradeNFVApplianceResponse.Event.GmtScheduled"));
		event.setTimeoutRetryPolicy(context.stringValue("InnerUpgradeNFVApplianceResponse.Event.TimeoutRetryPolicy"));
		event.setDelayPolicy(context.stringValue("InnerUpgradeNFVApplianceResponse.Event.DelayPolicy"));
		event.setContext(context.stringValue("InnerUpgradeNFVApplianceResponse.Event.Context"));
		event.setPriority(context.stringValue("InnerUpgradeNFVApplianceResponse.Event.Priority"));
		// Besides Id, HandledTimes and MaxHandleTimes are the only Event fields read as longs.
		// Every other Event field, including Data and Context, stays a string.
		event.setHandledTimes(context.longValue("InnerUpgradeNFVApplianceResponse.Event.HandledTimes"));
		event.setMaxHandleTimes(context.longValue("InnerUpgradeNFVApplianceResponse.Event.MaxHandleTimes"));
		innerUpgradeNFVApplianceResponse.setEvent(event);
	 
		// Returns the caller's instance, which now holds the request id, the appliance and the
		// event.
		return innerUpgradeNFVApplianceResponse;
	}
}
