/*
 * Bean for a reply holding a requestId, one applianceInstanceId and two lists of id Strings,
 * vmInstanceIds and serviceInstanceIds. getInstance hands this object and the context to
 * InnerGetNFVServiceInfoByVmNameResponseUnmarshaller.unmarshall and returns its result.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerGetNFVServiceInfoByVmNameResponseUnmarshaller;

public class InnerGetNFVServiceInfoByVmNameResponse extends AcsResponse {

	private String requestId;
	private String applianceInstanceId;
	/**
	 * Both lists start null and are stored by reference; nothing ties their lengths or order
	 * together, so index i in one need not match index i in the other.
	 */
	private List<String> vmInstanceIds;
	private List<String> serviceInstanceIds;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getApplianceInstanceId() {
		return applianceInstanceId;
	}

	public void setApplianceInstanceId(String applianceInstanceId) {
		this.applianceInstanceId = applianceInstanceId;
	}

	public List<String> getVmInstanceIds() {
		return vmInstanceIds;
	}

	public void setVmInstanceIds(List<String> vmInstanceIds) {
		this.vmInstanceIds = vmInstanceIds;
	}

	public List<String> getServiceInstanceIds() {
		return serviceInstanceIds;
	}

	public void setServiceInstanceIds(List<String> serviceInstanceIds) {
		this.serviceInstanceIds = serviceInstanceIds;
	}

	@Override
	public InnerGetNFVServiceInfoByVmNameResponse getInstance(UnmarshallerContext context) {
		return InnerGetNFVServiceInfoByVmNameResponseUnmarshaller.unmarshall(this, context);
	}

}
