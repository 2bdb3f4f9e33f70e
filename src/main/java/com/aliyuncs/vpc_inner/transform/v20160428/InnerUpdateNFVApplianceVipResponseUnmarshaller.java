/*
 * Fills a caller-supplied InnerUpdateNFVApplianceVipResponse from the flattened values held by an
 * UnmarshallerContext, looking each one up by a dotted key path rooted at
 * "InnerUpdateNFVApplianceVipResponse". The static unmarshall method first sets the request id,
 * then builds one NFVApplianceVip and one Event from their own key prefixes and attaches both. It
 * returns the same response instance it was given. Each field comes from an independent lookup, so
 * the steps share no state beyond the context and the response, and their order carries no
 * meaning.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerUpdateNFVApplianceVipResponse;

/**
 * Holds no state; all work happens in the static unmarshall method, so no instance is ever needed.
 */
public class InnerUpdateNFVApplianceVipResponseUnmarshaller {

	/**
	 * Mutates the response passed in rather than creating one, so callers must supply an instance.
	 * The return value is that same reference, which lets a call site fill and assign in one
	 * expression.
	 */
	public static InnerUpdateNFVApplianceVipResponse unmarshall(InnerUpdateNFVApplianceVipResponse innerUpdateNFVApplianceVipResponse, UnmarshallerContext context) {
		
		// The request id sits directly under the response name in the key tree, not inside either
		// nested object.
		innerUpdateNFVApplianceVipResponse.setRequestId(context.stringValue("InnerUpdateNFVApplianceVipResponse.RequestId"));

		// A new NFVApplianceVip is created and attached on every call, even when the payload
		// carries no such object. Its fields then hold whatever the context yields for absent
		// keys.
		InnerUpdateNFVApplianceVipResponse.NFVApplianceVip nFVApplianceVip = new InnerUpdateNFVApplianceVipResponse.NFVApplianceVip();
		nFVApplianceVip.setInstanceId(context.stringValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.InstanceId"));
		nFVApplianceVip.setNamespace(context.stringValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.Namespace"));
		nFVApplianceVip.setVSwitchInstanceId(context.stringValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.VSwitchInstanceId"));
		nFVApplianceVip.setVpcInstanceId(context.stringValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.VpcInstanceId"));
		// Both versions and the four bandwidth fields are read with longValue. If a model setter's
		// type changes, the matching reader here must change with it.
		nFVApplianceVip.setTargetVersion(context.longValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.TargetVersion"));
		nFVApplianceVip.setCurrentVersion(context.longValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.CurrentVersion"));
		nFVApplianceVip.setApplianceInstanceId(context.stringValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.ApplianceInstanceId"));
		nFVApplianceVip.setApplianceNamespace(context.stringValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.ApplianceNamespace"));
		nFVApplianceVip.setIntranetIpInstanceId(context.stringValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.IntranetIpInstanceId"));
		nFVApplianceVip.setIntranetIpNamespace(context.stringValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.IntranetIpNamespace"));
		nFVApplianceVip.setIntranetIp(context.stringValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.IntranetIp"));
		nFVApplianceVip.setIntranetMaxBandwidthIn(context.longValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.IntranetMaxBandwidthIn"));
		nFVApplianceVip.setIntranetMaxBandwidthOut(context.longValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.IntranetMaxBandwidthOut"));
		nFVApplianceVip.setInternetIpInstanceId(context.stringValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.InternetIpInstanceId"));
		nFVApplianceVip.setInternetIpNamespace(context.stringValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.InternetIpNamespace"));
		nFVApplianceVip.setInternetIp(context.stringValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.InternetIp"));
		nFVApplianceVip.setInternetMaxBandwidthIn(context.longValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.InternetMaxBandwidthIn"));
		nFVApplianceVip.setInternetMaxBandwidthOut(context.longValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.InternetMaxBandwidthOut"));
		nFVApplianceVip.setState(context.stringValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.State"));
		// InUse is the only field in this file read with integerValue rather than longValue or
		// stringValue.
		nFVApplianceVip.setInUse(context.integerValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.InUse"));
		nFVApplianceVip.setApplianceBusinessState(context.stringValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.ApplianceBusinessState"));
		nFVApplianceVip.setServiceBusinessState(context.stringValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.ServiceBusinessState"));
		nFVApplianceVip.setGmtCreate(context.stringValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.GmtCreate"));
		nFVApplianceVip.setGmtModify(context.stringValue("InnerUpdateNFVApplianceVipResponse.NFVApplianceVip.GmtModify"));
		innerUpdateNFVApplianceVipResponse.setNFVApplianceVip(nFVApplianceVip);

		// Event is read under its own "InnerUpdateNFVApplianceVipResponse.Event" prefix. Names
		// shared with the VIP, such as InstanceId, Namespace, State and GmtCreate, resolve to
		// different keys, so the two sets of values never overwrite each other.
		InnerUpdateNFVApplianceVipResponse.Event event = new InnerUpdateNFVApplianceVipResponse.Event();
		event.setId(context.longValue("InnerUpdateNFVApplianceVipResponse.Event.Id"));
		event.setRegionNo(context.stringValue("InnerUpdateNFVApplianceVipResponse.Event.RegionNo"));
		event.setInstanceId(context.stringValue("InnerUpdateNFVApplianceVipResponse.Event.InstanceId"));
		event.setNamespace(context.stringValue("InnerUpdateNFVApplianceVipResponse.Event.Namespace"));
		event.setSourceInstanceId(context.stringValue("InnerUpdateNFVApplianceVipResponse.Event.SourceInstanceId"));
		event.setSourceNamespace(context.stringValue("InnerUpdateNFVApplianceVipResponse.Event.SourceNamespace"));
		event.setSchedulerIp(context.stringValue("InnerUpdateNFVApplianceVipResponse.Event.SchedulerIp"));
		event.setHandlerIp(context.stringValue("InnerUpdateNFVApplianceVipResponse.Event.HandlerIp"));
		event.setState(context.stringValue("InnerUpdateNFVApplianceVipResponse.Event.State"));
		event.setScheduleState(context.stringValue("InnerUpdateNFVApplianceVipResponse.Event.ScheduleState"));
		event.setMessage(context.stringValue("InnerUpdateNFVApplianceVipResponse.Event.Message"));
		// Data, Context and the two policy fields are stored as raw strings; their contents are
		// not parsed here.
		event.setData(context.stringValue("InnerUpdateNFVApplianceVipResponse.Event.Data"));
		event.setDataSchemaNamespace(context.stringValue("InnerUpdateNFVApplianceVipResponse.Event.DataSchemaNamespace"));
		event.setGmtCreate(context.stringValue("InnerUpdateNFVApplianceVipResponse.Event.GmtCreate"));
		event.setGmtModify(context.stringValue("InnerUpdateNFVApplianceVipResponse.Event.GmtModify"));
		event.setGmtScheduled(context.stringValue("InnerUpdateNFVApplianceVipResponse.Event.GmtScheduled"));
		event.setTimeoutRetryPolicy(context.stringValue("InnerUpdateNFVApplianceVipResponse.Event.TimeoutRetryPolicy"));
		event.setDelayPolicy(context.stringValue("InnerUpdateNFVApplianceVipResponse.Event.DelayPolicy"));
		event.setContext(context.stringValue("InnerUpdateNFVApplianceVipResponse.Event.Context"));
		event.setPriority(context.stringValue("InnerUpdateNFVApplianceVipResponse.Event.Priority"));
		// HandledTimes and MaxHandleTimes are read as longs and copied as they are; no check
		// relates one to the other.
		event.setHandledTimes(context.longValue("InnerUpdateNFVApplianceVipResponse.Event.HandledTimes"));
		event.setMaxHandleTimes(context.longValue("InnerUpdateNFVApplianceVipResponse.Event.MaxHandleTimes"));
		innerUpdateNFVApplianceVipResponse.setEvent(event);
	 
	    // The returned reference is the argument itself, now carrying the request id, the VIP and
	    // the event.
	    return innerUpdateNFVApplianceVipResponse;
	}
}
