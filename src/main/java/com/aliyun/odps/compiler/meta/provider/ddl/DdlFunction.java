/*
 * Holds function metadata for the in-memory DDL catalogue, built from either a user-defined
 * function statement or a SQL function statement. Both factories resolve resource lists against
 * the catalogue, creating missing projects as they go, and pass an empty owner and a null creation
 * time. The constructor lower-cases the name and project. The getters return the stored fields,
 * except that both time getters return null.
 */
package com.aliyun.odps.compiler.meta.provider.ddl;

import com.aliyun.odps.compiler.CreateSqlFunctionStatement;
import com.aliyun.odps.compiler.CreateUserDefinedFunctionStatement;
import com.aliyun.odps.compiler.StringLiteral;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DdlFunction implements Function {
    String name;
    String project;
    String owner;
    Date createTime;
    String classPath;
    List<Resource> resources;

    private boolean temp;
    String definitionText;

    /**
     * Name, project, class path and resources must be non-null; the asserts check this only when
     * assertions are enabled. The name and project are stored lower-cased, so "MyFunc" becomes
     * "myfunc".
     */
    public DdlFunction(String name, String project, String owner, Date createTime,
                       String classPath,
                       List<Resource> resources, String definitionText, boolean temp) {
        assert (name != null);
        assert (project != null);
        assert (classPath != null);
        assert (resources != null);

        this.name = name.toLowerCase();
        this.project = project.toLowerCase();

        this.owner = owner;
        this.createTime = createTime;
        this.classPath = classPath;
        this.resources = resources;
        this.definitionText = definitionText;
        this.temp = temp;
    }

    /**
     * The temporary flag is taken from the statement, and no definition text is recorded.
     */
    public static DdlFunction create(Odps odps, String project, CreateUserDefinedFunctionStatement t) {
        String name = t.getFunctionName().name();
        String classPath = t.getClassPath().value();
        List<Resource> resources = createResources(odps, project, t.getResources());

        DdlFunction function =
                new DdlFunction(name, project, "", null, classPath, resources, null,
                        t.isTemporary());
        return function;
    }

    /**
     * Each string literal may hold several comma-separated entries. An entry containing '/' must
     * have the form project/resources/name: "p1/resources/a.jar" gives project p1 and resource
     * a.jar. Other entries use the default project. Missing projects are created, and missing
     * resources are skipped, so the list can be shorter than the entries. A null spec returns
     * Collections.EMPTY_LIST, which cannot be modified.
     */
    private static List<Resource> createResources(Odps odps, String defaultProject,
                                                  List<StringLiteral> resourcesSpec) {
        if (resourcesSpec == null) {
            return Collections.EMPTY_LIST;
        }

        List<Resource> resources = new ArrayList<>(resourcesSpec.size());
        for (StringLiteral resGroup : resourcesSpec) {
            for (String resPath : resGroup.value().split(",")) {
                String resProject, resName;

                if (resPath.indexOf('/') >= 0) {
                    String[] fields = resPath.split("/");
                    assert (fields.length == 3);
                    assert fields[1].equalsIgnoreCase("resources");
                    resProject = fields[0];
                    resName = fields[2];
                } else {
                    resProject = defaultProject;
                    resName = resPath;
                }

                Project p = odps.getProjects().get(resProject);
                if (p == null) {
                    p = odps.getProjects().create(resProject);
                }

                Resource resource = p.getResources().get(resName);
                if (resource != null) {
                    resources.add(resource);
                }
            }
        }

        return resources;
    }

    /**
     * The statement's query text becomes the definition text, and SQL functions are never marked
     * temporary.
     */
    public static DdlFunction create(Odps odps, String project, CreateSqlFunctionStatement t) {
        String name = t.getName().getName().name();

        //-- classPath in DDL does not exist for SQL function
        String classPath = "";

        List<Resource> resources = createResources(odps, project, t.getResources());

        DdlFunction function =
                new DdlFunction(name, project, "", null, classPath, resources, t.getQueryText(),
                        false);
        return function;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getProject() {
        return this.project;
    }

    @Override
    public String getOwner() {
        return this.owner;
    }

    /**
     * Returns null even when a creation time was passed to the constructor.
     */
    @Override
    public Date getCreationTime() {
        return null;
    }

    @Override
    public Date getLastModifiedTime() {
        return null;
    }

    @Override
    public String getClassPath() {
        return this.classPath;
    }

    @Override
    public List<Resource> getResources() {
        return this.resources;
    }

    @Override
    public String getDefinitionText() {
        return this.definitionText;
    }

    /**
     * The expanded text is the same stored definition text, with no expansion applied.
     */
    @Override
    public String getDefinitionExpandedText() {
        return this.definitionText;
    }

    @Override
    public boolean isTemp() {
        return this.temp;
    }
}
