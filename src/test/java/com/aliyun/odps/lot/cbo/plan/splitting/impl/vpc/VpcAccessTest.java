package com.aliyun.odps.lot.cbo.plan.splitting.impl.vpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aliyuncs.server.VpcApiServer;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeInstanceAccessesResponse;
import com.aliyuncs.vpc_inner.model.v20160428.InnerVpcDescribeInstanceAccessesResponse.InstanceAccess;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The VPC access jobs of Utils and VpcClient, against the VPC API replacement on 127.0.0.1.
 */
public class VpcAccessTest {

  private static final String REGION = "cn-test";
  private VpcApiServer server;

  @Before
  public void startServer() throws Exception {
    server = new VpcApiServer(0, "test-id", "test-secret");
    System.setProperty(VpcClient.ENDPOINT_KEY, server.getEndpoint());
    System.setProperty(VpcClient.ACCESS_ID_KEY, "test-id");
    System.setProperty(VpcClient.ACCESS_KEY_KEY, "test-secret");
  }

  @After
  public void stopServer() {
    server.close();
    System.clearProperty(VpcClient.ENDPOINT_KEY);
  }

  @Test
  public void checkVpcAllowedListAcceptsListedVpcAndAddresses() {
    String whiteList = "vpc-a1[10.0.0.1:80,10.0.0.2:3306],vpc-b2[*]";
    assertEquals(Arrays.asList("10.0.0.1:80", "10.0.0.2:3306"),
        Utils.checkVpcAllowedList(whiteList, REGION, "vpc-a1", "10.0.0.1:80,10.0.0.2:3306"));
    // "*" opens every address of that VPC, ranges included.
    assertEquals(Arrays.asList("192.168.1.1:80", "192.168.1.2:80", "192.168.1.3:80"),
        Utils.checkVpcAllowedList(whiteList, REGION, "vpc-b2", "192.168.1.1-192.168.1.3:80"));
  }

  @Test
  public void checkVpcAllowedListRefusesWhatTheListDoesNotHold() {
    String whiteList = "vpc-a1[10.0.0.1:80],vpc-c3[10.0.0.9:80]";
    assertRefused(whiteList, "vpc-zz", "10.0.0.1:80");
    // an id that is only the prefix of a listed id
    assertRefused(whiteList, "vpc-a", "10.0.0.1:80");
    // an address listed only under another VPC
    assertRefused(whiteList, "vpc-a1", "10.0.0.9:80");
    // a port that is a prefix of the listed one
    assertRefused(whiteList, "vpc-a1", "10.0.0.1:8");
    // a range whose second address is not listed
    assertRefused(whiteList, "vpc-a1", "10.0.0.1-10.0.0.2:80");
    // the "*" of another VPC opens nothing here
    assertRefused("vpc-a1[10.0.0.1:80],vpc-b2[*]", "vpc-a1", "10.0.0.5:80");
  }

  private static void assertRefused(String whiteList, String vpcId, String ips) {
    try {
      Utils.checkVpcAllowedList(whiteList, REGION, vpcId, ips);
      fail("accepted " + vpcId + " " + ips);
    } catch (AliHyperVpcRuntimeException expected) {
      assertTrue(expected.getMessage().contains("is not allowed to access"));
    }
  }

  @Test
  public void grantAccessIpsGrantsOnlyAddressesNotYetMapped() {
    server.createVpc("vpc-g1");
    VpcApiServer.Access old = server.grant("vpc-g1", "10.1.0.1", 80);
    String mapped = old.mappingIp + ":" + old.mappingPort;

    List<String> asked = Arrays.asList("10.1.0.1:80", "10.1.0.2:80", mapped);
    assertEquals(asked, Utils.grantAccessIps(REGION, "vpc-g1", asked));

    assertEquals(1, server.getGrantCalls());
    List<VpcApiServer.Access> accesses = server.accesses("vpc-g1");
    assertEquals(2, accesses.size());
    assertEquals("10.1.0.2", accesses.get(1).instanceIp);
    assertEquals(80, accesses.get(1).instancePort);
    // a second run finds everything mapped and grants nothing
    Utils.grantAccessIps(REGION, "vpc-g1", asked);
    assertEquals(1, server.getGrantCalls());
  }

  @Test
  public void instanceAccessesAreReadPageByPage() {
    server.createVpc("vpc-p1");
    Set<String> granted = new HashSet<>();
    for (int i = 1; i <= 45; i++) {
      VpcApiServer.Access a = server.grant("vpc-p1", "10.2.0." + i, 3306);
      granted.add(a.instanceIp + ":" + a.instancePort + "=" + a.mappingIp + ":" + a.mappingPort);
    }

    Set<String> read = new HashSet<>();
    List<Integer> pageSizes = new ArrayList<>();
    for (int page = 1; page <= 3; page++) {
      InnerVpcDescribeInstanceAccessesResponse resp =
          VpcClient.getInstance(REGION).getInstanceIpAndPort("vpc-p1", page, 20);
      assertEquals(Integer.valueOf(45), resp.getTotalCount());
      assertEquals(Integer.valueOf(page), resp.getPageNumber());
      pageSizes.add(resp.getInstanceAccesses().size());
      for (InstanceAccess access : resp.getInstanceAccesses()) {
        assertEquals("vpc-p1", access.getVpcId());
        read.add(access.getInstanceIp() + ":" + access.getInstancePort() + "="
            + access.getMappingIp() + ":" + access.getMappingPort());
      }
    }
    assertEquals(Arrays.asList(20, 20, 5), pageSizes);
    assertEquals(granted, read);

    // Utils walks the same pages by itself.
    Map<String, String> mapping = Utils.getMappingIp(REGION, "vpc-p1");
    assertEquals(45, mapping.size());
    Map<String, String> some = Utils.getVpcIpMapping(REGION, "vpc-p1",
        Arrays.asList("10.2.0.44:3306", "10.2.0.99:3306"));
    assertEquals(1, some.size());
    assertEquals(mapping.get("10.2.0.44:3306"), some.get("10.2.0.44:3306"));
  }

  @Test
  public void unknownVpcFailsWithTheServersCode() {
    try {
      VpcClient.getInstance(REGION).getInstanceIpAndPort("vpc-none", 1, 20);
      fail();
    } catch (AliHyperVpcRuntimeException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("InvalidVpcId.NotFound"));
    }
  }
}
