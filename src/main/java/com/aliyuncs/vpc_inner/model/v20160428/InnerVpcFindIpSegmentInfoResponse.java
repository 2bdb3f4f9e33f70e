/*
 * Carries the description of one IP segment from a find call. It holds location text, network
 * fields such as vlan and gateway, a public flag, and the low and high bounds both as text and as
 * Long numbers. It also holds a list of House entries. getInstance passes this object and the
 * unmarshaller context to the matching unmarshaller and returns its result. Every field is null
 * until set, and the setters store values without checks.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcFindIpSegmentInfoResponseUnmarshaller;

public class InnerVpcFindIpSegmentInfoResponse extends AcsResponse {

	private String requestId;
	private String bizLine;
	private String regionNo;
	private String type;
	private String cluster;
	private String pod;
	private String vlan;
	private String gateway;
	/**
	 * An opaque String here; nothing in this class parses it.
	 */
	private String value;
	/**
	 * Boxed Boolean, null when never set.
	 */
	private Boolean ipPublic;
	private String country;
	private String province;
	private String city;
	private String lowIp;
	/**
	 * The text and numeric forms of each bound are separate fields; nothing here keeps lowIp and
	 * lowIpNumber, or highIp and highIpNumber, in agreement.
	 */
	private Long lowIpNumber;
	private String highIp;
	/**
	 * Long, so values above Integer.MAX_VALUE (2147483647), such as 4294967295, still fit.
	 */
	private Long highIpNumber;
	private String sysOwner;
	/**
	 * Kept by reference, not copied.
	 */
	private List<House> houses;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getBizLine() {
		return bizLine;
	}

	public void setBizLine(String bizLine) {
		this.bizLine = bizLine;
	}

	public String getRegionNo() {
		return regionNo;
	}

	public void setRegionNo(String regionNo) {
		this.regionNo = regionNo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCluster() {
		return cluster;
	}

	public void setCluster(String cluster) {
		this.cluster = cluster;
	}

	public String getPod() {
		return pod;
	}

	public void setPod(String pod) {
		this.pod = pod;
	}

	public String getVlan() {
		return vlan;
	}

	public void setVlan(String vlan) {
		this.vlan = vlan;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Boolean getIpPublic() {
		return ipPublic;
	}

	public void setIpPublic(Boolean ipPublic) {
		this.ipPublic = ipPublic;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLowIp() {
		return lowIp;
	}

	public void setLowIp(String lowIp) {
		this.lowIp = lowIp;
	}

	public Long getLowIpNumber() {
		return lowIpNumber;
	}

	public void setLowIpNumber(Long lowIpNumber) {
		this.lowIpNumber = lowIpNumber;
	}

	public String getHighIp() {
		return highIp;
	}

	public void setHighIp(String highIp) {
		this.highIp = highIp;
	}

	public Long getHighIpNumber() {
		return highIpNumber;
	}

	public void setHighIpNumber(Long highIpNumber) {
		this.highIpNumber = highIpNumber;
	}

	public String getSysOwner() {
		return sysOwner;
	}

	public void setSysOwner(String sysOwner) {
		this.sysOwner = sysOwner;
	}

	public List<House> getHouses() {
		return houses;
	}

	public void setHouses(List<House> houses) {
		this.houses = houses;
	}

	/**
	 * Static nested holder of an id and a name, both strings.
	 */
	public static class House {

		private String id;
		private String name;

		public String getId() {
			return this.id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return this.name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * Delegates to the unmarshaller and returns its result.
	 */
	@Override
	public InnerVpcFindIpSegmentInfoResponse getInstance(UnmarshallerContext context) {
		return InnerVpcFindIpSegmentInfoResponseUnmarshaller.unmarshall(this, context);
	}

}
