// Stand-in for the secure-computation library type of this name; written from the callers in com/alibaba/dt.
package edu.alibaba.mpc4j.common.rpc.desc;

public enum SecurityModel {
    IDEAL,
    TRUSTED_DEALER,
    SEMI_HONEST,
    COVERT,
    MALICIOUS,
}
