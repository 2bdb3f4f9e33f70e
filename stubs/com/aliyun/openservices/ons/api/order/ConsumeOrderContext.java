// Stand-in for the message-queue client type of this name (the broker is a directory that processes on this machine share); written from the callers in com/alibaba/dt.
package com.aliyun.openservices.ons.api.order;

public class ConsumeOrderContext {
}
