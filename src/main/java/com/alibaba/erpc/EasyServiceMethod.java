/*
 * Holds one registered RPC method: the service object, its method descriptor and the optional pool
 * that runs it.
 */
package com.alibaba.erpc;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Service;

public class EasyServiceMethod {

    private Service service;
    private Descriptors.MethodDescriptor method;
    private EasyThreadPool tp;

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public Descriptors.MethodDescriptor getMethod() {
        return method;
    }

    public void setMethod(Descriptors.MethodDescriptor method) {
        this.method = method;
    }

    public EasyThreadPool getTp() {
        return tp;
    }

    public void setTp(EasyThreadPool tp) {
        this.tp = tp;
    }

    /**
     * Packs the service's global id above the method's local id, so service 3 and method 5 give 3
     * << 16 | 5 = 196613. A method without a positive local id returns 0, and the caller then keys
     * it by name.
     */
    public static long makeCodeId(Descriptors.MethodDescriptor method) {
        long methodId = method.getOptions().getExtension(ProtoMsg.localMethodEid);
        if (methodId > 0) {
            long serviceId = method.getService().getOptions().getExtension(ProtoMsg.globalServiceEid);
            return (serviceId << 16 | methodId);
        }
        return 0;

    }

}
