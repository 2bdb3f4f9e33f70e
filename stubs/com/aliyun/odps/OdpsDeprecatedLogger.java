// Stand-in for the compute-service SDK's aspect that logs use of deprecated API (outside code):
// the tree's pre-woven classes call aspectOf().around(joinPoint); it logs each signature once and proceeds.
package com.aliyun.odps;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.aspectj.lang.ProceedingJoinPoint;

public class OdpsDeprecatedLogger {

  private static final OdpsDeprecatedLogger INSTANCE = new OdpsDeprecatedLogger();
  private static final Logger LOG = Logger.getLogger(OdpsDeprecatedLogger.class.getName());

  private final Set<String> seen = Collections.synchronizedSet(new HashSet<String>());

  public static OdpsDeprecatedLogger aspectOf() {
    return INSTANCE;
  }

  public Object around(ProceedingJoinPoint point) throws Throwable {
    String sig = String.valueOf(point.getSignature());
    if (seen.add(sig)) {
      LOG.fine("Deprecated API used: " + sig);
    }
    return point.proceed();
  }
}
