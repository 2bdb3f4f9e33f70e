/*
 * Declares no fields, so an instance-listing request carries only what CommonRequest defines.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import lombok.Data;

@Data
public class ListInstanceRequest extends CommonRequest {

}
