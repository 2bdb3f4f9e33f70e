/*
 * Tests the erpc client and server over loopback sockets. A class setup starts two servers and
 * opens one client channel to each. One server hosts TestService on a pool; the other hosts only
 * the built-in ping. TestService's list blocks on the shared latch `gate` and counts callers in
 * `inside`, so a test can hold calls in the pool, check how many are in flight and then release
 * them. Because the service and channels are shared, each test that relies on blocking first swaps
 * in a fresh latch. The last test uses a raw Netty server to send the client an error reply it
 * cannot fully decode.
 */
package com.alibaba.erpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aliyun.alsario.nuwa.client.naming.proto.NuwaProxyServiceProto;
import com.aliyun.alsario.nuwa.client.naming.proto.NuwaProxyServiceProto.ListRequest;
import com.aliyun.alsario.nuwa.client.naming.proto.NuwaProxyServiceProto.ListResponse;
import com.aliyun.alsario.nuwa.client.naming.proto.NuwaProxyServiceProto.NuwaProxyService;
import com.aliyun.alsario.nuwa.client.naming.proto.NuwaProxyServiceProto.RequestHeader;
import com.aliyun.alsario.nuwa.client.naming.proto.NuwaProxyServiceProto.ResponseHeader;
import com.aliyun.alsario.nuwa.client.naming.proto.NuwaProxyServiceProto.ResponseStatus;
import com.google.protobuf.RpcCallback;
import com.google.protobuf.RpcController;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * erpc over loopback: EasyRPCServer hosts a protobuf service (and its built-in ping), EasyRPCClient
 * calls it.
 */
public class EasyRPCTest {
    /**
     * A single client shared by every channel opened here; it is stopped once, after all tests.
     */
    private static final EasyRPCClient client = new EasyRPCClient();
    /**
     * Every server made in the class is kept here, including those a test creates itself, so the
     * class teardown stops them all.
     */
    private static final List<EasyRPCServer> servers = new ArrayList<>();
    /**
     * The service behind `channel`, shared by all tests; tests reassign its latches, so a `gate`
     * left closed would hold later list calls for up to five seconds each.
     */
    private static final TestService service = new TestService();
    // three workers and room for one waiting request
    private static EasyRPCChannel channel;
    // a server that hosts the built-in ping only
    private static EasyRPCChannel bareChannel;

    /**
     * List answers with the request path as the only child, once `gate` lets it; the other methods
     * never answer.
     */
    private static class TestService extends NuwaProxyService {
        /**
         * Number of list calls that have entered and not yet answered; awaitInside polls it.
         */
        final AtomicInteger inside = new AtomicInteger();
        /**
         * Volatile because the test thread swaps in new latches while pool threads read them; a
         * count of zero makes countDown a no-op.
         */
        volatile CountDownLatch entered = new CountDownLatch(0);
        /**
         * A zero-count latch lets list answer at once; a test sets a positive count to hold
         * callers until it is counted down.
         */
        volatile CountDownLatch gate = new CountDownLatch(0);

        /**
         * Waits until n calls are inside list.
         */
        void awaitInside(int n) throws InterruptedException {
            // Polls every 10 ms for at most 500 rounds, about five seconds. It then asserts the
            // exact count, so the check fails both when too few calls arrived and when more than n
            // are inside.
            for (int i = 0; i < 500 && inside.get() < n; i++) {
                Thread.sleep(10);
            }
            assertEquals(n, inside.get());
        }

        @Override
        public void list(RpcController controller, ListRequest request, RpcCallback<ListResponse> done) {
            // Incremented before blocking, so awaitInside sees the call as inside while it waits
            // on the gate.
            inside.incrementAndGet();
            entered.countDown();
            String child = request.getPath();
            try {
                // If the gate stays closed for five seconds, the answer carries a marker text
                // instead of the path, so the caller's equality check fails instead of hanging.
                if (!gate.await(5, TimeUnit.SECONDS)) {
                    child = "gate timed out";
                }
            } catch (InterruptedException e) {
                child = "interrupted";
            }
            // Decremented before done.run, so the count drops before the reply leaves.
            inside.decrementAndGet();
            // The response holds exactly one child, which callers read with getChildren(0).
            done.run(ListResponse.newBuilder()
                    .setHeader(ResponseHeader.newBuilder().setStatus(ResponseStatus.PB_NUWA_OK)).addChildren(child).build());
        }

        /**
         * register, heartbeat and read never call done, so a client call to them stays pending
         * until its timeout; unansweredCallTimesOut relies on read doing this.
         */
        @Override
        public void register(RpcController c, NuwaProxyServiceProto.RegisterRequest r,
                             RpcCallback<NuwaProxyServiceProto.RegisterResponse> done) {
        }

        @Override
        public void heartbeat(RpcController c, NuwaProxyServiceProto.HeartbeatRequest r,
                              RpcCallback<NuwaProxyServiceProto.HeartbeatResponse> done) {
        }

        @Override
        public void read(RpcController c, NuwaProxyServiceProto.ReadRequest r,
                         RpcCallback<NuwaProxyServiceProto.ReadResponse> done) {
        }
    }

    /**
     * Starts a server on a free loopback port, registers the service with the given pool spec when
     * one is given, and returns a client channel to the bound address. The server is recorded
     * before it listens, so teardown stops it even if a later step fails.
     */
    private static EasyRPCChannel open(NuwaProxyService service, String threadPool) {
        EasyRPCServer server = new EasyRPCServer();
        servers.add(server);
        if (service != null) {
            assertTrue(server.registerService(service, threadPool));
        }
        // Port 0 lets the OS pick a free port; the actual address is read back from the channel of
        // the returned future.
        io.netty.channel.ChannelFuture f = server.listen(new InetSocketAddress("127.0.0.1", 0));
        return client.openChannel(f.channel().localAddress());
    }

    @BeforeClass
    public static void startServers() {
        // The pool spec text also appears in the rejection message that fullQueueRejectsWith503
        // checks.
        channel = open(service, "test@3@1");
        // A null service skips registerService, so this server has no handler for list.
        bareChannel = open(null, null);
    }

    @AfterClass
    public static void stopServers() {
        client.stop();
        for (EasyRPCServer server : servers) {
            server.stop();
        }
    }

    /**
     * Builds a list request with a default header, cluster "c" and the given path; TestService
     * echoes that path back as its only child.
     */
    private static ListRequest list(String path) {
        return ListRequest.newBuilder().setHeader(RequestHeader.getDefaultInstance()).setCluster("c").setPath(path).build();
    }

    @Test
    public void pingAndSeveralCallsInFlight() throws Exception {
        // each call waits inside the service until three are there: they must all be in flight at once
        service.gate = new CountDownLatch(3);
        // entered is aliased to gate, so the countDown each list call makes on entry lowers the
        // same latch it then waits on. The gate opens only when the third call has entered, so
        // calls that cannot run at the same time end with "gate timed out".
        service.entered = service.gate;

        EasyRPCController ping = channel.newRpcController();
        ProtoMsg.EasyRpcPingQuery pong = ProtoMsg.EasyRpcPing.newBlockingStub(channel)
                .query(ping, ProtoMsg.EasyRpcPingQuery.newBuilder().setId(5).build());
        // The error text is the assertion message, so a failure shows why the ping failed.
        assertFalse(ping.errorText(), ping.failed());
        // The ping server answers the query with id 5 with id 105.
        assertEquals(105, pong.getId());

        final Map<String, String> answers = new ConcurrentHashMap<>();
        final CountDownLatch all = new CountDownLatch(3);
        NuwaProxyService.Stub stub = NuwaProxyService.newStub(channel);
        for (int i = 0; i < 3; i++) {
            final String path = "/p" + i;
            // A failed call delivers null, which is recorded as "failed" so the later equality
            // check shows which path went wrong.
            stub.list(channel.newRpcController(), list(path), response -> {
                answers.put(path, response == null ? "failed" : response.getChildren(0));
                all.countDown();
            });
            // Each of the first two calls must be inside the service before the next is sent. The
            // third is not awaited, because its entry opens the gate and it may leave at once.
            if (i < 2) {
                service.awaitInside(i + 1);
            }
        }
        // Ten seconds leaves room beyond the five-second gate wait inside list.
        assertTrue(all.await(10, TimeUnit.SECONDS));
        for (int i = 0; i < 3; i++) {
            assertEquals("/p" + i, answers.get("/p" + i));
        }
    }

    @Test
    public void aPooledServiceAnswersAfterTheServerListensAgain() throws Exception {
        EasyRPCServer server = new EasyRPCServer();
        servers.add(server);
        assertTrue(server.registerService(new TestService(), "again@1@4"));
        server.listen(new InetSocketAddress("127.0.0.1", 0));
        server.stop();
        EasyRPCChannel again = client.openChannel(server.listen(new InetSocketAddress("127.0.0.1", 0)).channel().localAddress());
        EasyRPCController ctrl = again.newRpcController();
        // The timeout is in milliseconds, as the timeout message checked later shows, and bounds
        // the wait so a dead pool fails the test instead of blocking it.
        ctrl.setTimeout(3000);
        ListResponse response = NuwaProxyService.newBlockingStub(again).list(ctrl, list("/again"));
        assertFalse(ctrl.errorText(), ctrl.failed());
        assertEquals("/again", response.getChildren(0));
    }

    @Test
    public void unknownMethodFailsWith502() throws Exception {
        EasyRPCController ctrl = bareChannel.newRpcController();
        // bareChannel's server has no proxy service registered, so the list call has nothing to
        // reach.
        ListResponse response = NuwaProxyService.newBlockingStub(bareChannel).list(ctrl, list("/a"));
        assertNull(response);
        assertTrue(ctrl.failed());
        // A missing method is reported as -502, with the method and service named in the text as
        // "List::NuwaProxyService".
        assertEquals(-502, ctrl.getErrorCode());
        assertTrue(ctrl.errorText(), ctrl.errorText().startsWith("can not find the rpccall:List::NuwaProxyService"));
    }

    @Test
    public void fullQueueRejectsWith503() throws Exception {
        // A one-count latch: every list call blocks until the test counts it down once.
        service.gate = new CountDownLatch(1);
        NuwaProxyService.Stub stub = NuwaProxyService.newStub(channel);
        final List<String> answers = new ArrayList<>();
        final CountDownLatch four = new CountDownLatch(4);
        // The callback reads the response without a null check because the four held calls are
        // expected to succeed. The list is synchronized because callbacks may run on different
        // threads.
        RpcCallback<ListResponse> collect = response -> {
            synchronized (answers) {
                answers.add(response.getChildren(0));
            }
            four.countDown();
        };
        // Fills the three workers, confirming each call is inside before sending the next.
        for (int i = 0; i < 3; i++) {
            stub.list(channel.newRpcController(), list("/busy" + i), collect);
            service.awaitInside(i + 1);
        }
        // This fourth request takes the single waiting slot.
        stub.list(channel.newRpcController(), list("/waiting"), collect);
        Thread.sleep(200); // the fourth request is in the queue now

        // With all workers busy and the queue full, the server rejects a fifth call with -503 at
        // once, without waiting for the gate.
        EasyRPCController rejected = channel.newRpcController();
        assertNull(NuwaProxyService.newBlockingStub(channel).list(rejected, list("/rejected")));
        assertEquals(-503, rejected.getErrorCode());
        assertTrue(rejected.errorText(), rejected.errorText().contains("ThreadPool:test@3@1"));

        // Opening the gate lets the three workers answer; the queued request then runs and returns
        // its own path.
        service.gate.countDown();
        assertTrue(four.await(5, TimeUnit.SECONDS));
        assertTrue(answers.contains("/waiting"));
    }

    @Test
    public void unansweredCallTimesOut() throws Exception {
        EasyRPCController ctrl = channel.newRpcController();
        // read is never answered, so only this 300 ms timeout ends the call.
        ctrl.setTimeout(300);
        long start = System.currentTimeMillis();
        assertNull(NuwaProxyService.newBlockingStub(channel).read(ctrl, NuwaProxyServiceProto.ReadRequest.newBuilder()
                .setHeader(RequestHeader.getDefaultInstance()).setCluster("c").setPath("/a").build()));
        // At least 300 ms must have passed, which shows the client waited out the whole timeout
        // rather than failing early.
        assertTrue(System.currentTimeMillis() - start >= 300);
        assertTrue(ctrl.failed());
        // A timeout is reported as -1, with "timeout:300ms" in the text.
        assertEquals(-1, ctrl.getErrorCode());
        assertTrue(ctrl.errorText(), ctrl.errorText().contains("timeout:300ms"));
    }

    @Test
    public void undecodableErrorFailsTheCall() throws Exception {
        // a server that answers each request with error code 1 and a body that is no message
        EventLoopGroup group = new NioEventLoopGroup(1);
        try {
            // A one-thread event-loop group serves both accepting and I/O; EasyRPCDecoder turns
            // each request into the EasyAdvancePacket read below.
            Channel server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        public void initChannel(SocketChannel ch) {
                            ch.pipeline().addLast(new EasyRPCDecoder(), new ChannelInboundHandlerAdapter() {
                                @Override
                                public void channelRead(ChannelHandlerContext ctx, Object msg) {
                                    ByteBuf out = ctx.alloc().buffer();
                                    // The reply reuses the request's channel id from getChid, so
                                    // the client can match it to the pending call. The third field
                                    // is 1 OR-ed with the advance-packet mask, which the client
                                    // reports as error code 1.
                                    out.writeInt((int) EasyAdvancePacket.ERPC_PACKET_FLAG).writeInt((int) ((EasyAdvancePacket) msg).getChid())
                                            .writeInt((int) (1 | EasyAdvancePacket.ERPC_ADVANCE_PACKET_MASK)).writeInt(18).writeZero(16)
                                            .writeByte(0x0a).writeByte(5);
                                    ctx.writeAndFlush(out);
                                }
                            });
                        }
                    }).bind(new InetSocketAddress("127.0.0.1", 0)).sync().channel();
            EasyRPCChannel errors = client.openChannel(server.localAddress());
            EasyRPCController ctrl = errors.newRpcController();
            // The call still fails with a null response, and the header's error code comes through
            // even though the body cannot be decoded.
            assertNull(NuwaProxyService.newBlockingStub(errors).list(ctrl, list("/a")));
            assertEquals(1, ctrl.getErrorCode());
        } finally {
            // Runs in finally, so the event-loop thread ends even when an assertion fails.
            group.shutdownGracefully().syncUninterruptibly();
        }
    }
}
