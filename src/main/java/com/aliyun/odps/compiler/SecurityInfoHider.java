/*
 * Masks the sensitive parts of location URIs. For an external user, a pangu URI gets host "***",
 * port 0 and no user info. Otherwise non-empty user info has each word character replaced with x,
 * except pangu user info without a colon, which is kept as it is. A URISyntaxException returns the
 * input unchanged.
 */
package com.aliyun.odps.compiler;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * 隐藏location URI中的敏感信息
 */
public class SecurityInfoHider {
  private final boolean externalUser;

  public SecurityInfoHider(boolean externalUser) {
    this.externalUser = externalUser;
  }

  public URI handelLocation(URI uri) {
    try {
      String userInfo = uri.getUserInfo();
      boolean isPanguPath = "pangu".equalsIgnoreCase(uri.getScheme());
      if (externalUser && isPanguPath) {
        return new URI(uri.getScheme(), null, "***", 0, uri.getPath(), uri.getQuery(), uri.getFragment());
      }

      if (userInfo == null) {
        return uri;
      }

      if (isPanguPath && !userInfo.contains(":")) {
        return uri;
      }

      if (userInfo.isEmpty()) {
        return uri;
      }

      // \w matches letters, digits and underscore, so "ab:c1" becomes "xx:xx" and the colon stays.
      return new URI(uri.getScheme(), uri.getUserInfo().replaceAll("\\w", "x"), uri.getHost(), uri.getPort(),
                     uri.getPath(), uri.getQuery(), uri.getFragment());
    } catch (URISyntaxException e) {
      return uri;
    }
  }
}
