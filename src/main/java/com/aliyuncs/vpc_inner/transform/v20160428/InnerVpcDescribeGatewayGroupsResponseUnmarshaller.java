/*
 * Rebuilds a two-level gateway group tree from flattened context keys. It sets top-level string
 * fields first. Then, for each GwGroup index i, it reads the group's own fields and two inner
 * lists, RoleInfos and Gateways, each walked by its own index j. Inner keys embed both indexes, so
 * nested lists are addressed under their parent group.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeGatewayGroupsResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeGatewayGroupsResponse.GwGroup;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeGatewayGroupsResponse.GwGroup.Gateway;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeGatewayGroupsResponse.GwGroup.RoleInfo;

import java.util.ArrayList;
import java.util.List;

public class InnerVpcDescribeGatewayGroupsResponseUnmarshaller {

	public static InnerVpcDescribeGatewayGroupsResponse unmarshall(InnerVpcDescribeGatewayGroupsResponse innerVpcDescribeGatewayGroupsResponse, UnmarshallerContext _ctx) {
		
		innerVpcDescribeGatewayGroupsResponse.setRequestId(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.RequestId"));
		innerVpcDescribeGatewayGroupsResponse.setCode(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.Code"));
		innerVpcDescribeGatewayGroupsResponse.setMessage(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.Message"));
		// Total and AllBackuped are both read as strings, so no numeric or boolean conversion
		// happens for them here.
		innerVpcDescribeGatewayGroupsResponse.setTotal(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.Total"));
		innerVpcDescribeGatewayGroupsResponse.setAllBackuped(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.AllBackuped"));
		innerVpcDescribeGatewayGroupsResponse.setDesc(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.Desc"));

		List<GwGroup> gwGroups = new ArrayList<GwGroup>();
		// The outer loop runs over the group count taken from the GwGroups ".Length" key. All
		// inner paths below reuse the same i prefix.
		for (int i = 0; i < _ctx.lengthValue("InnerVpcDescribeGatewayGroupsResponse.GwGroups.Length"); i++) {
			GwGroup gwGroup = new GwGroup();
			gwGroup.setBackupGwGroupId(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.GwGroups["+ i +"].BackupGwGroupId"));
			gwGroup.setDebugGwGroupId(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.GwGroups["+ i +"].DebugGwGroupId"));
			gwGroup.setGwGroupId(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.GwGroups["+ i +"].GwGroupId"));
			gwGroup.setStatus(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.GwGroups["+ i +"].Status"));
			gwGroup.setLocation(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.GwGroups["+ i +"].Location"));
			gwGroup.setName(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.GwGroups["+ i +"].Name"));
			gwGroup.setMinWorkNum(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.GwGroups["+ i +"].MinWorkNum"));

			List<RoleInfo> roleInfos = new ArrayList<RoleInfo>();
			// RoleInfos are counted per group. With i = 0 and j = 1 the Role key is
			// "InnerVpcDescribeGatewayGroupsResponse.GwGroups[0].RoleInfos[1].Role", so each group
			// reads only its own entries.
			for (int j = 0; j < _ctx.lengthValue("InnerVpcDescribeGatewayGroupsResponse.GwGroups["+ i +"].RoleInfos.Length"); j++) {
				RoleInfo roleInfo = new RoleInfo();
				roleInfo.setVip(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.GwGroups["+ i +"].RoleInfos["+ j +"].Vip"));
				roleInfo.setRole(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.GwGroups["+ i +"].RoleInfos["+ j +"].Role"));
				roleInfos.add(roleInfo);
			}
			gwGroup.setRoleInfos(roleInfos);

			List<Gateway> gateways = new ArrayList<Gateway>();
			// This second inner loop reuses the name j, which is safe because each loop declares
			// its own j. The Gateways length is also looked up per group, under the same
			// GwGroups[i] prefix.
			for (int j = 0; j < _ctx.lengthValue("InnerVpcDescribeGatewayGroupsResponse.GwGroups["+ i +"].Gateways.Length"); j++) {
				Gateway gateway = new Gateway();
				gateway.setDataIp(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.GwGroups["+ i +"].Gateways["+ j +"].DataIp"));
				gateway.setStatus(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.GwGroups["+ i +"].Gateways["+ j +"].Status"));
				gateway.setManageIp(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.GwGroups["+ i +"].Gateways["+ j +"].ManageIp"));
				gateway.setOobIp(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.GwGroups["+ i +"].Gateways["+ j +"].OobIp"));
				gateway.setEcsSn(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.GwGroups["+ i +"].Gateways["+ j +"].EcsSn"));
				gateway.setGatewayId(_ctx.stringValue("InnerVpcDescribeGatewayGroupsResponse.GwGroups["+ i +"].Gateways["+ j +"].GatewayId"));
				gateways.add(gateway);
			}
			gwGroup.setGateways(gateways);
			// The group is added only after both inner lists are attached, so every group in the
			// result already carries its role infos and gateways, empty or not.
			gwGroups.add(gwGroup);
		}
		// The outer list is set even when there are no groups, which leaves an empty list on the
		// response instead of leaving the field unset by this method.
		innerVpcDescribeGatewayGroupsResponse.setGwGroups(gwGroups);
	 
	 	return innerVpcDescribeGatewayGroupsResponse;
	}
}
