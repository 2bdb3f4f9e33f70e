/*
 * Holds the built-in foreign data wrappers as nested classes, which
 * BuiltInForeignDataWrapperResolver finds by reflection and creates. The PostgreSQL and Hologres
 * wrappers share one JDBC base. Its execute builds a JDBC URL from the server's host, port and
 * dbname options. It then runs the SQL in a new JdbcExecuteSandbox, passing the server's user and
 * password and the context's properties. The Hive wrapper only supplies option sets and refuses to
 * execute. The JDBC wrappers read the context stored by initialize, so initialize must run before
 * execute.
 */
package com.aliyun.odps.compiler.fdw;

import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.meta.Server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BuiltInForeignDataWrapperProvider {

  /**
   * Abstract, so the resolver skips it; only subclasses that supply getUrl are registered.
   */
  abstract static class JdbcForeignDataWrapper implements ForeignDataWrapper {
    private FunctionExecutionContext context;

    /**
     * Options that a server of this kind must carry; getUrl reads all three.
     */
    final static Set<String> REQUIRED = Collections
        .unmodifiableSet(new HashSet<>(Arrays.asList("host", "dbname", "port")));
    /**
     * Options a server may carry besides the required ones; execute reads both, and an absent user
     * or password is passed on as null.
     */
    final static Set<String> ALLOWED = Collections
        .unmodifiableSet(new HashSet<>(Arrays.asList("user", "password")));

    @Override
    public String getName() {
      return "jdbc_fdw";
    }

    @Override
    public String execute(Server server, String sql) {
      // A new sandbox is made for each call and given the stored context, so its logger is set
      // before the query runs.
      JdbcExecuteSandbox jdbcForeignDataWrapper =
          new JdbcExecuteSandbox();
      jdbcForeignDataWrapper.initialize(context);

      return jdbcForeignDataWrapper.execute(getUrl(server),
          server.getParameters().get("user"),
          server.getParameters().get("password"),
          context.getProperties(),
          sql);
    }

    @Override
    public void initialize(FunctionExecutionContext context) {
      this.context = context;
    }

    protected abstract String getUrl(Server server);

    @Override
    public Set<String> getRequiredOptions() {
      return REQUIRED;
    }

    @Override
    public Set<String> getAllowedOptions() {
      return ALLOWED;
    }

  }

  // 创建参数示例
  // CREATE SERVER postgre_server KIND POSTGRESQL OPTIONS(
  // host '203.0.113.10',
  // port '5432',
  // dbname 'postgres',
  // user  '<user>',
  // password '<password>'
  // );
  //
  // CREATE FOREIGN SCHEMA MAPPING FOR VISITOR
  // REMOTE SCHEMA public
  // SERVER postgre_server;
  static class PostgreFdw extends JdbcForeignDataWrapper {
    @Override
    public String getName() {
      return "postgres_fdw";
    }

    @Override
    protected String getUrl(Server server) {
      StringBuilder url = new StringBuilder();
      url.append("jdbc:postgresql://");
      url.append(checkHost(server.getParameters().get("host"))).append(':')
          .append(checkPort(server.getParameters().get("port"))).append('/')
          .append(encodeDbName(server.getParameters().get("dbname")));
      return url.toString();
    }

    /**
     * Rejects characters that would end the host part of the URL or start a path, query or
     * fragment; a null host passes through unchanged.
     */
    private static String checkHost(String host) {
      if (host != null) {
        for (char c : host.toCharArray()) {
          if (c == '/' || c == '?' || c == '#' || c == '&' || c == '\\'
              || Character.isWhitespace(c)) {
            throw new IllegalArgumentException("invalid host option: " + host);
          }
        }
      }
      return host;
    }

    private static String checkPort(String port) {
      // matches needs the whole string to be digits, so 5432 passes while an empty string or 54a2
      // throws; null is let through.
      if (port != null && !port.matches("\\d+")) {
        throw new IllegalArgumentException("invalid port option: " + port);
      }
      return port;
    }

    /**
     * Form-encodes the name so it stays one path segment, e.g. my db becomes my+db; null stays
     * null.
     */
    private static String encodeDbName(String dbname) {
      if (dbname == null) {
        return null;
      }
      try {
        return URLEncoder.encode(dbname, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        throw new RuntimeException(e);
      }
    }
  }

  // CREATE SERVER hologres_server KIND HOLOGRES OPTIONS(
  // host '203.0.113.20',
  // port '5432',
  // dbname 'holo_test',
  // user  '<user>',
  // password '<password>'
  // );
  //
  // CREATE FOREIGN SCHEMA MAPPING FOR VISITOR
  // REMOTE SCHEMA public
  // SERVER hologres_server;
  static class HologreFdw extends PostgreFdw {
    /**
     * Reuses the PostgreSQL URL building and checks; only the name it is registered under differs.
     */
    @Override
    public String getName() {
      return "hologres";
    }
  }


  /**
   * Registered as hive; it supplies the option sets for validating a server, but its execute
   * always throws.
   */
  static class HiveForeignDataWrapper implements ForeignDataWrapper {
    private FunctionExecutionContext context;
    final static Set<String> REQUIRED = Collections
        .unmodifiableSet(new HashSet<>(Arrays.asList("nn", "hms", "networklink")));

    final static Set<String> ALLOWED = Collections
        .unmodifiableSet(new HashSet<>(Arrays
            .asList("kerberosregion", "kerberostype", "kerberosvalue", "dfsnamespace",
                "connectorimage","connectorcpu", "connectormemory", "connectorport",
                "connectorpubkey", "hmsprincipals")));

    @Override
    public String getName() {
      return "hive";
    }

    @Override
    public String execute(Server server, String sql) {
      throw new UnsupportedOperationException("connect to hive foreign server is not supported.");
    }

    @Override
    public void initialize(FunctionExecutionContext context) {
      this.context = context;
    }

    @Override
    public Set<String> getRequiredOptions() {
      return REQUIRED;
    }

    @Override
    public Set<String> getAllowedOptions() {
      return ALLOWED;
    }

  }

}
