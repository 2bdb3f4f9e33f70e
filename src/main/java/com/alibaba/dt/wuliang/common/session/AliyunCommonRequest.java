/*
 * Carries request metadata and caller identity: request id, caller ids, IPs, and sub-user and MFA
 * flags. The flags are Boolean objects, so they may be null; Lombok generates the accessors.
 */
package com.alibaba.dt.wuliang.common.session;

import lombok.Data;

@Data
public class AliyunCommonRequest extends CsccSesseion {

    private String requestId;

    //是否子账号
    private Boolean isSubUser;

    private String bid;

    private String callerType;

    private String sourceIp;

    private String callerBid;

    private String callerUid;

    private String callerParentId;

    private String clientIp;

    //是否通过MFA认证
    private Boolean mfaPresent;
}
