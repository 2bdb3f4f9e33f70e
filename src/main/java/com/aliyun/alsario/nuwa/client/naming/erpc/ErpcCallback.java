package com.aliyun.alsario.nuwa.client.naming.erpc;

import com.aliyun.alsario.nuwa.client.naming.proto.NuwaProxyServiceProto;
import com.aliyun.nuwa.client.driver.data.Stat;
import com.google.protobuf.RpcCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One-shot waiter for a single read reply: the latch starts at 1, so only the first run or signal
 * releases await, and later calls change nothing.
 */
public class ErpcCallback implements RpcCallback<NuwaProxyServiceProto.ReadResponse> {

    NuwaProxyServiceProto.ResponseStatus responseStatus;
    private String data = null;
    private CountDownLatch countDownLatch = new CountDownLatch(1);
    private Stat stat;

    public NuwaProxyServiceProto.ResponseStatus getResponseStatus() {
        return responseStatus;
    }

    public String getData() {
        return data;
    }

    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {

        // The boolean from await is ignored; the count is read again instead, so a reply that
        // lands right at the timeout still counts as success.
        countDownLatch.await(timeout, unit);

        if (countDownLatch.getCount() == 0) {
            return true;
        }

        return false;
    }

    public void signal() {
        countDownLatch.countDown();
    }

    @Override
    public void run(NuwaProxyServiceProto.ReadResponse readResponse) {
        if (readResponse != null) {

            responseStatus = readResponse.getHeader().getStatus();

            // Data stays null unless the status is OK; a null response leaves both status and data
            // null but still releases waiters.
            if (responseStatus == NuwaProxyServiceProto.ResponseStatus.PB_NUWA_OK) {
                data = readResponse.getSnapshot().getContent();
            }
        }

        signal();
    }
}
