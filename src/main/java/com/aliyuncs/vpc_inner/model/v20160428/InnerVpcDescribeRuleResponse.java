/*
 * Holds the result of a rule lookup as a tree of plain mutable objects. The response carries a
 * request id and one Rule, the Rule wraps a single Data record, and Data may in turn carry a
 * ConfigEntity with an overlapping set of fields. No method computes or checks anything: every
 * getter returns the stored field and every setter overwrites it, so a field never set stays null.
 * Filling the tree is handed to InnerVpcDescribeRuleResponseUnmarshaller through getInstance.
 * Callers then walk getRule().getData().getConfigEntity() and need a null check at each step.
 */
package com.aliyuncs.vpc_inner.model.v20160428;

import com.aliyuncs.AcsResponse;
import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.transform.v20160428.InnerVpcDescribeRuleResponseUnmarshaller;

public class InnerVpcDescribeRuleResponse extends AcsResponse {

	/**
	 * Stays null until set, since nothing in this class assigns a default.
	 */
	private String requestId;
	/**
	 * A single rule, not a list; it is null until set, so callers must check it before calling
	 * getData().
	 */
	private Rule rule;


	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Rule getRule() {
		return rule;
	}

	public void setRule(Rule rule) {
		this.rule = rule;
	}

	/**
	 * Has no fields besides data, so every read of rule details goes through one extra getData()
	 * hop.
	 */
	public static class Rule {

		private Data data;

		public Data getData() {
			return this.data;
		}

		public void setData(Data data) {
			this.data = data;
		}

		public static class Data {

			/**
			 * A Long here, while ConfigEntity.id is a String. Moving an id between the two needs
			 * explicit parsing or formatting, for example Long 42 against the text "42".
			 */
			private Long id;
			private String product;
			private String component;
			private String action;
			private Long userId;
			private String bid;
			private String tag;
			/**
			 * config, configVarType and configType are kept as opaque strings; nothing in this
			 * class parses config or checks it against the two type fields.
			 */
			private String config;
			private String configVarType;
			private String configType;
			private String concurrentCountVar;
			private String errorCode;
			private String memo;
			/**
			 * Both timestamps are stored as text with no parsing, so any date arithmetic or
			 * ordering needs the caller to parse them first.
			 */
			private String creationTime;
			private String modificationTime;
			private String creator;
			private String modifier;
			/**
			 * A boxed Long rather than a boolean; 0, 1, any other number and null are all stored
			 * exactly as given, and no accessor turns it into a flag.
			 */
			private Long isDeleted;
			/**
			 * May be absent; it stays null whenever no entity was set.
			 */
			private ConfigEntity configEntity;

			public Long getId() {
				return this.id;
			}

			public void setId(Long id) {
				this.id = id;
			}

			public String getProduct() {
				return this.product;
			}

			public void setProduct(String product) {
				this.product = product;
			}

			public String getComponent() {
				return this.component;
			}

			public void setComponent(String component) {
				this.component = component;
			}

			public String getAction() {
				return this.action;
			}

			public void setAction(String action) {
				this.action = action;
			}

			public Long getUserId() {
				return this.userId;
			}

			public void setUserId(Long userId) {
				this.userId = userId;
			}

			public String getBid() {
				return this.bid;
			}

			public void setBid(String bid) {
				this.bid = bid;
			}

			public String getTag() {
				return this.tag;
			}

			public void setTag(String tag) {
				this.tag = tag;
			}

			public String getConfig() {
				return this.config;
			}

			public void setConfig(String config) {
				this.config = config;
			}

			public String getConfigVarType() {
				return this.configVarType;
			}

			public void setConfigVarType(String configVarType) {
				this.configVarType = configVarType;
			}

			public String getConfigType() {
				return this.configType;
			}

			public void setConfigType(String configType) {
				this.configType = configType;
			}

			public String getConcurrentCountVar() {
				return this.concurrentCountVar;
			}

			public void setConcurrentCountVar(String concurrentCountVar) {
				this.concurrentCountVar = concurrentCountVar;
			}

			public String getErrorCode() {
				return this.errorCode;
			}

			public void setErrorCode(String errorCode) {
				this.errorCode = errorCode;
			}

			public String getMemo() {
				return this.memo;
			}

			public void setMemo(String memo) {
				this.memo = memo;
			}

			public String getCreationTime() {
				return this.creationTime;
			}

			public void setCreationTime(String creationTime) {
				this.creationTime = creationTime;
			}

			public String getModificationTime() {
				return this.modificationTime;
			}

			public void setModificationTime(String modificationTime) {
				this.modificationTime = modificationTime;
			}

			public String getCreator() {
				return this.creator;
			}

			public void setCreator(String creator) {
				this.creator = creator;
			}

			public String getModifier() {
				return this.modifier;
			}

			public void setModifier(String modifier) {
				this.modifier = modifier;
			}

			/**
			 * Unboxing the result into a primitive long throws NullPointerException when the field
			 * was never set.
			 */
			public Long getIsDeleted() {
				return this.isDeleted;
			}

			public void setIsDeleted(Long isDeleted) {
				this.isDeleted = isDeleted;
			}

			public ConfigEntity getConfigEntity() {
				return this.configEntity;
			}

			public void setConfigEntity(ConfigEntity configEntity) {
				this.configEntity = configEntity;
			}

			/**
			 * Mirrors most Data fields but differs in three ways: id is a String, the timestamps
			 * are named gmtCreated and gmtModified, and there is an extra configType1. Copying
			 * between Data and ConfigEntity therefore cannot be a straight match on field names.
			 */
			public static class ConfigEntity {

				private String id;
				private String product;
				private String component;
				private String action;
				private Long userId;
				private String bid;
				private String tag;
				private String config;
				private String configVarType;
				private String configType;
				private String concurrentCountVar;
				private String errorCode;
				/**
				 * Uses the same Long encoding as Data.isDeleted, but the two values are set
				 * independently and nothing keeps them equal.
				 */
				private Long isDeleted;
				/**
				 * Separate from configType; the two are read and written independently and no code
				 * here ties them together.
				 */
				private String configType1;
				private String memo;
				/**
				 * Named differently from Data.creationTime and Data.modificationTime, which
				 * matters to any code that maps fields by name.
				 */
				private String gmtCreated;
				private String gmtModified;
				private String creator;
				private String modifier;

				public String getId() {
					return this.id;
				}

				public void setId(String id) {
					this.id = id;
				}

				public String getProduct() {
					return this.product;
				}

				public void setProduct(String product) {
					this.product = product;
				}

				public String getComponent() {
					return this.component;
				}

				public void setComponent(String component) {
					this.component = component;
				}

				public String getAction() {
					return this.action;
				}

				public void setAction(String action) {
					this.action = action;
				}

				public Long getUserId() {
					return this.userId;
				}

				public void setUserId(Long userId) {
					this.userId = userId;
				}

				public String getBid() {
					return this.bid;
				}

				public void setBid(String bid) {
					this.bid = bid;
				}

				public String getTag() {
					return this.tag;
				}

				public void setTag(String tag) {
					this.tag = tag;
				}

				public String getConfig() {
					return this.config;
				}

				public void setConfig(String config) {
					this.config = config;
				}

				public String getConfigVarType() {
					return this.configVarType;
				}

				public void setConfigVarType(String configVarType) {
					this.configVarType = configVarType;
				}

				public String getConfigType() {
					return this.configType;
				}

				public void setConfigType(String configType) {
					this.configType = configType;
				}

				public String getConcurrentCountVar() {
					return this.concurrentCountVar;
				}

				public void setConcurrentCountVar(String concurrentCountVar) {
					this.concurrentCountVar = concurrentCountVar;
				}

				public String getErrorCode() {
					return this.errorCode;
				}

				public void setErrorCode(String errorCode) {
					this.errorCode = errorCode;
				}

				public Long getIsDeleted() {
					return this.isDeleted;
				}

				public void setIsDeleted(Long isDeleted) {
					this.isDeleted = isDeleted;
				}

				public String getConfigType1() {
					return this.configType1;
				}

				public void setConfigType1(String configType1) {
					this.configType1 = configType1;
				}

				public String getMemo() {
					return this.memo;
				}

				public void setMemo(String memo) {
					this.memo = memo;
				}

				public String getGmtCreated() {
					return this.gmtCreated;
				}

				public void setGmtCreated(String gmtCreated) {
					this.gmtCreated = gmtCreated;
				}

				public String getGmtModified() {
					return this.gmtModified;
				}

				public void setGmtModified(String gmtModified) {
					this.gmtModified = gmtModified;
				}

				public String getCreator() {
					return this.creator;
				}

				public void setCreator(String creator) {
					this.creator = creator;
				}

				public String getModifier() {
					return this.modifier;
				}

				public void setModifier(String modifier) {
					this.modifier = modifier;
				}
			}
		}
	}

	/**
	 * Passes this instance and the unmarshalling context to
	 * InnerVpcDescribeRuleResponseUnmarshaller and returns its result. The covariant return type
	 * lets callers use the result as this class without a cast.
	 */
	@Override
	public InnerVpcDescribeRuleResponse getInstance(UnmarshallerContext context) {
		return InnerVpcDescribeRuleResponseUnmarshaller.unmarshall(this, context);
	}

}
