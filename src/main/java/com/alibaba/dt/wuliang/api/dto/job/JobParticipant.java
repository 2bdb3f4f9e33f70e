/*
 * Pairs a participant's numeric id with its name for a job.
 */
package com.alibaba.dt.wuliang.api.dto.job;

import lombok.Data;

@Data
public class JobParticipant {

    private Long participantId;

    private String participantName;

}
