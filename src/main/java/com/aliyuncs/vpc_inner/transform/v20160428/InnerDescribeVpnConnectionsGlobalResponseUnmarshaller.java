/*
 * Copies a global VPN connection listing out of an UnmarshallerContext into an
 * InnerDescribeVpnConnectionsGlobalResponse. Every value is fetched by a string key of the form
 * InnerDescribeVpnConnectionsGlobalResponse.Field or
 * InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[i].Field. The request id and paging
 * fields are read first. Then each connection is filled in, together with three nested sub-objects
 * whose keys sit one level below that connection's index. The caller's response object is
 * populated in place and handed back, so the context must already hold the parsed reply before
 * unmarshall is called.
 */
package com.aliyuncs.vpc_inner.transform.v20160428;

import com.aliyuncs.transform.UnmarshallerContext;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeVpnConnectionsGlobalResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeVpnConnectionsGlobalResponse.VpnConnection;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeVpnConnectionsGlobalResponse.VpnConnection.IkeConfig;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeVpnConnectionsGlobalResponse.VpnConnection.IpsecConfig;
import com.aliyuncs.vpc_inner.model.v20160428.InnerDescribeVpnConnectionsGlobalResponse.VpnConnection.VcoHealthCheck;

import java.util.ArrayList;
import java.util.List;

public class InnerDescribeVpnConnectionsGlobalResponseUnmarshaller {

    /**
     * The response is not created here. The argument is mutated and returned, so a caller may
     * ignore the return value and still see every field set.
     */
    public static InnerDescribeVpnConnectionsGlobalResponse unmarshall(InnerDescribeVpnConnectionsGlobalResponse innerDescribeVpnConnectionsGlobalResponse, UnmarshallerContext context) {
        innerDescribeVpnConnectionsGlobalResponse.setRequestId(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.RequestId"));
        innerDescribeVpnConnectionsGlobalResponse.setTotalCount(context.integerValue("InnerDescribeVpnConnectionsGlobalResponse.TotalCount"));
        innerDescribeVpnConnectionsGlobalResponse.setPageNumber(context.integerValue("InnerDescribeVpnConnectionsGlobalResponse.PageNumber"));
        innerDescribeVpnConnectionsGlobalResponse.setPageSize(context.integerValue("InnerDescribeVpnConnectionsGlobalResponse.PageSize"));

        List<VpnConnection> vpnConnections = new ArrayList<VpnConnection>();
        // The loop runs while i is below the context's Length value, which is re-read on each
        // check. With Length 2, the keys VpnConnections[0].VpnConnectionId and
        // VpnConnections[1].VpnConnectionId are the two ids read.
        for (int i = 0; i < context.lengthValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections.Length"); i++) {
            VpnConnection vpnConnection = new VpnConnection();
            vpnConnection.setVpnConnectionId(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].VpnConnectionId"));
            vpnConnection.setCustomerGatewayId(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].CustomerGatewayId"));
            vpnConnection.setVpnGatewayId(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].VpnGatewayId"));
            vpnConnection.setName(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].Name"));
            vpnConnection.setLocalSubnet(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].LocalSubnet"));
            vpnConnection.setRemoteSubnet(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].RemoteSubnet"));
            // CreateTime goes through longValue and EffectImmediately through booleanValue, while
            // the other connection fields here are strings. Each context accessor must match the
            // parameter type of its setter.
            vpnConnection.setCreateTime(context.longValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].CreateTime"));
            vpnConnection.setEffectImmediately(context.booleanValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].EffectImmediately"));
            vpnConnection.setStatus(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].Status"));

            // A fresh IkeConfig is made for every connection, and its nine fields are taken from
            // keys such as VpnConnections[i].IkeConfig.Psk. It is created and attached whether or
            // not the context holds those keys.
            IkeConfig ikeConfig = new IkeConfig();
            ikeConfig.setPsk(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].IkeConfig.Psk"));
            ikeConfig.setIkeVersion(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].IkeConfig.IkeVersion"));
            ikeConfig.setIkeMode(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].IkeConfig.IkeMode"));
            ikeConfig.setIkeEncAlg(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].IkeConfig.IkeEncAlg"));
            ikeConfig.setIkeAuthAlg(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].IkeConfig.IkeAuthAlg"));
            ikeConfig.setIkePfs(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].IkeConfig.IkePfs"));
            // IkeLifetime is the only IKE field read as a long. The rest are kept as strings,
            // exactly as the context supplies them.
            ikeConfig.setIkeLifetime(context.longValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].IkeConfig.IkeLifetime"));
            ikeConfig.setLocalId(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].IkeConfig.LocalId"));
            ikeConfig.setRemoteId(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].IkeConfig.RemoteId"));
            vpnConnection.setIkeConfig(ikeConfig);

            // IpsecConfig follows the same per-index pattern as IkeConfig. Three fields are
            // strings and IpsecLifetime is a long, and the object is attached before the
            // connection joins the list.
            IpsecConfig ipsecConfig = new IpsecConfig();
            ipsecConfig.setIpsecEncAlg(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].IpsecConfig.IpsecEncAlg"));
            ipsecConfig.setIpsecAuthAlg(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].IpsecConfig.IpsecAuthAlg"));
            ipsecConfig.setIpsecPfs(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].IpsecConfig.IpsecPfs"));
            ipsecConfig.setIpsecLifetime(context.longValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].IpsecConfig.IpsecLifetime"));
            vpnConnection.setIpsecConfig(ipsecConfig);

            // VcoHealthCheck reads Enable and Status as strings but Interval and Retry as
            // integers. Changing one of those model types means changing the accessor used on its
            // line here.
            VcoHealthCheck vcoHealthCheck = new VcoHealthCheck();
            vcoHealthCheck.setEnable(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].VcoHealthCheck.Enable"));
            vcoHealthCheck.setSip(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].VcoHealthCheck.Sip"));
            vcoHealthCheck.setDip(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].VcoHealthCheck.Dip"));
            vcoHealthCheck.setInterval(context.integerValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].VcoHealthCheck.Interval"));
            vcoHealthCheck.setRetry(context.integerValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].VcoHealthCheck.Retry"));
            vcoHealthCheck.setStatus(context.stringValue("InnerDescribeVpnConnectionsGlobalResponse.VpnConnections[" + i + "].VcoHealthCheck.Status"));
            vpnConnection.setVcoHealthCheck(vcoHealthCheck);

            // A connection is added only after all three sub-objects are attached, so the list
            // order follows the index order 0 to Length minus 1.
            vpnConnections.add(vpnConnection);
        }
        // The list is set once, after the loop ends. When no connections are reported, the
        // response receives an empty list rather than keeping whatever it held before.
        innerDescribeVpnConnectionsGlobalResponse.setVpnConnections(vpnConnections);

        return innerDescribeVpnConnectionsGlobalResponse;
    }
}
