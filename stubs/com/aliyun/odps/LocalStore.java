// Part of the stand-in for the compute-service client (outside code): the local directory that the
// client's end point names, holding one directory per project:
//   <project>/project.json                optional: owner, comment, createdTime, lastModifiedTime
//   <project>/tables/<name>.json           a table or view (schema, partitions, properties)
//   <project>/tables/<name>/data/<part>/   rows written through the tunnel, one JSON array per line
//   <project>/functions/<name>.json        a function (class path, resources)
//   <project>/resources/<name>             the bytes of a file, jar, py or archive resource
//   <project>/resources/<name>.res.json    a resource's type and properties (needed for table resources)
//   <project>/instances/<id>/instance.json a task handed to the service, stored as ended
// Names of tables, functions and resources are case-insensitive (files use lower case).
package com.aliyun.odps;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

final class LocalStore {

  static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

  private final File root;

  private LocalStore(File root) {
    this.root = root;
  }

  /** The store an end point names: a "file:" URI or a plain path of a local directory. */
  static LocalStore forEndpoint(String endpoint) {
    if (endpoint == null || endpoint.trim().isEmpty()) {
      throw new IllegalArgumentException("End point is not set");
    }
    String ep = endpoint.trim();
    File dir;
    if (ep.startsWith("file:")) {
      dir = new File(URI.create(ep));
    } else if (ep.contains("://")) {
      throw new IllegalArgumentException(
          "The end point must name a local directory (a path or a file: URI): " + endpoint);
    } else {
      dir = new File(ep);
    }
    return new LocalStore(dir.getAbsoluteFile());
  }

  static String key(String name) {
    return name.toLowerCase(Locale.ROOT);
  }

  File projectDir(String project) {
    return new File(root, project);
  }

  boolean projectExists(String project) {
    return project != null && projectDir(project).isDirectory();
  }

  File checkProject(String project) throws NoSuchObjectException {
    if (project == null) {
      throw new NoSuchObjectException("No project given and no default project set");
    }
    if (!projectExists(project)) {
      throw new NoSuchObjectException("Project not found - '" + project + "'");
    }
    return projectDir(project);
  }

  File tableFile(String project, String table) {
    return new File(new File(projectDir(project), "tables"), key(table) + ".json");
  }

  File tableDataDir(String project, String table) {
    return new File(new File(new File(projectDir(project), "tables"), key(table)), "data");
  }

  File functionFile(String project, String function) {
    return new File(new File(projectDir(project), "functions"), key(function) + ".json");
  }

  File resourceFile(String project, String resource) {
    return new File(new File(projectDir(project), "resources"), resource);
  }

  File resourceMetaFile(String project, String resource) {
    return new File(new File(projectDir(project), "resources"), resource + ".res.json");
  }

  File instanceDir(String project, String id) {
    return new File(new File(projectDir(project), "instances"), id);
  }

  /** Names of the objects of one kind: the file names in dir ending with suffix, suffix removed, sorted. */
  static List<String> list(File dir, String suffix) {
    List<String> names = new ArrayList<String>();
    String[] files = dir.list();
    if (files != null) {
      Arrays.sort(files);
      for (String f : files) {
        if (f.endsWith(suffix) && new File(dir, f).isFile()) {
          names.add(f.substring(0, f.length() - suffix.length()));
        }
      }
    }
    return names;
  }

  /** Reads a persisted form; an I/O or parse failure is an OdpsException. */
  static <T> T read(File f, Class<T> cls) throws OdpsException {
    try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
      T v = GSON.fromJson(r, cls);
      if (v == null) {
        throw new IOException("Empty file " + f);
      }
      return v;
    } catch (com.google.gson.JsonParseException e) {
      throw new OdpsException("Cannot read " + f + ": " + e.getMessage(), e);
    } catch (IOException e) {
      throw new OdpsException(e.getMessage(), e);
    }
  }

  /** Writes a persisted form (through a temporary file); an I/O failure is an OdpsException. */
  static void write(File f, Object value) throws OdpsException {
    try {
      File parent = f.getParentFile();
      if (!parent.isDirectory() && !parent.mkdirs()) {
        throw new IOException("Cannot create directory " + parent);
      }
      File tmp = new File(parent, f.getName() + ".tmp");
      try (Writer w = Files.newBufferedWriter(tmp.toPath(), StandardCharsets.UTF_8)) {
        GSON.toJson(value, w);
      }
      Files.move(tmp.toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING,
          java.nio.file.StandardCopyOption.ATOMIC_MOVE);
    } catch (IOException e) {
      throw new OdpsException(e.getMessage(), e);
    }
  }

  /** Directory name of a partition's data: "k1=v1/k2=v2" with the values URL-encoded. */
  static String partitionPath(PartitionSpec spec) {
    StringBuilder sb = new StringBuilder();
    for (String k : spec.keys()) {
      if (sb.length() > 0) {
        sb.append('/');
      }
      try {
        sb.append(key(k)).append('=').append(java.net.URLEncoder.encode(spec.get(k), "UTF-8"));
      } catch (java.io.UnsupportedEncodingException e) {
        throw new IllegalStateException(e);
      }
    }
    return sb.toString();
  }

  /** A partition spec with keys lower-cased and in the order of the partition columns. */
  static String normalize(PartitionSpec spec, List<String> partitionColumns) {
    Map<String, String> values = new LinkedHashMap<String, String>();
    for (String k : spec.keys()) {
      values.put(key(k), spec.get(k));
    }
    PartitionSpec n = new PartitionSpec();
    for (String c : partitionColumns) {
      String v = values.remove(key(c));
      if (v != null) {
        n.set(key(c), v);
      }
    }
    for (Map.Entry<String, String> e : values.entrySet()) {
      n.set(e.getKey(), e.getValue());
    }
    return n.toString();
  }

  // ---- persisted forms ----

  static final class ProjectMeta {
    String owner;
    String comment;
    Long createdTime;
    Long lastModifiedTime;
  }

  static final class ColumnMeta {
    String name;
    String type;
    String comment;
    String defaultValue;
    Boolean nullable;
  }

  static final class PartitionMeta {
    String spec;
    Long size;
    Long createdTime;
  }

  static final class ShardMeta {
    long shardNum;
    long hubLifecycle;
  }

  static final class TableMeta {
    String name;
    String comment;
    String owner;
    String tableId;
    Long createdTime;
    Long lastMetaModifiedTime;
    Long lastDataModifiedTime;
    Long lifecycle;
    List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
    List<ColumnMeta> partitionColumns = new ArrayList<ColumnMeta>();
    String viewText;
    Boolean external;
    String storageHandler;
    String location;
    String resources;
    Map<String, String> serDeProperties;
    String reserved;
    ShardMeta shard;
    Long size;
    List<PartitionMeta> partitions = new ArrayList<PartitionMeta>();
  }

  static final class FunctionMeta {
    String name;
    String classPath;
    List<String> resources = new ArrayList<String>();
    String owner;
    Long createdTime;
    String sqlDefinitionText;
  }

  static final class ResourceMeta {
    String name;
    String type;
    String comment;
    String owner;
    Long createdTime;
    Long lastModifiedTime;
    String sourceTable;
    String sourcePartition;
    String volumePath;
  }

  static final class TaskMeta {
    String name;
    String type;
    String comment;
    String commandText;
    Map<String, String> properties;
    List<String> tables;
    String result;
  }

  static final class InstanceMeta {
    String id;
    String project;
    String status;
    Boolean successful;
    Integer priority;
    Long startTime;
    Long endTime;
    List<TaskMeta> tasks = new ArrayList<TaskMeta>();
  }
}
