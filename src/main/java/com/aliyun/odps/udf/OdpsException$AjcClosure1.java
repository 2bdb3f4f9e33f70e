/*
 * Around closure whose run executes OdpsException's empty static-initialization body with the join
 * point stored in state slot zero.
 */
package com.aliyun.odps.udf;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/* ajc internal class */
public class OdpsException$AjcClosure1 extends AroundClosure {
    @Override
    public Object run(Object[] args) {
        OdpsException.clinit$_aroundBody0((JoinPoint) state[0]);
        return null;
    }
    public OdpsException$AjcClosure1(Object[] args) {
        super(args);
    }
}
