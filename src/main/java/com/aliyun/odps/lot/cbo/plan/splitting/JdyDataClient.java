/*
 * Lists the partitions of a Jdy table by asking its store master over RPC, and turns each returned
 * partition id into a DataInfo. A nuwa master address is first stripped of its port and resolved
 * to a tcp endpoint through a resolver that all instances share. An RPC channel is then opened one
 * port above that endpoint's port. The request is built elsewhere and handed in through the
 * constructor; list only sends it, retries one error code, and appends the results to the caller's
 * list.
 */
package com.aliyun.odps.lot.cbo.plan.splitting;

import alsario.odps.jdy.proto.OdpsJdy;

import com.alibaba.erpc.EasyRPCChannel;
import com.alibaba.erpc.EasyRPCClient;
import com.alibaba.erpc.EasyRPCController;
import com.aliyun.alsario.nuwa.client.AddressResolver;
import com.aliyun.alsario.nuwa.client.AddressResolverFactory;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.DataInfo;
import com.aliyun.odps.lot.cbo.plan.splitting.disruptor.PathEvent;
import com.google.protobuf.ServiceException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JdyDataClient implements DataClient {

  private static final Log LOG = LogFactory.getLog(JdyDataClient.class);

  private String masterAddress;
  private OdpsJdy.ListJdyPartitionsRequest request;
  /**
   * One RPC client and one address resolver serve all instances; the static block starts the
   * client once, at class load, before any channel can be opened.
   */
  private static final EasyRPCClient easyRPCClient = new EasyRPCClient();
  private static final AddressResolver addressResolver;

  static {
    easyRPCClient.start();
    addressResolver = AddressResolverFactory.newAddressResolver();
  }

  public JdyDataClient(String masterAddress, OdpsJdy.ListJdyPartitionsRequest request) {
    this.masterAddress = masterAddress;
    this.request = request;
  }

  @Override
  public void list(PathEvent path, List<DataInfo> infos, List<PathEvent> paths) throws IOException {

    LOG.info("masterAddress: " + masterAddress);
    // The stripped form is stored back into the field, so later calls on the same instance already
    // see an address without a port.
    masterAddress = FixNuwaAddress(masterAddress);

    String tcpAddress = null;
    try {
      tcpAddress = addressResolver.getEndPoint(masterAddress);
      LOG.info("get master address " + tcpAddress);
    } catch (BaseException e) {
      LOG.warn("get master address with exception:" + e.getMessage());
      throw new RuntimeException(e);
    }

    String[] addr = tcpAddress.substring("tcp://".length()).split(":");
    SocketAddress masterAddress = new InetSocketAddress(addr[0], Integer.parseInt(addr[1]) + 1);
    EasyRPCChannel channel = easyRPCClient.openChannel(masterAddress);
    EasyRPCController ctrl = channel.newRpcController();
    OdpsJdy.JdyStoreMasterService.BlockingInterface stub = OdpsJdy.JdyStoreMasterService.newBlockingStub(channel);
    OdpsJdy.ListJdyPartitionsResponse response = null;
    try {
      // Makes at most 10 calls and sleeps 2000 ms after each reply carrying error code 13; any
      // other code ends the loop. If all 10 replies carry 13, the check below raises a
      // RuntimeException.
      for (int retryCount = 0; retryCount < 10; ++retryCount) {
        response = stub.listJdyPartitions(ctrl, request);
        // error code 13 is retried
        if (response.getErrCode() != 13) {
          break;
        }
        LOG.info("list jdy partitions failed : " + response.getErrMsg() + ". retry!");
        Thread.sleep(2000);
      }
    } catch (ServiceException e) {
      e.printStackTrace();
      throw new IOException("list jdy partitions failed", e);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    // A non-zero error code raises a RuntimeException. On success each partition id becomes a
    // DataInfo of size 0, appended after whatever infos already holds. When the controller reports
    // failure, nothing is added.
    if (!ctrl.failed()) {
      if (response.getErrCode() != 0) {
        throw new RuntimeException("list partitions failed : " + response.getErrMsg());
      } else {
        LOG.info("partitionList: " + response.getPartitionsList().toString());
        for (String partitionId: response.getPartitionsList()) {
          DataInfo info = new DataInfo(partitionId, 0L);
          infos.add(info);
        }
      }
    }
  }

  private String FixNuwaAddress(String nuwaAddress) {
    // strip the port from nuwa://host:port/path
    if (!nuwaAddress.startsWith("nuwa://")) {
      throw new IllegalArgumentException("not a valid nuwa address");
    }
    String[] addr = nuwaAddress.split(":");
    if (addr.length > 2) {
      return addr[0] + ":" + addr[1] + addr[2].substring(addr[2].indexOf('/'));
    } else {
      // no port present
      return nuwaAddress;
    }
  }
}
