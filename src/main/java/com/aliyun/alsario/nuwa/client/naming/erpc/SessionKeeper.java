/*
 * Keeps a session with one proxy server. Construction opens the RPC service and sends a register.
 * A successful register stores the session id, reports connected, and starts a heartbeat chain. In
 * that chain, each OK, current heartbeat reply dispatches the notifications it carries to the
 * subscription manager and then sends the next heartbeat. A failed register or heartbeat reports
 * disconnected and ends the chain; a heartbeat failure also fires a session event first. A new
 * register happens only when renew is called again. Reads use the current session id and hand
 * their reply to ReadErpcCallback. All reply callbacks run under this instance's monitor, which
 * close also takes.
 */
package com.aliyun.alsario.nuwa.client.naming.erpc;

import com.aliyun.alsario.nuwa.client.common.Constants;
import com.aliyun.alsario.nuwa.client.naming.callback.CompletionCallback;
import com.aliyun.alsario.nuwa.client.naming.client.ServiceDispatcher;
import com.aliyun.alsario.nuwa.client.naming.proto.NuwaProxyServiceProto;
import com.aliyun.alsario.nuwa.client.subscription.ChangeEvent;
import com.aliyun.alsario.nuwa.client.subscription.SubscribeCallback;
import com.aliyun.alsario.nuwa.client.subscription.SubscriptionManager;
import com.aliyun.alsario.nuwa.common.exception.AddressResolverClosedException;
import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.google.protobuf.RpcCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionKeeper implements ProxyService {

    private static final Logger logger = LoggerFactory.getLogger(SessionKeeper.class);

    private String serverAddr;
    private int serverPort;
    private RpcService rpcService;
    /**
     * Written by register replies on RPC threads and read by read() without the monitor, hence
     * volatile.
     */
    private volatile NuwaProxyServiceProto.SessionId sessionId;
    /**
     * Incremented per heartbeat and never reset by renew, so numbering continues across sessions;
     * only the reply carrying the latest value continues the chain.
     */
    private long seqId = 0;
    private Context context;
    private boolean stopped = false;
    private ServiceDispatcher.ConnectStateChange connectStateChange;
    private SubscriptionManager subscriptionManager;

    /**
     * A server value without ':' makes address[1] throw ArrayIndexOutOfBoundsException, and a
     * non-numeric port throws NumberFormatException. On success the first register is sent before
     * the constructor returns.
     */
    public SessionKeeper(Context context, SubscriptionManager subscriptionManager) {

        this.context = context;
        this.subscriptionManager = subscriptionManager;

        String[] address = context.getServer().split(":");
        serverAddr = address[0];
        serverPort = Integer.parseInt(address[1]);
        stopped = false;
        connectStateChange = context.getConnectStateChange();
        rpcService = new RpcServiceImpl(serverAddr, serverPort);
        start();
    }


    @Override
    public void close() throws InterruptedException {
        logger.warn("sessionKeeper close");
        // Set under the monitor that the reply callbacks hold: a callback either sees the flag and
        // drops its reply, or finishes its send before the RPC service is closed, so no reconnect
        // or heartbeat starts after close.
        synchronized (this) {
            stopped = true;
        }

        if (rpcService != null) {
            rpcService.close();
            rpcService = null;
        }

        // Subscribers get a session event once the RPC service is gone.
        subscriptionManager.triggerSessionEvent(ChangeEvent.SESSION_EVENT);
    }

    /**
     * Sends one register and does not retry; after a failure the chain stays down until renew is
     * called again. The register uses the fixed client register timeout as its RPC timeout, while
     * the session timeout travels in the request.
     */
    public void renew() {

        logger.warn("To renew session, server={}:{},sessionId={}", serverAddr, serverPort, sessionIdToHex());

        // The header carries no session id, so the server assigns a new one.
        final NuwaProxyServiceProto.RequestHeader hdr = NuwaProxyServiceProto.RequestHeader.newBuilder().build();
        NuwaProxyServiceProto.RegisterRequest request = NuwaProxyServiceProto.RegisterRequest.newBuilder().setHeader(hdr)
                .setTimeout(context.getSessionTimeout()).build();

        rpcService.register(request, new RpcCallback<NuwaProxyServiceProto.RegisterResponse>() {

            @Override
            public void run(NuwaProxyServiceProto.RegisterResponse registerResponse) {

                synchronized (SessionKeeper.this) {
                    if (stopped) {
                        return;
                    }

                    if (registerResponse != null &&
                            registerResponse.getHeader().getStatus() == NuwaProxyServiceProto.ResponseStatus.PB_NUWA_OK) {
                        // Replaces the id for every later heartbeat and read; a read already in
                        // flight keeps the old one.
                        sessionId = registerResponse.getSessionId();

                        logger.warn("Succeed to renew session, server={}:{}, sessionId={}", serverAddr, serverPort, sessionIdToHex());
                        connectStateChange.connected();
                        // Called while holding the monitor, which every heartbeat and seqId update
                        // relies on.
                        heartbeat();

                    } else {

                        if (registerResponse == null) {
                            logger.warn("Fail to renew session, connection disconnected");

                        } else {
                            logger.warn("Fail to renew session, RC={}, Detail={}",
                                    registerResponse.getHeader().getStatus().getNumber(), registerResponse.getHeader().getError());
                        }

                        logger.debug("Fail to renew session,addr={}", serverAddr);

                        // Once the dispatcher is destroyed, the failure is not reported as a
                        // disconnect.
                        if (context.getRunningFlag().isStopped()) {
                            logger.warn("The service dispatcher has been destroyed");
                            return;
                        }

                        connectStateChange.disconnected();
                    }

                }
            }
        }, Constants.NUWA_CLIENT_REGIST_TIMEOUT);
    }

    /**
     * Called only from inside the register or heartbeat reply callbacks, under the monitor. The
     * request asks the server to hold the session for sessionTimeout, and the RPC itself waits
     * sessionTimeout + deltaTimeout, e.g. 10 + 2 = 12.
     */
    private void heartbeat() {
        NuwaProxyServiceProto.RequestHeader hdr = NuwaProxyServiceProto.RequestHeader.newBuilder().setSessionId(sessionId).build();
        NuwaProxyServiceProto.HeartbeatRequest request = NuwaProxyServiceProto.HeartbeatRequest.newBuilder().setHeader(hdr)
                .setTimeout(context.getSessionTimeout()).setSeqId(seqId += 1).build();

        logger.debug("DoHeartbeat, server={}:{}, sessionId={}", serverAddr, serverPort, sessionIdToHex());

        rpcService.heartbeat(request, new RpcCallback<NuwaProxyServiceProto.HeartbeatResponse>() {
            @Override
            public void run(NuwaProxyServiceProto.HeartbeatResponse heartbeatResponse) {
                synchronized (SessionKeeper.this) {

                    if (stopped) {
                        return;
                    }

                    if (heartbeatResponse != null &&
                            heartbeatResponse.getHeader().getStatus() == NuwaProxyServiceProto.ResponseStatus.PB_NUWA_OK) {
                        assert (heartbeatResponse.getSeqId() <= seqId);

                        // A stale reply ends here without sending another heartbeat; e.g. with
                        // seqId 5, a reply carrying 4 is logged and dropped.
                        if (heartbeatResponse.getSeqId() < seqId) {

                            logger.info("SMALLER_SEQUENCE_ID, Expected={}, Actual={}, Server={}:{}, SessionId={}",
                                    seqId, heartbeatResponse.getSeqId(), serverAddr, serverPort, sessionIdToHex());

                            return;
                        }

                        logger.debug("Heartbeat OK, SeqId={}, Server={}:{}, SessionId={}",
                                seqId, serverAddr, serverPort, sessionIdToHex());

                        // A destroyed dispatcher ends the chain silently: no notifications are
                        // dispatched and no heartbeat is sent.
                        if (context.getRunningFlag().isStopped()) {
                            logger.warn("The service dispatcher has been destroyed");

                            return;

                        }

                        // Notifications are dispatched before the next heartbeat goes out, all
                        // while the monitor is held.
                        handleHeartbeatAck(heartbeatResponse);
                        SessionKeeper.this.heartbeat();

                    } else {
                        // -1 marks a missing response and is only used in the log line.
                        int rc = heartbeatResponse != null ? heartbeatResponse.getHeader().getStatus().getNumber() : -1;

                        logger.warn("Heartbeat FAIL, SeqId={}, Server={}:{}, SessionId={}, RC = {}, Detail = {}", seqId, serverAddr, serverPort, sessionIdToHex(),
                                rc,
                                heartbeatResponse != null ? heartbeatResponse.getHeader().getError() : "");

                        if (context.getRunningFlag().isStopped()) {
                            logger.warn("The service dispatcher has been destroyed");
                            return;
                        }

                        // Every subscriber is told the session broke before the dispatcher hears
                        // of the disconnect.
                        subscriptionManager.triggerSessionEvent(ChangeEvent.SESSION_EVENT);
                        connectStateChange.disconnected();
                    }
                }

            }
        }, context.getSessionTimeout() + context.getDeltaTimeout());
    }

    /**
     * An empty path means the notification concerns a whole cluster and goes out as a cluster
     * session event; otherwise it targets one path.
     */
    private void handleHeartbeatAck(NuwaProxyServiceProto.HeartbeatResponse heartbeatResponse) {

        for (NuwaProxyServiceProto.Notify notify : heartbeatResponse.getNotifiesList()) {

            ChangeEvent event = notifyTypeToChangeEvent(notify.getType());

            logger.debug("HandleHeartbeatAck, Type = {}, Cluster = {}, Path = {}", event, notify.getCluster(), notify.getPath());

            if (notify.getPath().isEmpty()) {
                subscriptionManager.triggerSessionEvent(notify.getCluster(), event);
            } else {
                subscriptionManager.trigger(notify.getCluster(), notify.getPath(), event);
            }

        }

    }

    /**
     * Any notify type not listed, including ones added to the protocol later, becomes a session
     * event.
     */
    private ChangeEvent notifyTypeToChangeEvent(NuwaProxyServiceProto.NotifyType type) {

        switch (type) {
            case NUWA_NOTIFY_FILE_CREATED:
                return ChangeEvent.CREATED_EVENT;

            case NUWA_NOTIFY_FILE_CHANGED:
                return ChangeEvent.CHANGED_EVENT;

            case NUWA_NOTIFY_FILE_DELETED:
                return ChangeEvent.DELETED_EVENT;

            case NUWA_NOTIFY_CHILD:
                return ChangeEvent.CHILD_EVENT;

            default:
                return ChangeEvent.SESSION_EVENT;
        }
    }

    /**
     * Formats the id as 0x followed by proxyId and seqId, each as 16 zero-padded hex digits, e.g.
     * proxyId 1 and seqId 2 give 0x00000000000000010000000000000002.
     */
    private String sessionIdToHex() {
        if (sessionId == null) {
            return "null";
        }

        return "0x" + String.format("%016x", sessionId.getProxyId()) + String.format("%016x", sessionId.getSeqId());
    }

    @Override
    public void read(String clusterName, String path, String subscribeKey, CompletionCallback.ReadCompletionCallback rcp, SubscribeCallback scb) throws BaseException {

        // After close, reads fail immediately instead of reaching the closed RPC service.
        if (stopped)
            throw new AddressResolverClosedException("proxy connection closed");

        logger.debug("read session= {}, serverAddr= {} ", sessionIdToHex(), serverAddr);

        // sessionId is null until the first register succeeds, so a read sent before that is
        // rejected instead of building this header.
        NuwaProxyServiceProto.SessionId sid = sessionId;
        if (sid == null)
            throw new AddressResolverClosedException("proxy session not established");
        // Both the null check and the header use the same local copy, so a concurrent renew cannot
        // swap the id between them.
        NuwaProxyServiceProto.RequestHeader hdr = NuwaProxyServiceProto.RequestHeader.newBuilder().setSessionId(NuwaProxyServiceProto.SessionId.newBuilder(sid)).build();

        NuwaProxyServiceProto.ReadRequest readReq = NuwaProxyServiceProto.ReadRequest.newBuilder()
                .setHeader(hdr)
                .setCluster(clusterName)
                .setPath(path)
                .setWatch(scb != null)
                .build();

        ReadErpcCallback callback = new ReadErpcCallback(rcp, scb, clusterName, path, subscribeKey, subscriptionManager);
        // Reads use the session timeout as their RPC timeout; the reply or a null completion
        // reaches ReadErpcCallback.
        rpcService.read(readReq, callback, context.getSessionTimeout());

    }

    /**
     * Used only by the constructor; the session comes up asynchronously when the register reply
     * arrives.
     */
    private void start() {
        stopped = false;
        renew();
    }

}
