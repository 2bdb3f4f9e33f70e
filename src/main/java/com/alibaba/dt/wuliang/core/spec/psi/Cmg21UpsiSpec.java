/*
 * Lombok data bean for an unbalanced PSI run: code names, a parameter name and a bin count, plus a
 * local key and an ECC random value, with a hand-written toString that Lombok leaves in place of
 * its own.
 */
package com.alibaba.dt.wuliang.core.spec.psi;

import com.alibaba.dt.wuliang.core.spec.BaseSpec;
import lombok.Data;

import java.io.Serializable;
import java.math.BigInteger;

@Data
public class Cmg21UpsiSpec extends BaseSpec implements Serializable {

    private String upsiCodeName;

    private String oprfCodeName;

    private String upsiParamName;

    private Integer binNumber;

    /**
     * Together with eccRandom, these are the two values that toString hides.
     */
    private String localKey;
    private BigInteger eccRandom;

    /**
     * Masks localKey and eccRandom, so a log of this string carries no key material.
     */
    @Override
    public String toString() {
        // A null key prints as null, not as asterisks, so the log still shows whether each secret
        // was set; BaseSpec fields other than imageId and imageVersion are left out.
        return "Cmg21UpsiSpec: {"
            + "imageId = " + imageId
            + ", imageVersion = " + imageVersion
            + ", upsiCodeName = " + upsiCodeName
            + ", oprfCodeName = " + oprfCodeName
            + ", upsiParamName = " + upsiParamName
            + ", binNumber = " + binNumber
            + ", localKey = " + (localKey == null ? null : "***")
            + ", eccRandom = " + (eccRandom == null ? null : "***") + '}';
    }

}
