/*
 * Generates DDL for the tables, views and functions a set of queries needs, copying their metadata
 * from a remote project into a local file-based store. generate first settles which entities to
 * copy, in a project-to-names map kept separately for tables and functions. Those entities come
 * from parsed query files, a saved filter file or a pattern-filtered listing of the default
 * project. It then creates an "odps-sdk" source and an "odpsql-fs" target rooted at the output
 * directory. generateDdls copies tables and views first, feeding what view queries reference back
 * into the worklist, and copies functions and their resources after that. The logging helpers
 * depend on generate having set logger.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.Command;
import com.aliyun.odps.compiler.compiler.CompileCommand;
import com.aliyun.odps.compiler.compiler.CompilerInput;
import com.aliyun.odps.compiler.compiler.DDLGenCommand;
import com.aliyun.odps.compiler.compiler.FileCompilerInput;
import com.aliyun.odps.compiler.compiler.StringCompilerInput;
import com.aliyun.odps.compiler.log.CompilerLogItem;
import com.aliyun.odps.compiler.log.LogItem;
import com.aliyun.odps.compiler.log.LogItemGroup;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Functions;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.OdpsFactory;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Projects;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.meta.Table;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DDLGenerator {

    Logger logger;
    DDLGenCommand args;
    // the -prop settings: queries and views are parsed with them, as compile parses its script
    Properties props = new Properties();
    /**
     * Left null unless generate lists the whole project with table patterns;
     * loadEntitiesFromProject treats null as "keep every table".
     */
    PatternMatcher tableMatcher;
    PatternMatcher functionMatcher;

    /**
     * Tests a name against a list of regular expressions: the name is accepted if any one pattern
     * matches the whole string.
     */
    static class PatternMatcher {
        Pattern[] patterns = null;

        /**
         * A null or empty array leaves patterns null, which matches makes accept everything.
         */
        PatternMatcher(String[] patternStrs) {
            if (patternStrs != null && patternStrs.length > 0) {
                this.patterns = new Pattern[patternStrs.length];
                for (int i = 0; i < patterns.length; i++) {
                    String p = patternStrs[i];
                    this.patterns[i] = Pattern.compile(p);
                }
            }
        }

        boolean matches(String s) {
            if (patterns == null) {
                return true;
            }

            for (int i = 0; i < patterns.length; i++) {
                // Matcher.matches needs the full name to fit, so with patterns ["tmp_.*",
                // "dim_.*"] "dim_user" is accepted but "my_tmp_x" is not.
                Matcher matcher = patterns[i].matcher(s);
                if (matcher.matches()) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Wraps the outer logger and passes every item on to it, re-creating items whose level
     * severity is at or below ERROR's as WARNING items.
     */
    class Error2WarningLogger implements Logger {
        @Override
        public void log(LogItem item) {
            LogLevel newLevel = item.getLevel().getSeverity() < LogLevel.ERROR.getSeverity() ? LogLevel.WARNING : item.getLevel();
            if (item.getLevel().getSeverity() <= LogLevel.ERROR.getSeverity()) {
                // The copy keeps position, end position, category, message key and params, so only
                // the level changes.
                item = new CompilerLogItem(
                        LogLevel.WARNING, item.getPos(), item.getEndPos(),
                        item.getCategory(), item.getMessageKey(), item.getParams()
                );
            }

            logger.log(item);
        }

        @Override
        public void log(LogItemGroup e) {
            for (LogItem item : e.getItems()) {
                this.log(item);
            }
        }
    }

    Error2WarningLogger error2WarningLogger = new Error2WarningLogger();

    /**
     * Writes one "create function" statement for the function, naming its class and a
     * comma-separated list of its resources. For example, function f with class com.x.F and
     * resources lib/a.jar and b.py gives "create function f as 'com.x.F' using 'a.jar,b.py';".
     */
    void generateFunctionDDL(Function function, Writer output) throws IOException {
        info("function", function.getProject() + "." + function.getName());
        StringBuilder buf = new StringBuilder("create function ");
        buf.append(function.getName());
        buf.append(" as '").append(function.getClassPath()).append("' using '");
        boolean first = true;
        for (Resource res : function.getResources()) {
            if (first) {
                first = false;
            }
            else {
                buf.append(',');
            }
            String resName = res.getName();
            // Only the part after the last slash is kept; a slash at index 0 is not stripped,
            // because the test needs lastSlash > 0.
            int lastSlash = resName.lastIndexOf('/');
            if (lastSlash > 0) {
                resName = resName.substring(lastSlash + 1);
            }
            buf.append(resName);
        }
        buf.append("';\n");
        String statement = buf.toString();
        output.write(statement);
    }

    /**
     * Sets the args and logger for the whole run, so the helper methods that log can only be used
     * after this call.
     */
    public void generate(DDLGenCommand args, Logger logger) throws IOException {
        this.args = args;
        this.logger = logger;

        Properties odpsProps = args.getProps();
        if (odpsProps == null) {
            // Props passed directly on the command win; otherwise they are read from the prop
            // file.
            odpsProps = Command.loadProperties(args.getPropFile());
        }
        this.props = odpsProps;

        // This sets the property on the same Properties object the command supplied, not on a
        // copy.
        odpsProps.setProperty("odps_meta_provider", "odps-sdk");
        Odps odps = OdpsFactory.create(odpsProps);
        final String defaultProject = odps.getDefaultProject();
        Map<String, Set<String>> tables = args.getTables();
        Map<String, Set<String>> functions = args.getFunctions();

        // Load reference entities
        if (tables == null || functions == null) {
            // If either map is missing, both are rebuilt, and any map that was given is dropped.
            tables = new TreeMap<String, Set<String>>();
            functions = new TreeMap<String, Set<String>>();

            String[] filterQueryFilePatterns = args.getFilterQueryFilePatterns();
            // Entity sources, in order of precedence: query files, then a filter file, then the
            // whole default project.
            if (filterQueryFilePatterns != null && filterQueryFilePatterns.length > 0) {
                collectEntitiesFromQueryFiles(defaultProject, filterQueryFilePatterns, tables, functions);
                // The entities found in the query files are saved in the filter format, so a later
                // run can load that file and skip parsing.
                if (args.getFilterFile() != null) {
                    String filterFile = args.getFilterFile();
                    System.out.print("Saving entities to " + filterFile + " ... ");
                    this.saveReferenceEntities(filterFile, tables, functions);
                    System.out.println("done");
                }
            }
            else if (args.getFilterFile() != null) {
                System.out.print("Loading entities from " + args.getFilterFile() + " ... ");
                this.loadEntitiesFromFilterFile(args.getFilterFile(), tables, functions);
                System.out.println("done");
            }
            else {
                // Reference entities not specified, load all entities in the project
                String[] tablePattern = args.getTablePatterns();
                if (tablePattern != null && tablePattern.length > 0) {
                    this.tableMatcher = new PatternMatcher(tablePattern);
                }

                String[] functionPattern = args.getFunctionPatterns();
                if (functionPattern != null && functionPattern.length > 0) {
                    this.functionMatcher = new PatternMatcher(functionPattern);
                }

                loadEntitiesFromProject(odps, defaultProject, tables, functions);
            }
        }

        // Now create the target odps and generates DDL
        odpsProps = new Properties();
        odpsProps.setProperty("odps_meta_provider", "odpsql-fs");
        odpsProps.setProperty("local_root", args.getOutputDir());
        Odps localOdps = OdpsFactory.create(odpsProps);

        generateDdls(odps, localOdps, tables, functions, args);
    }

    /**
     * Copies tables in rounds, then functions and their resources. Tables come first because
     * parsing a view adds its functions to the functions map, and those functions must be present
     * before the function loop runs.
     */
    void generateDdls(Odps src, Odps dest,
                      Map<String, Set<String>> tables,
                      Map<String, Set<String>> functions,
                      DDLGenCommand args) throws IOException
    {
        Projects srcProjects = src.getProjects();
        Projects destProjects = dest.getProjects();

        // Process tables/views; tables referenced by views are queued for the next iteration
        int iteration = 0;
        while (!tables.isEmpty()) {
            System.out.println("generating ddl for tables, iteration " + iteration);
            // Tables that the views of this round reference are collected here and become the next
            // round's worklist; the loop ends when a round queues nothing.
            Map<String, Set<String>> queue = new TreeMap<String, Set<String>>();

            for (Map.Entry<String, Set<String>> tablesInProject : tables.entrySet()) {
                String project = tablesInProject.getKey();
                Set<String> tableNames = tablesInProject.getValue();
                Project srcProject = srcProjects.exists(project) ? srcProjects.get(project) : null;
                for (String tableName : tableNames) {

                    // Checked before each entity, so a cancel stops the run between items.
                    args.checkCancel();

                    info("table", project + '.' + tableName);
                    // An unknown project and an unknown table are reported the same way, as "not
                    // found", and the loop moves on.
                    Table table = srcProject == null ? null : srcProject.getTables().get(tableName);
                    if (table == null) {
                        System.out.println("table " + project + ':' + tableName + " not found!");
                        continue;
                    }
                    try {
                        // The target project is created on first use, keyed by the table's own
                        // project.
                        Project destProject = destProjects.get(table.getProject());
                        if (destProject == null) {
                            destProject = destProjects.create(table.getProject());
                        }
                        destProject.getTables().create(table);

                        if (table.isVirtualView()) {
                            System.out.println("processing view " + table.getProject() + "." + table.getName() + " ...");
                            // A separate map is needed because adding to the tables map while
                            // iterating over it would break the iteration.
                            Map<String, Set<String>> tablesInView = new TreeMap<String, Set<String>>();

                            // Collect referenced tables in the view query
                            collectEntitiesFromView(table, tablesInView, functions);

                            // Skip processed tables
                            for (Map.Entry<String, Set<String>> t : tablesInView.entrySet()) {
                                String projectOfTableInView = t.getKey();
                                Set<String> tablesInViewFromProject = t.getValue();
                                for (String name : tablesInViewFromProject) {
                                    // Only names missing from the current round's map are queued;
                                    // containsEntity compares names as given.
                                    if (!containsEntity(tables, projectOfTableInView, name)) {
                                        registerEntity(queue, projectOfTableInView, name);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure on one table is logged as a warning and the remaining tables
                        // are still processed.
                        warning("table.ddl.fail", tableName, e.getMessage());
                    }
                }
            }

            tables = queue;
            iteration++;
        }

        // Process functions
        Set<String> processedResources = new HashSet<String>();
        if (!functions.isEmpty()) {
            for (Map.Entry<String, Set<String>> functionsInProject : functions.entrySet()) {
                String projectName = functionsInProject.getKey();
                Functions srcFunctions = srcProjects.exists(projectName) ? srcProjects.get(projectName).getFunctions() : null;
                Project destProject = destProjects.get(projectName);
                if (destProject == null) {
                    destProject = destProjects.create(projectName);
                }
                Functions destFunctions = destProject.getFunctions();
                Set<String> functionNames = functionsInProject.getValue();
                for (String functionName : functionNames) {

                    args.checkCancel();

                    info("function", projectName + '.' + functionName);
                    Function function = srcFunctions == null ? null : srcFunctions.get(functionName);
                    if (function == null) {
                        System.out.println("function " + projectName + ':' + functionName + " not found!");
                        continue;
                    }

                    try {
                        destFunctions.create(function);

                        // Process resources
                        for (Resource resource : function.getResources()) {

                            args.checkCancel();

                            String resourcePath = resource.getProject() + '.' + resource.getName();
                            // Set.add returns false for a path already in the set; that resource
                            // is then skipped.
                            if (!processedResources.add(resourcePath)) {
                                continue;
                            }

                            System.out.println("downloading resource " + resourcePath);

                            resource.getType();
                            try {
                                Project destResourceProject = destProjects.get(resource.getProject());
                                if (destResourceProject == null) {
                                    destResourceProject = destProjects.create(resource.getProject());
                                }
                                destResourceProject.getResources().create(resource);
                            } catch (Exception e) {
                                warning("download.resource.fail", resource.getName(), e.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("function ddl fail: " + functionName);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Writes one tab-separated line per entity, "t" or "f", then project, then name, in a format
     * loadEntitiesFromFilterFile reads back. For example, tables {p1:[a]} and functions {p1:[f],
     * p2:[g]} give "t p1 a", "f p1 f", "f p2 g".
     */
    void saveReferenceEntities(
            String filterFile,
            Map<String, Set<String>> tables,
            Map<String, Set<String>> functions) throws IOException
    {
        // The union of both key sets, sorted by TreeSet, so each project appears once, with its
        // tables before its functions.
        Set<String> projects = new TreeSet<String>(tables.keySet());
        projects.addAll(functions.keySet());

        PrintWriter w = null;

        try {
            // The file is overwritten and written as UTF-8; the finally block closes it even when
            // a write fails.
            w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filterFile), "UTF-8"));

            for (String project : projects) {
                Set<String> projectTables = tables.get(project);
                if (projectTables != null) {
                    for (String table : projectTables) {
                        w.println("t\t" + project + '\t' + table);
                    }
                }

                Set<String> projectFunctions = functions.get(project);
                if (projectFunctions != null) {
                    for (String function : projectFunctions) {
                        w.println("f\t" + project + '\t' + function);
                    }
                }
            }

        } finally {
            if (w != null) {
                w.close();
            }
        }
    }

    /**
     * Reads lines in the saveReferenceEntities format and adds each entity through registerEntity,
     * which lowercases it.
     */
    void loadEntitiesFromFilterFile(
            String filterFile, Map<String, Set<String>> tables,
            Map<String, Set<String>> functions) throws IOException
    {
        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(new FileInputStream(filterFile), "UTF-8"));

            String line;
            while ((line = r.readLine()) != null) {
                // The default delimiters split on spaces as well as tabs, so space-separated lines
                // are read too.
                StringTokenizer st = new StringTokenizer(line);

                // A line with fewer than three tokens is skipped, and any tokens after the third
                // are ignored.
                if (!st.hasMoreTokens()) {
                    continue;
                }
                String type = st.nextToken();
                if (!st.hasMoreTokens()) {
                    continue;
                }
                String project = st.nextToken();
                if (!st.hasMoreTokens()) {
                    continue;
                }
                String name = st.nextToken();

                // Type tokens other than "t" and "f" are ignored.
                if (type.equals("t")) {
                    registerEntity(tables, project, name);
                }
                else if (type.equals("f")) {
                    registerEntity(functions, project, name);
                }
            }

        } finally {
            if (r != null) {
                r.close();
            }
        }
    }

    /**
     * Adds every table and function of one project, filtered by tableMatcher and functionMatcher
     * when they are set.
     */
    void loadEntitiesFromProject(
            Odps odps, String projectName,
            Map<String, Set<String>> tables,
            Map<String, Set<String>> functions)
    {
        // Empty sets are registered up front, so the project has an entry even when no name passes
        // the filters.
        Set<String> tablesInProject = tables.get(projectName);
        if (tablesInProject == null) {
            tablesInProject = new TreeSet<String>();
            tables.put(projectName, tablesInProject);
        }
        Set<String> functionsInProject = functions.get(projectName);
        if (functionsInProject == null) {
            functionsInProject = new TreeSet<String>();
            functions.put(projectName, functionsInProject);
        }

        Project project = odps.getProjects().get(projectName);

        for (Table table : project.getTables()) {
            String name = table.getName();
            if (tableMatcher != null && !tableMatcher.matches(name)) {
                continue;
            }
            // Unlike registerEntity, this adds the name with its original case.
            tables.get(projectName).add(name);
        }

        for (Function function : project.getFunctions()) {
            String name = function.getName();
            if (functionMatcher != null && !functionMatcher.matches(name)) {
                continue;
            }
            functions.get(projectName).add(function.getName());
        }
    }

    /**
     * Expands each glob-style path with listFiles and parses every matching file, adding what the
     * queries reference to the maps.
     */
    public void collectEntitiesFromQueryFiles(String defaultProject, String[] filterQueryFilePatterns,
                                              Map<String, Set<String>> tables, Map<String, Set<String>> functions) {
        assert filterQueryFilePatterns != null && filterQueryFilePatterns.length > 0;
        assert tables != null;
        assert functions != null;

        // Parse problems in query files are reported to a new ConsoleLogger, not to the
        // generator's logger.
        Logger logger = new ConsoleLogger();

        for (String filterQueryFilePattern : filterQueryFilePatterns) {
            // listFiles may return null, for example when the directory does not exist or cannot
            // be read. Such a pattern is then skipped.
            File[] filterQueryFiles = listFiles(filterQueryFilePattern);
            if (filterQueryFiles == null) {
                continue;
            }
            for (int i = 0; i < filterQueryFiles.length; ++i) {
                String queryFilePath = filterQueryFiles[i].getAbsolutePath();
                System.out.println(queryFilePath);
                CompilerInput input = new FileCompilerInput(queryFilePath);
                collectEntities(defaultProject, input, tables, functions, logger);
            }
        }
    }

    /**
     * Parses one script and adds every table reference and function call to the maps. Unqualified
     * names are placed under defaultProject.
     */
    public void collectEntities(String defaultProject, CompilerInput query,
                                Map<String, Set<String>> tables, Map<String, Set<String>> functions, Logger logger) {
        assert query != null;
        assert tables != null;
        assert functions != null;

        // With no logger given, parse messages go to a ConsoleLogger.
        if (logger == null) {
            logger = new ConsoleLogger();
        }

        AntlrScriptParser parser = new AntlrScriptParser();
        parser.initialize(new CompileCommandContext(
                new CompileCommand().setProperties(props).setDefaultProject(defaultProject), logger));
        Script script = parser.parse(query);

        EntityCollector collector = new EntityCollector(defaultProject, tables, functions);
        collector.scan(script, null);
    }

    /**
     * Parses the view's query text and records what it references. Unqualified names resolve to
     * the view's own project, not to the run's default project.
     */
    void collectEntitiesFromView(Table view, Map<String, Set<String>> tables, Map<String, Set<String>> functions) {
        assert view.isVirtualView();

        AntlrScriptParser parser = new AntlrScriptParser();
        // Uses the instance logger, which generate sets.
        parser.initialize(new CompileCommandContext(
                new CompileCommand().setProperties(props).setDefaultProject(view.getProject()), logger));
        CompilerInput viewInput = new StringCompilerInput(view.getName(), view.getViewText());
        Script script = parser.parse(viewInput);

        EntityCollector collector = new EntityCollector(view.getProject(), tables, functions);
        collector.scan(script, null);
    }

    /**
     * Walks a parsed script and registers each table reference and each function call, writing
     * into the caller's maps.
     */
    static class EntityCollector extends TreeScanner<Void, Void> {

        String defaultProject;
        final Map<String, Set<String>> tables;
        final Map<String, Set<String>> functions;

        EntityCollector(String defaultProject, Map<String, Set<String>> tables, Map<String, Set<String>> functions) {
            this.defaultProject = defaultProject;
            this.tables = tables;
            this.functions = functions;
        }

        @Override
        public Void visit(TableNameRef node, Void unused) {
            String project = project(node.getName());
            String name = node.getName().getName().name();
            registerEntity(tables, project, name);
            return null;
        }

        @Override
        public Void visit(FunctionCall node, Void unused) {
            // Scanning the children first also records calls nested in the arguments, as in
            // f(g(x)).
            super.visit(node, unused);

            String project = project(node.getName());
            String name = node.getName().getName().name();
            registerEntity(functions, project, name);
            return null;
        }

        /**
         * An explicit project qualifier wins; otherwise the collector's default project is used.
         */
        String project(QualifiedName qName) {
            return qName.getProjectName() == null ? defaultProject : qName.getProjectName().toString();
        }
    }

    /**
     * Adds a name under its project, creating the project's sorted set on first use. Both parts
     * are lowercased, so "Sales.Orders" and "sales.orders" count as one entry.
     */
    static void registerEntity(Map<String, Set<String>> registry, String project, String name) {
        project = project.toLowerCase();
        name = name.toLowerCase();
        Set<String> entitiesInProject = registry.get(project);
        if (entitiesInProject == null) {
            entitiesInProject = new TreeSet<String>();
            registry.put(project, entitiesInProject);
        }
        entitiesInProject.add(name);
    }

    static boolean containsEntity(Map<String, Set<String>> registry, String project, String name) {
        Set<String> entitiesInProject = registry.get(project);
        if (entitiesInProject == null) {
            return false;
        }
        else {
            return entitiesInProject.contains(name);
        }
    }

    /**
     * Lists the files in one directory whose names match a glob used only in the last path
     * component. "?" becomes ".?" (zero or one character) and "*" becomes ".*?". Other regex
     * characters pass through, so "sql/q*.sql" gives the regex "^q.*?.sql$", which matches
     * "q1.sql". A path with no directory part is searched in the current directory. The search
     * does not recurse, and File.listFiles returns null when the directory cannot be listed.
     */
    File[] listFiles(String pathWithPattern) {
        File f = new File(pathWithPattern);
        String dirPath = f.getParent();
        if (dirPath == null) {
            dirPath = ".";
        }
        String pattern = f.getName();
        final String regex = "^" + pattern
                .replace("?", ".?")
                .replace("*", ".*?") + "$";

        File dir = new File(dirPath);
        return dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.matches(regex);
            }
        });
    }

    /**
     * The logging helpers all build a CompilerLogItem with no position and category "DDLGen"; the
     * key names the message and params fill it in.
     */
    void info(String key, Object... params) {
        logger.log(new CompilerLogItem(
                LogLevel.INFO, null,
                "DDLGen", key, params));
    }

    void error(String key, Object... params) {
        logger.log(new CompilerLogItem(
                LogLevel.ERROR, null,
                "DDLGen", key, params));
    }

    void warning(String key, Object... params) {
        logger.log(new CompilerLogItem(
                LogLevel.WARNING, null,
                "DDLGen", key, params));
    }

    void log(LogLevel level, String key, Object... params) {
        logger.log(new CompilerLogItem(
                level, null, "DDLGen", key, params));
    }
}
