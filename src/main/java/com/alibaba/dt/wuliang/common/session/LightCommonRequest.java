/*
 * Adds a project id and a target user id to the inherited CsccSesseion fields; Lombok generates
 * the accessors.
 */
package com.alibaba.dt.wuliang.common.session;

import lombok.Data;

@Data
public class LightCommonRequest extends CsccSesseion {

    private Long projectId;

    private String targetUid;

}
