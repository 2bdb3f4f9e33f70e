/*
 * Holds the inputs for this OPRF spec on top of BaseSpec: a FreemanIshaiEtc05OprfKeyParams object
 * carrying two BigInteger arrays, and a SetType value stored as gWedgetArray. Both are plain
 * get/set fields with no checks. toString nests the key object's own toString, which that class
 * does not override, so it prints as a class name and hash.
 */
package com.alibaba.dt.wuliang.core.spec.oprf;

import com.alibaba.dt.wuliang.common.enums.SetType;
import com.alibaba.dt.wuliang.core.spec.BaseSpec;

import java.io.Serializable;

public class FiprOprfSpec extends BaseSpec implements Serializable {

    private FreemanIshaiEtc05OprfKeyParams freemanIshaiEtc05OprfKeyParams;

    private SetType gWedgetArray;


    public FreemanIshaiEtc05OprfKeyParams getFreemanIshaiEtc05OprfKeyParams() {
        return freemanIshaiEtc05OprfKeyParams;
    }

    public void setFreemanIshaiEtc05OprfKeyParams(FreemanIshaiEtc05OprfKeyParams freemanIshaiEtc05OprfKeyParams) {
        this.freemanIshaiEtc05OprfKeyParams = freemanIshaiEtc05OprfKeyParams;
    }

    public SetType getgWedgetArray() {
        return gWedgetArray;
    }

    public void setgWedgetArray(SetType gWedgetArray) {
        this.gWedgetArray = gWedgetArray;
    }

    @Override
    public String toString() {
        return "FiprOprfSpec{" +
            "freemanIshaiEtc05OprfKeyParams=" + freemanIshaiEtc05OprfKeyParams +
            ", gWedgetArray=" + gWedgetArray +
            ", base=" + super.toString() +
            '}';
    }
}
