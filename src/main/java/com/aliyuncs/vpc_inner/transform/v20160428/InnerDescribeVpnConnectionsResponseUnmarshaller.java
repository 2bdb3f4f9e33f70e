/*
 * Builds an InnerDescribeVpnConnectionsResponse from values stored in an UnmarshallerContext under
 * keys rooted at InnerDescribeVpnConnectionsResponse. The request id and three paging numbers come
 * first. Then one VpnConnection is built for each index below the reported Length, each with its
 * own IKE, IPsec and health-check sub-objects. It walks the same structure as the global
 * unmarshaller above. Unlike that one, each connection also gets ResourceUid, ResourceBid,
 * RegionId and Description. The populated response is the same instance the caller passed in.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeVpnConnectionsResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeVpnConnectionsResponse.VpnConnection;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeVpnConnectionsResponse.VpnConnection.IkeConfig;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeVpnConnectionsResponse.VpnConnection.IpsecConfig;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeVpnConnectionsResponse.VpnConnection.VcoHealthCheck;

import java.util.ArrayList;
import java.util.List;

public class InnerDescribeVpnConnectionsResponseUnmarshaller {

    /**
     * The given response is filled in and returned as is. The return value is therefore identical
     * to the argument, not a copy.
     */
    public static InnerDescribeVpnConnectionsResponse unmarshall(InnerDescribeVpnConnectionsResponse innerDescribeVpnConnectionsResponse, UnmarshallerContext context) {
        innerDescribeVpnConnectionsResponse.setRequestId(context.stringValue("InnerDescribeVpnConnectionsResponse.RequestId"));
        innerDescribeVpnConnectionsResponse.setTotalCount(context.integerValue("InnerDescribeVpnConnectionsResponse.TotalCount"));
        innerDescribeVpnConnectionsResponse.setPageNumber(context.integerValue("InnerDescribeVpnConnectionsResponse.PageNumber"));
        innerDescribeVpnConnectionsResponse.setPageSize(context.integerValue("InnerDescribeVpnConnectionsResponse.PageSize"));

        // The list is built locally and only attached to the response after the loop, so the
        // response's list field is replaced in a single step.
        List<VpnConnection> vpnConnections = new ArrayList<VpnConnection>();
        // Length is fetched from the context on each loop check. For a Length of 3, indexes 0, 1
        // and 2 are read, and each forms keys like VpnConnections[2].Name.
        for (int i = 0; i < context.lengthValue("InnerDescribeVpnConnectionsResponse.VpnConnections.Length"); i++) {
            VpnConnection vpnConnection = new VpnConnection();
            // ResourceUid is read as a long, while ResourceBid and RegionId are strings. Each
            // accessor has to agree with the setter's parameter type in the model class.
            vpnConnection.setResourceUid(context.longValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].ResourceUid"));
            vpnConnection.setResourceBid(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].ResourceBid"));
            vpnConnection.setRegionId(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].RegionId"));
            vpnConnection.setVpnConnectionId(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].VpnConnectionId"));
            vpnConnection.setCustomerGatewayId(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].CustomerGatewayId"));
            vpnConnection.setVpnGatewayId(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].VpnGatewayId"));
            vpnConnection.setName(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].Name"));
            vpnConnection.setDescription(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].Description"));
            vpnConnection.setLocalSubnet(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].LocalSubnet"));
            vpnConnection.setRemoteSubnet(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].RemoteSubnet"));
            // CreateTime is read with longValue and EffectImmediately with booleanValue. The
            // remaining top-level connection fields are strings.
            vpnConnection.setCreateTime(context.longValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].CreateTime"));
            vpnConnection.setEffectImmediately(context.booleanValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].EffectImmediately"));
            vpnConnection.setStatus(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].Status"));

            // Each connection gets its own IkeConfig, so sub-objects are never shared between list
            // entries. Its keys append .IkeConfig.Field to the connection's indexed path, for
            // example VpnConnections[0].IkeConfig.IkeVersion.
            IkeConfig ikeConfig = new IkeConfig();
            ikeConfig.setPsk(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].IkeConfig.Psk"));
            ikeConfig.setIkeVersion(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].IkeConfig.IkeVersion"));
            ikeConfig.setIkeMode(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].IkeConfig.IkeMode"));
            ikeConfig.setIkeEncAlg(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].IkeConfig.IkeEncAlg"));
            ikeConfig.setIkeAuthAlg(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].IkeConfig.IkeAuthAlg"));
            ikeConfig.setIkePfs(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].IkeConfig.IkePfs"));
            // Only IkeLifetime is read as a long among the IKE settings; the other eight stay
            // strings.
            ikeConfig.setIkeLifetime(context.longValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].IkeConfig.IkeLifetime"));
            ikeConfig.setLocalId(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].IkeConfig.LocalId"));
            ikeConfig.setRemoteId(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].IkeConfig.RemoteId"));
            vpnConnection.setIkeConfig(ikeConfig);

            // The IPsec settings use the same indexed prefix. Encryption, authentication and PFS
            // values are strings, while IpsecLifetime is a long.
            IpsecConfig ipsecConfig = new IpsecConfig();
            ipsecConfig.setIpsecEncAlg(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].IpsecConfig.IpsecEncAlg"));
            ipsecConfig.setIpsecAuthAlg(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].IpsecConfig.IpsecAuthAlg"));
            ipsecConfig.setIpsecPfs(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].IpsecConfig.IpsecPfs"));
            ipsecConfig.setIpsecLifetime(context.longValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].IpsecConfig.IpsecLifetime"));
            vpnConnection.setIpsecConfig(ipsecConfig);

            // The health check is created for every connection whether or not its keys are
            // present. Interval and Retry use integerValue, and Enable, Sip, Dip and Status use
            // stringValue.
            VcoHealthCheck vcoHealthCheck = new VcoHealthCheck();
            vcoHealthCheck.setEnable(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].VcoHealthCheck.Enable"));
            vcoHealthCheck.setSip(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].VcoHealthCheck.Sip"));
            vcoHealthCheck.setDip(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].VcoHealthCheck.Dip"));
            vcoHealthCheck.setInterval(context.integerValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].VcoHealthCheck.Interval"));
            vcoHealthCheck.setRetry(context.integerValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].VcoHealthCheck.Retry"));
            vcoHealthCheck.setStatus(context.stringValue("InnerDescribeVpnConnectionsResponse.VpnConnections[" + i + "].VcoHealthCheck.Status"));
            vpnConnection.setVcoHealthCheck(vcoHealthCheck);

            // Entries are appended in index order, so position k in the list holds the values
            // found under VpnConnections[k].
            vpnConnections.add(vpnConnection);
        }
        // This is assigned once, after all entries are built. A Length of 0 still sets an empty
        // list on the response.
        innerDescribeVpnConnectionsResponse.setVpnConnections(vpnConnections);

        return innerDescribeVpnConnectionsResponse;
    }
}
