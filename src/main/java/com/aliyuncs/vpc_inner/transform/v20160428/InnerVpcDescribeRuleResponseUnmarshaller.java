/*
 * Builds a single nested rule from the unmarshaller context. A Rule holds a Data object, and that
 * Data holds a ConfigEntity, each filled from keys under InnerVpcDescribeRuleResponse.Rule.Data
 * and Rule.Data.ConfigEntity. The objects are linked bottom-up once their fields are set:
 * ConfigEntity into Data, Data into Rule, and Rule into the caller's response, which is returned.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeRuleResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeRuleResponse.Rule;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeRuleResponse.Rule.Data;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity;

public class InnerVpcDescribeRuleResponseUnmarshaller {

	public static InnerVpcDescribeRuleResponse unmarshall(InnerVpcDescribeRuleResponse innerVpcDescribeRuleResponse, UnmarshallerContext context) {
		// The request id sits at the top level of the response path, outside the Rule tree.
		innerVpcDescribeRuleResponse.setRequestId(context.stringValue("InnerVpcDescribeRuleResponse.RequestId"));

		// Rule gets no fields of its own from the context here; it only serves as the holder for
		// Data.
		Rule rule = new Rule();

		Data data = new Data();
		// Id, UserId and IsDeleted are read with longValue; the rest of Data's fields are strings.
		data.setId(context.longValue("InnerVpcDescribeRuleResponse.Rule.Data.Id"));
		data.setProduct(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.Product"));
		data.setComponent(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.Component"));
		data.setAction(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.Action"));
		data.setUserId(context.longValue("InnerVpcDescribeRuleResponse.Rule.Data.UserId"));
		data.setBid(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.Bid"));
		data.setTag(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.Tag"));
		data.setConfig(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.Config"));
		data.setConfigVarType(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigVarType"));
		data.setConfigType(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigType"));
		data.setConcurrentCountVar(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConcurrentCountVar"));
		data.setErrorCode(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ErrorCode"));
		data.setMemo(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.Memo"));
		data.setCreationTime(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.CreationTime"));
		data.setModificationTime(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ModificationTime"));
		data.setCreator(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.Creator"));
		data.setModifier(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.Modifier"));
		data.setIsDeleted(context.longValue("InnerVpcDescribeRuleResponse.Rule.Data.IsDeleted"));

		// ConfigEntity repeats many of Data's field names under its own key prefix, but the types
		// differ in places: its Id is read as a string, while Data's Id is a long.
		ConfigEntity configEntity = new ConfigEntity();
		configEntity.setId(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity.Id"));
		configEntity.setProduct(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity.Product"));
		configEntity.setComponent(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity.Component"));
		configEntity.setAction(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity.action"));
		// UserId and IsDeleted are the only long-typed reads in ConfigEntity; all its other fields
		// are strings.
		configEntity.setUserId(context.longValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity.UserId"));
		configEntity.setBid(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity.Bid"));
		configEntity.setTag(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity.Tag"));
		configEntity.setConfig(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity.Config"));
		configEntity.setConfigVarType(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity.ConfigVarType"));
		configEntity.setConfigType(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity.ConfigType"));
		configEntity.setConcurrentCountVar(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity.ConcurrentCountVar"));
		configEntity.setErrorCode(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity.ErrorCode"));
		configEntity.setIsDeleted(context.longValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity.IsDeleted"));
		// ConfigType1 is read from the same ConfigEntity.ConfigType key as ConfigType above, so
		// both fields receive the same value.
		configEntity.setConfigType1(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity.ConfigType"));
		configEntity.setMemo(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity.Memo"));
		// ConfigEntity's timestamps come from the GmtCreated and GmtModified keys, where Data uses
		// CreationTime and ModificationTime.
		configEntity.setGmtCreated(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity.GmtCreated"));
		configEntity.setGmtModified(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity.GmtModified"));
		configEntity.setCreator(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity.Creator"));
		configEntity.setModifier(context.stringValue("InnerVpcDescribeRuleResponse.Rule.Data.ConfigEntity.Modifier"));
		// Linking happens only after every field has been read, innermost object first, so the
		// response receives the whole tree in one setRule call.
		data.setConfigEntity(configEntity);
		rule.setData(data);
		innerVpcDescribeRuleResponse.setRule(rule);
	 
	 	return innerVpcDescribeRuleResponse;
	}
}
