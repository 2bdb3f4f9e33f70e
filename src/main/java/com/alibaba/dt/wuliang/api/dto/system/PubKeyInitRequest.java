/*
 * Request body pairing a member id with an encryption public key.
 */
package com.alibaba.dt.wuliang.api.dto.system;

import lombok.Data;

@Data
public class PubKeyInitRequest {

    private Long memberId;

    private String encryptPubKey;

    public PubKeyInitRequest() {
    }
}
