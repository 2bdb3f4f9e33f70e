/*
 * Request body with a single crypto string and Lombok-generated accessors.
 */
package com.alibaba.dt.wuliang.api.dto.system;

import lombok.Data;

@Data
public class UserCryptoRequest {

    private String crypto;

    public UserCryptoRequest() {
    }

}
