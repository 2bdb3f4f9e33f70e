/*
 * Carries the attributes of a single VPC from a describe call: scalar ids and text, two Boolean
 * flags, two string lists and a list of AssociatedCen entries. getInstance hands this object and
 * the unmarshaller context to the matching unmarshaller and returns its result. All fields start
 * null. The setters store whatever they are given, lists included, without copying or checking.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeVpcAttributeResponseUnmarshaller;

public class InnerVpcDescribeVpcAttributeResponse extends AcsResponse {

	private String requestId;
	private String vpcId;
	private String regionId;
	private String status;
	private String vpcName;
	/**
	 * Kept as the raw text of the reply; nothing here parses it into a date or time type.
	 */
	private String creationTime;
	private String cidrBlock;
	private String vRouterId;
	private String description;
	/**
	 * Boxed Boolean, so null stands for an absent value, and unboxing it in an if condition throws
	 * NullPointerException.
	 */
	private Boolean isDefault;
	private Boolean classicLinkEnabled;
	/**
	 * Each list field holds the very reference passed to its setter, so edits made through a
	 * getter change this object's state.
	 */
	private List<String> vSwitchIds;
	private List<String> userCidrs;
	private List<AssociatedCen> associatedCens;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getVpcId() {
		return vpcId;
	}

	public void setVpcId(String vpcId) {
		this.vpcId = vpcId;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVpcName() {
		return vpcName;
	}

	public void setVpcName(String vpcName) {
		this.vpcName = vpcName;
	}

	public String getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}

	public String getCidrBlock() {
		return cidrBlock;
	}

	public void setCidrBlock(String cidrBlock) {
		this.cidrBlock = cidrBlock;
	}

	public String getVRouterId() {
		return vRouterId;
	}

	public void setVRouterId(String vRouterId) {
		this.vRouterId = vRouterId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Boolean getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public Boolean getClassicLinkEnabled() {
		return classicLinkEnabled;
	}

	public void setClassicLinkEnabled(Boolean classicLinkEnabled) {
		this.classicLinkEnabled = classicLinkEnabled;
	}

	public List<String> getVSwitchIds() {
		return vSwitchIds;
	}

	public void setVSwitchIds(List<String> vSwitchIds) {
		this.vSwitchIds = vSwitchIds;
	}

	public List<String> getUserCidrs() {
		return userCidrs;
	}

	public void setUserCidrs(List<String> userCidrs) {
		this.userCidrs = userCidrs;
	}

	public List<AssociatedCen> getAssociatedCens() {
		return associatedCens;
	}

	public void setAssociatedCens(List<AssociatedCen> associatedCens) {
		this.associatedCens = associatedCens;
	}

	/**
	 * One entry per associated record; static nested, so it is created without an outer response
	 * instance.
	 */
	public static class AssociatedCen {

		private String cenId;
		/**
		 * A Long, unlike the string ids beside it, and null when not set.
		 */
		private Long cenOwnerId;
		private String cenStatus;

		public String getCenId() {
			return this.cenId;
		}

		public void setCenId(String cenId) {
			this.cenId = cenId;
		}

		public Long getCenOwnerId() {
			return this.cenOwnerId;
		}

		public void setCenOwnerId(Long cenOwnerId) {
			this.cenOwnerId = cenOwnerId;
		}

		public String getCenStatus() {
			return this.cenStatus;
		}

		public void setCenStatus(String cenStatus) {
			this.cenStatus = cenStatus;
		}
	}

	/**
	 * Delegates to the unmarshaller with this instance and the context and returns its result,
	 * typed as this class.
	 */
	@Override
	public InnerVpcDescribeVpcAttributeResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeVpcAttributeResponseUnmarshaller.unmarshall(this, context);
	}

}
