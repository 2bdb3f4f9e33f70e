/*
 * Holds an IP stock reply: a request id, three Long IP counts, a network scope and a zone string.
 * Every value is independent, and getInstance passes the object to the unmarshaller for filling.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryIpStockResponseUnmarshaller;

public class InnerVpcQueryIpStockResponse extends AcsResponse {

	private String requestId;
	/**
	 * The three counts are set separately. Nothing here keeps them consistent, so totalIpAmount
	 * need not equal availableIpAmount plus userdIpAmount, and any of the three may be null.
	 */
	private Long totalIpAmount;
	private Long availableIpAmount;
	private Long userdIpAmount;
	private String networkScope;
	private String aZoneid;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Long getTotalIpAmount() {
		return totalIpAmount;
	}

	public void setTotalIpAmount(Long totalIpAmount) {
		this.totalIpAmount = totalIpAmount;
	}

	public Long getAvailableIpAmount() {
		return availableIpAmount;
	}

	public void setAvailableIpAmount(Long availableIpAmount) {
		this.availableIpAmount = availableIpAmount;
	}

	public Long getUserdIpAmount() {
		return userdIpAmount;
	}

	public void setUserdIpAmount(Long userdIpAmount) {
		this.userdIpAmount = userdIpAmount;
	}

	public String getNetworkScope() {
		return networkScope;
	}

	public void setNetworkScope(String networkScope) {
		this.networkScope = networkScope;
	}

	/**
	 * By JavaBeans rules, getAZoneid yields the property name AZoneid, because its first two
	 * letters are capitals. Mapping tools that expect aZoneid will not match it.
	 */
	public String getAZoneid() {
		return aZoneid;
	}

	public void setAZoneid(String aZoneid) {
		this.aZoneid = aZoneid;
	}

	/**
	 * Hands this object and the context to the unmarshaller and returns its result.
	 */
	@Override
	public InnerVpcQueryIpStockResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQueryIpStockResponseUnmarshaller.unmarshall(this, context);
	}

}
