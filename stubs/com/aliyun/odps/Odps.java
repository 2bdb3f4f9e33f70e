// Stand-in for the compute-service client's entry object (outside code). The end point names a
// local directory (see LocalStore) that holds the projects; the client reads and writes their
// tables, views, functions and resources there, and stores the tasks it is given without running them.
package com.aliyun.odps;

import com.aliyun.odps.account.Account;
import com.aliyun.odps.rest.RestClient;

public class Odps {

  private final Account account;
  private final RestClient restClient = new RestClient();
  private String endpoint;
  private String defaultProject;
  private String logViewHost;
  private LocalStore store;

  public Odps(Account account) {
    this.account = account;
  }

  public String getEndpoint() {
    return endpoint;
  }

  public void setEndpoint(String endpoint) {
    this.endpoint = endpoint;
    this.store = null;
  }

  public String getDefaultProject() {
    return defaultProject;
  }

  public void setDefaultProject(String defaultProject) {
    this.defaultProject = defaultProject;
  }

  public void setLogViewHost(String logViewHost) {
    // Stored but never read in this stub; the real client builds log-view links on this host.
    this.logViewHost = logViewHost;
  }

  public RestClient getRestClient() {
    return restClient;
  }

  /** The local directory the end point names; an end point that names none is refused here. */
  LocalStore store() {
    if (store == null) {
      store = LocalStore.forEndpoint(endpoint);
    }
    return store;
  }

  String owner() {
    String id = account == null ? null : account.getAccessId();
    return id == null ? "" : id;
  }

  String project(String project) {
    return project != null ? project : defaultProject;
  }

  public Projects projects() {
    return new Projects(this);
  }

  public Tables tables() {
    return new Tables(this);
  }

  public Functions functions() {
    return new Functions(this);
  }

  public Resources resources() {
    return new Resources(this);
  }

  public Instances instances() {
    return new Instances(this);
  }

  public LogView logview() {
    return new LogView(this);
  }
}
