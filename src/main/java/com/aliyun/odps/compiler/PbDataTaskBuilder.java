/*
 * Converts a compiled job's graph of data tasks into a Datatask protocol buffer message. Both
 * build entry points walk the graph from the root through build0, which adds each task to one
 * shared builder after its dependencies. A set of ids already added keeps a task shared by several
 * dependents from being added twice. Each task entry records its dependency ids and, depending on
 * the physical plan's name, a pot or DDL payload. An optional detail section lists input and
 * output tables, views with their nested references, functions and resources.
 */
package com.aliyun.odps.compiler;

import alsario.odps.datatask.Datatask;
import alsario.odps.datatask.DatataskDetail;

import com.aliyun.odps.compiler.meta.Resource;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PbDataTaskBuilder {
    public static Datatask.DataTask build(OdpsDataJob job) {
        Datatask.DataTask.Builder dataTaskBuilder = Datatask.DataTask.newBuilder();
        Set<String> builtTasks = new HashSet<>();
        // The root is added last, after everything it depends on.
        build0(job.root, dataTaskBuilder, builtTasks);
        // The detail part is left unset when the job has none.
        if (job.detail != null) {
            dataTaskBuilder.setDetail(buildDataTaskDetail(job.detail));
        }
        return dataTaskBuilder.build();
    }

    public static Datatask.DataTask build(OdpsDataTask root, DataTaskDetail detail) {
        Datatask.DataTask.Builder dataTaskBuilder = Datatask.DataTask.newBuilder();
        Set<String> builtTasks = new HashSet<>();
        build0(root, dataTaskBuilder, builtTasks);
        if (detail != null) {
            dataTaskBuilder.setDetail(buildDataTaskDetail(detail));
        }
        return dataTaskBuilder.build();
    }

    // build topological
    private static void build0(DataTask task, Datatask.DataTask.Builder dataTaskBuilder,
                               Set<String> builtTasks) {
        Datatask.DataTask.Tasks.Builder tb = Datatask.DataTask.Tasks.newBuilder();

        List<? extends DataTask> dependencies = task.getDependencies();
        // Dependencies are added depth first, before this task, so the task list comes out in
        // dependency order: for root R depending on A, and A depending on B, the order is B, A, R.
        if (dependencies != null && !dependencies.isEmpty()) {
            for (DataTask dt : dependencies) {
                tb.addDependencies(dt.getId());
                // A dependency's id is recorded as an edge even when that task was already added;
                // only adding it again is skipped.
                if (!builtTasks.contains(dt.getId())) {
                    build0(dt, dataTaskBuilder, builtTasks);
                }
            }
        }
        tb.setId(task.getId());
        task.getLogicalPlan();
        ExecutionPlan physicalPlan = task.getPhysicalPlan();
        if (physicalPlan != null) {
            // Only plans named pot or ddlpb carry a payload, and a plan with another name or a
            // null plan leaves both task fields unset. The name decides the cast, so a plan with
            // one of these names must be of the matching class.
            if (physicalPlan.getName().equals("pot")) {
                tb.setPotTask(((PotExecutionPlan) physicalPlan).getData());
            } else if (physicalPlan.getName().equals("ddlpb")) {
                tb.setDdlTask(((DdlExecutionPlan) physicalPlan).getData());
            }
        }
        dataTaskBuilder.addTasks(tb);
        // The id is marked only after the task is appended, so the check above sees tasks whose
        // dependencies are complete.
        builtTasks.add(task.getId());
    }

    static DatataskDetail.DataTaskDetail.Builder buildDataTaskDetail(DataTaskDetail detail) {
        DatataskDetail.DataTaskDetail.Builder b = DatataskDetail.DataTaskDetail.newBuilder();
        for (TableInfo ti : detail.inputTables) {
            b.addInputTables(buildTableInfo(ti));
        }
        for (TableInfo ti : detail.outputTables) {
            b.addOutputTables(buildTableInfo(ti));
        }

        for (ViewInfo vi : detail.views) {
            b.addViews(buildViewInfo(vi));
        }

        for (FunctionInfo f : detail.functions) {
            DatataskDetail.FunctionInfo.Builder fb =
                DatataskDetail.FunctionInfo.newBuilder()
                    .setProject(f.getProject())
                    .setName(f.getName());
            b.addFunctions(fb);
        }

        for (Resource r : detail.resources) {
            DatataskDetail.ResourceInfo.Builder rb =
                DatataskDetail.ResourceInfo.newBuilder()
                    .setProject(r.getProject() == null ? "" : r.getProject())
                    .setName(r.getName());
            b.addResources(rb);
        }

        return b;
    }

    /**
     * A null owner becomes an empty string. A null category marks a virtual view; otherwise the
     * category's text gets a _TABLE suffix, so a category printing as X becomes X_TABLE.
     */
    static DatataskDetail.TableInfo.Builder buildTableInfo(TableInfo ti) {
        DatataskDetail.TableInfo.Builder b = DatataskDetail.TableInfo.newBuilder();
        b
            .setProject(ti.project)
            .setName(ti.name)
            .setOwner(ti.owner == null ? "" : ti.owner)
            .setType(ti.category == null ? "VIRTUAL_VIEW" : ti.category.toString() + "_TABLE")
            .addAllColumns(Arrays.asList(ti.columns))
        ;

        return b;
    }

    static DatataskDetail.ViewInfo.Builder buildViewInfo(ViewInfo vi) {
        DatataskDetail.ViewInfo.Builder b = DatataskDetail.ViewInfo.newBuilder();
        buildViewInfo0(b, vi);
        return b;
    }

    /**
     * Fills the given builder and recurses into the referenced views, each in a fresh nested
     * builder, so a view chain of any depth is copied. Input tables and referenced views are
     * optional and are skipped when null.
     */
    static DatataskDetail.ViewInfo.Builder buildViewInfo0(DatataskDetail.ViewInfo.Builder b,
                                                          ViewInfo vi) {
        b
            .setProject(vi.project)
            .setName(vi.name)
            .setOwner(vi.owner == null ? "" : vi.owner)
            .addAllColumns(Arrays.asList(vi.columns))
        ;

        if (vi.getInputTables() != null) {
            for (TableInfo ti : vi.getInputTables()) {
                b.addTableReferenced(buildTableInfo(ti));
            }
        }

        if (vi.getViewReferenced() != null) {
            for (ViewInfo viRef : vi.getViewReferenced()) {
                b.addViewReferenced(buildViewInfo0(DatataskDetail.ViewInfo.newBuilder(), viRef));
            }
        }

        return b;
    }

}
