// Stand-in for the older table-store client's data-channel model (com.aliyun.openservices.ots.model.datachannel):
// the reply of OpenSession (JSON).
package com.aliyun.openservices.ots.model.datachannel;

import com.google.gson.annotations.SerializedName;

public class OpenSessionResponse {

  @SerializedName("SessionID")
  private String sessionID;

  public OpenSessionResponse(String sessionID) {
    this.sessionID = sessionID;
  }

  public String getSessionID() {
    return sessionID;
  }
}
