/*
 * Looks up tables for a project or a schema through the metadata client. getProject turns the
 * parent into a Project, taking a Schema's parent project and giving null for any other entity.
 * load, list and listMaterializedViews each run in a META_GET_TABLE profiling scope and wrap every
 * exception in MetaException.
 */
package com.aliyun.odps.meta2.operation;

import com.aliyun.odps.compiler.meta.OdpsEntity;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Schema;
import com.aliyun.odps.compiler.meta.Table;
import com.aliyun.odps.meta.exception.MetaException;
import com.aliyun.odps.meta2.client.meta.MetaHiveClient;
import com.aliyun.odps.meta2.model.SchemaModel;
import com.aliyun.odps.meta2.model.TableModel;
import com.aliyun.odps.profiling.MetaMetrics;
import com.aliyun.odps.profiling.MetaProfiling;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.util.function.Predicate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MetaTableLoader implements Loader<Table, OdpsEntity> {

  private MetaHiveClient client;

  private static final Log LOG = LogFactory.getLog(MetaTableLoader.class);

  @Inject
  public MetaTableLoader(MetaHiveClient client) {
    this.client = client;
  }

  /**
   * Returns null for parents that are neither a Project nor a Schema, and that null is passed on
   * to the client as is.
   */
  private Project getProject(OdpsEntity parent) {
    if (parent instanceof Project) {
      return (Project) parent;
    } else if (parent instanceof Schema) {
      return ((Schema) parent).getParent();
    }
    return null;
  }

  @Override
  public Table load(OdpsEntity parent, String id) throws MetaException {
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_TABLE, LOG)) {
      // The schema name check runs first, so an exception from it stops the lookup before the
      // client is called.
      SchemaModel.checkSchemaName(parent);
      Project project = getProject(parent);
      Table table = client.getTableWithStat(project, parent.getProject(), id);
      // A missing table is returned as the static TableModel.EMPTY_TABLE instead of null, so
      // callers test against that instance.
      if (table == null) {
        table = TableModel.EMPTY_TABLE;
      }
      return table;
    } catch (Exception e) {
      throw new MetaException(e);
    }
  }

  @Override
  public Iterable<Table> list(OdpsEntity parent, Predicate<Table> predicate,
      Iterable<String> tableType) throws MetaException {
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_TABLE, LOG)) {
      Project project = getProject(parent);
      // The table types are copied into a list before being handed to the client.
      return client.getTables(project, parent.getProject(), Lists.newArrayList(tableType));
    } catch (Exception e) {
      throw new MetaException(e);
    }
  }

  @Override
  public Iterable<Table> listMaterializedViews(OdpsEntity parent, Predicate<Table> predicate,
      Iterable<Table> usedTables) throws MetaException {
    try (MetaProfiling ignore = MetaProfiling.meta(MetaMetrics.META_GET_TABLE, LOG)) {
      // Only the parent's project name and the used tables reach the client; the parent is not
      // resolved to a Project here.
      return client.getMaterializedViews(parent.getProject(), Lists.newArrayList(usedTables));
    } catch (Exception e) {
      throw new MetaException(e);
    }
  }
}
