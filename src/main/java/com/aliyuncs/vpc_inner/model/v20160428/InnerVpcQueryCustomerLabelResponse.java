/*
 * Carries a customer label query reply: a request id plus a list of CustomerLabel records, each
 * pairing label fields with label series fields. The outer object keeps that list by reference,
 * and getInstance passes the object with a parse context to its unmarshaller. Every field is a
 * String or a boxed type, so any of them can be null.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import java.util.List;
import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcQueryCustomerLabelResponseUnmarshaller;

public class InnerVpcQueryCustomerLabelResponse extends AcsResponse {

	private String requestId;
	/**
	 * Stored as given and not copied: setCustomerLabelListResult keeps the caller's own list, so
	 * adding to that list later changes what getCustomerLabelListResult returns. The field is null
	 * until it is set.
	 */
	private List<CustomerLabel> customerLabelListResult;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public List<CustomerLabel> getCustomerLabelListResult() {
		return customerLabelListResult;
	}

	public void setCustomerLabelListResult(List<CustomerLabel> customerLabelListResult) {
		this.customerLabelListResult = customerLabelListResult;
	}

	/**
	 * Static nested class, so a record can be built with new
	 * InnerVpcQueryCustomerLabelResponse.CustomerLabel() without an outer instance. It does not
	 * override equals, so two records with identical values still count as different in list
	 * lookups such as contains.
	 */
	public static class CustomerLabel {

		/**
		 * Long, not long: a missing id stays null, and unboxing it into a primitive long throws
		 * NullPointerException.
		 */
		private Long id;
		private Long labelId;
		private Long labelSeriesId;
		private String labelType;
		private String labelName;
		private String labelCreator;
		/**
		 * Boolean has three states here: null, true and false. A test such as if
		 * (label.getLabelDeleted()) throws NullPointerException when the value is null, while
		 * Boolean.TRUE.equals(label.getLabelDeleted()) yields false in that case.
		 */
		private Boolean labelDeleted;
		/**
		 * labelSeriesId1 is a field separate from labelSeriesId. Setting one leaves the other
		 * untouched, so they can hold different values.
		 */
		private Long labelSeriesId1;
		private String labelSeriesSeries;
		private String labelSeriesName;
		private Boolean labelSeriesAllowOccurs;
		private String labelSeriesCreator;
		private Boolean labelSeriesDeleted;

		public Long getId() {
			return this.id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public Long getLabelId() {
			return this.labelId;
		}

		public void setLabelId(Long labelId) {
			this.labelId = labelId;
		}

		public Long getLabelSeriesId() {
			return this.labelSeriesId;
		}

		public void setLabelSeriesId(Long labelSeriesId) {
			this.labelSeriesId = labelSeriesId;
		}

		public String getLabelType() {
			return this.labelType;
		}

		public void setLabelType(String labelType) {
			this.labelType = labelType;
		}

		public String getLabelName() {
			return this.labelName;
		}

		public void setLabelName(String labelName) {
			this.labelName = labelName;
		}

		public String getLabelCreator() {
			return this.labelCreator;
		}

		public void setLabelCreator(String labelCreator) {
			this.labelCreator = labelCreator;
		}

		public Boolean getLabelDeleted() {
			return this.labelDeleted;
		}

		public void setLabelDeleted(Boolean labelDeleted) {
			this.labelDeleted = labelDeleted;
		}

		public Long getLabelSeriesId1() {
			return this.labelSeriesId1;
		}

		public void setLabelSeriesId1(Long labelSeriesId1) {
			this.labelSeriesId1 = labelSeriesId1;
		}

		public String getLabelSeriesSeries() {
			return this.labelSeriesSeries;
		}

		public void setLabelSeriesSeries(String labelSeriesSeries) {
			this.labelSeriesSeries = labelSeriesSeries;
		}

		public String getLabelSeriesName() {
			return this.labelSeriesName;
		}

		public void setLabelSeriesName(String labelSeriesName) {
			this.labelSeriesName = labelSeriesName;
		}

		public Boolean getLabelSeriesAllowOccurs() {
			return this.labelSeriesAllowOccurs;
		}

		public void setLabelSeriesAllowOccurs(Boolean labelSeriesAllowOccurs) {
			this.labelSeriesAllowOccurs = labelSeriesAllowOccurs;
		}

		public String getLabelSeriesCreator() {
			return this.labelSeriesCreator;
		}

		public void setLabelSeriesCreator(String labelSeriesCreator) {
			this.labelSeriesCreator = labelSeriesCreator;
		}

		public Boolean getLabelSeriesDeleted() {
			return this.labelSeriesDeleted;
		}

		public void setLabelSeriesDeleted(Boolean labelSeriesDeleted) {
			this.labelSeriesDeleted = labelSeriesDeleted;
		}
	}

	/**
	 * Delegates filling to the unmarshaller with this object and the context, and returns that
	 * call's result unchanged.
	 */
	@Override
	public InnerVpcQueryCustomerLabelResponse getInstance(UnmarshallerContext context) {
		return InnerVpcQueryCustomerLabelResponseUnmarshaller.unmarshall(this, context);
	}

}
