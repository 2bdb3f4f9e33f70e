/*
 * Job classify type with a name and an order, sortable by name.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class SdfJobTypeDto implements Comparable<SdfJobTypeDto> {

    private Integer jobClassifyType;

    private String jobClassifyTypeName;

    private Integer order;

    /**
     * Orders by classify type name, descending.
     */
    @Override
    public int compareTo(SdfJobTypeDto o) {
        // Reverses natural String order by comparing the argument's name to this one's; a null
        // name on either side throws NullPointerException, and order is ignored.
        return o.getJobClassifyTypeName().compareTo(jobClassifyTypeName);
    }
}
