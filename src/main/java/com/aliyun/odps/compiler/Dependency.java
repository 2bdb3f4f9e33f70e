/*
 * Builds def-use chains over a compound statement's statements. As the scanner walks each
 * statement, it records per table or variable name the latest defining statement (defs) and the
 * statements that use each definition (du). It also adds ordering edges to each statement's
 * TreeExt.dependency set and records its input and output tables. A write depends on the previous
 * definition and on every earlier use of it, and a read depends on the current definition.
 * Afterwards build0 empties assignments nobody used and orders table-typed variables against
 * statements that later change the tables they read.
 */
package com.aliyun.odps.compiler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Build def-use chains.
 */
class Dependency extends TreeScanner<Void, Void> {

	/**
	 * Latest defining statement per name; a name used before any definition maps to a placeholder
	 * EmptyStatement that is never added as a dependency.
	 */
	Map<String, Statement> defs = new HashMap<String, Statement>();
	/**
	 * Keyed by identity so distinct statements that compare equal still keep separate use sets.
	 */
	Map<Statement, HashSet<Statement>> du = new IdentityHashMap<Statement, HashSet<Statement>>();
	/**
	 * Table name to the table-typed assignments whose right side read that table, filled in
	 * visit(AssignmentStatement).
	 */
	HashMap<String, Set<AssignmentStatement>> variableDependencies = new HashMap<String, Set<AssignmentStatement>>();
	/**
	 * Table-typed variable to the non-DML statements that later redefine a table it read; build0
	 * makes these run after the variable's users.
	 */
	HashMap<Variable, HashSet<Statement>> variableChanger = new HashMap<Variable, HashSet<Statement>>();

	/**
	 * Statement that uses, definitions, inputs and outputs are credited to; set in scan and not
	 * replaced while inside an explain.
	 */
	Statement currentStatement;
	/**
	 * True while scanning an insert target or the name being created, so table references count as
	 * writes.
	 */
	boolean writeTable;
	boolean explaining;

	static void build(CompoundStatement s) {
		new Dependency().build0(s);
	}

	void build0(CompoundStatement s) {
		scan(s.getStatements(), null);

		// Placeholder EmptyStatements are in du as well and are skipped by the instanceof check.
		for (Map.Entry<Statement, HashSet<Statement>> entry : du.entrySet()) {
			Statement def = entry.getKey();
			if (!(def instanceof AssignmentStatement)) {
				continue;
			}
			// An assignment whose value nobody read is dead and is replaced by an empty statement.
			if (entry.getValue().isEmpty()) {
				def.replaceBy(new EmptyStatement(def.pt));
				continue;
			}
			HashSet<Statement> changers = variableChanger.get(((AssignmentStatement) def).getLHS());
			if (changers != null) {
				// Each changer must run after every reader of the variable, or the reader would
				// see the table already changed; the changer is removed from the copy so it gets
				// no self edge.
				for (Statement changer : changers) {
					HashSet<Statement> users = new HashSet<Statement>(entry.getValue());
					users.remove(changer);
					addDependency(changer, users);
					// If a changer can reach itself through dependency sets, no valid order exists
					// and compilation fails.
					if (checkCircular(changer, changer)) {
						throw new TypeError(changer.pt, "variable.circular.dependence",
								((AssignmentStatement) def).getLHS());
					}
				}
			}
		}
	}

	// Check circular point back to the start
	private boolean checkCircular(Statement changer, Statement start) {
		// Depth-first walk along dependency sets that returns true as soon as start is reached
		// again.
		Set<Statement> dependencies = TreeExt.dependency(changer);
		if (dependencies != null && !dependencies.isEmpty()) {
			for (Statement statement : dependencies) {
				if (statement == start) {
					return true;
				}
				if (checkCircular(statement, start)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Function bodies are not scanned, so names referenced inside a function definition create no
	 * uses or definitions.
	 */
	@Override
	public Void visit(FunctionDefinition t, Void v) {
		// override this to prevent scanning function definition
		return null;
	}

	@Override
	public Void visit(TableNameRef t, Void v) {
		String key = t.getName().toString();
		// Write references redefine the table and become outputs of the current statement; read
		// references become uses and inputs.
		if (writeTable) {
			// check explain mode: if an explain statement scans this table, add
			// dependency but do not change
			updateDU(t.getName().toString());
			addOutput(currentStatement, t);
		} else {
			updateOnUse(key);
			addInput(currentStatement, t);
		}
		return null;
	}

	@Override
	public Void visit(TableVariableRef t, Void v) {
		String key = t.getVariable().toString();
		updateOnUse(key);
		return null;
	}

	@Override
	public Void visit(VariableFactor t, Void v) {
		String key = t.getVariable().toString();
		updateOnUse(key);
		return null;
	}

	@Override
	public Void visit(InsertTableClause t, Void v) {
		boolean prevWriteTable = writeTable;
		try {
			writeTable = true;
			super.visit(t, v);
		} finally {
			writeTable = prevWriteTable;
		}
		return null;
	}

	/**
	 * Makes currentStatement a use of key's current definition and depends on that definition; the
	 * first use of an undefined name creates a placeholder definition so a later write still sees
	 * this use.
	 */
	void updateOnUse(String key) {
		Statement defStmt = defs.get(key);
		if (defStmt == null) {
			defStmt = new EmptyStatement(Token.EOF);
			du.put(defStmt, new HashSet<Statement>());
			defs.put(key, defStmt);
		}
		if (!(defStmt instanceof EmptyStatement)) {
			addDependency(currentStatement, defStmt);
		}
		du.get(defStmt).add(currentStatement);
	}

	@Override
	public Void visit(AssignmentStatement t, Void v) {
		// Scanning the right side first records its reads under the old definition, so x = f(x)
		// depends on the previous x, not on itself.
		super.visit(t, v);
		updateDU(t.getLHS().name);
		// For a table-typed variable, remembers the tables its value came from, using the inputs
		// gathered while scanning the right side.
		if (TreeExt.type(t.getLHS()) instanceof TableType) {
			Set<TableNameRef> input = TreeExt.inputs(t);
			if (input != null) {
				for (TableNameRef ref : input) {
					Set<AssignmentStatement> variables = variableDependencies.get(ref.toString());
					if (variables == null) {
						variables = new HashSet<AssignmentStatement>();
						variableDependencies.put(ref.toString(), variables);
					}
					variables.add(t);
				}
			}
		}
		return null;
	}

	@Override
	public Void visit(DropTableStatement t, Void v) {
		super.visit(t, v);
		updateDU(t.getName().toString());
		return null;
	}

	@Override
	public Void visit(CreateTableStatement t, Void v) {
		updateDU(t.getName().toString());
		// Without a data source only the definition is recorded: no children are scanned and no
		// output is added.
		if (t.getDataSource() != null) {
			scan(t.getDataSource(), v);
			boolean prevWriteTable = writeTable;
			writeTable = true;
			try {
				scan(t.getName(), v);
			} finally {
				writeTable = prevWriteTable;
			}
			addOutput(currentStatement, t.getName());
		}
		return null;
	}

	@Override
	public Void visit(CreateTableLikeStatement t, Void v) {
		super.visit(t, v);
		updateDU(t.getTable().toString());
		return null;
	}

	@Override
	public Void visit(CreateViewStatement t, Void v) {
		updateDU(t.getName().toString());

		scan(t.getQuery(), v);
		boolean prevWriteTable = writeTable;
		writeTable = true;
		try {
			scan(t.getName(), v);
		} finally {
			writeTable = prevWriteTable;
		}
		return null;
	}

	@Override
	public Void visit(AlterTableRename t, Void aVoid) {
		super.visit(t, aVoid);
		updateDU(t.getToName().toString());
		return null;
	}

	@Override
	public Void visit(AlterViewRename t, Void v) {
		super.visit(t, v);
		updateDU(t.getToName().toString());
		return null;
	}

	@Override
	public Void visit(DropViewStatement t, Void v) {
		updateDU(t.getName().toString());
		return null;
	}

	@Override
	public Void visit(TruncateTableStatement t, Void aVoid) {
		updateDU(t.getTablePartition().getTable().toString());
		return null;
	}

	@Override
	public Void visit(StatisticStatement statisticStatement, Void p) {
		updateDU(statisticStatement.getTable().getName().toString());
		return null;
	}

	/**
	 * Analyze and count only read the table, so they are uses rather than definitions.
	 */
	@Override
	public Void visit(AnalyzeStatement analyzeStatement, Void p) {
		updateOnUse(analyzeStatement.getTablePartition().getTable().getName().toString());
		return null;
	}

	@Override
	public Void visit(CountTableStatement countTableStatement, Void p) {
		updateOnUse(countTableStatement.getTablePartition().getTable().toString());
		return null;
	}

	void updateDU(String key) {
		updateDU(currentStatement, key);
	}

	void updateDU(Statement statement, String key) {
		if (explaining) {
			// in explain mode only depend on the previous definition, without redefining
			Statement prevDef = defs.get(key);
			if (prevDef != null && !(prevDef instanceof EmptyStatement)) {
				addDependency(statement, prevDef);
			}
			return;
		}
		// A write depends on the previous definition (write after write) and on every statement
		// that used it (write after read).
		Statement prevDef = defs.get(key);
		if (prevDef != null) {
			if (!(prevDef instanceof EmptyStatement)) {
				addDependency(statement, prevDef);
			}
			Set<Statement> prevUses = du.get(prevDef);
			// The writer may have read the old definition itself, as an insert selecting from its
			// target does; a copy without it avoids a self edge and leaves the du set unchanged.
			if (prevUses.contains(statement)) {
				prevUses = new HashSet<Statement>(prevUses);
				prevUses.remove(statement);
			}
			addDependency(statement, prevUses);
		}
		// From here on, uses of key attach to this statement with an empty use set.
		defs.put(key, statement);
		du.put(statement, new HashSet<Statement>());

		checkVariableChanged(key, statement);
	}

	/**
	 * Self edges are ignored and the dependency set is created on first use.
	 */
	static void addDependency(Statement stmt, Statement oneMore) {
		if (stmt == oneMore) {
			return;
		}
		Set<Statement> dependency = TreeExt.dependency(stmt);
		if (dependency == null) {
			dependency = new HashSet<Statement>();
			TreeExt.setDependency(stmt, dependency);
		}
		dependency.add(oneMore);
	}

	static void addInput(Statement stmt, TableNameRef tableName) {
		Set<TableNameRef> inputs = TreeExt.inputs(stmt);
		if (inputs == null) {
			inputs = new LinkedHashSet<TableNameRef>();
			TreeExt.setInputs(stmt, inputs);
		}
		inputs.add(tableName);
	}

	static void addOutput(Statement stmt, TableNameRef tableName) {
		Set<TableNameRef> outputs = TreeExt.outputs(stmt);
		if (outputs == null) {
			outputs = new LinkedHashSet<TableNameRef>();
			TreeExt.setOutputs(stmt, outputs);
		}
		outputs.add(tableName);
	}

	static void addDependency(Statement stmt,
							  Set<Statement> moreDependencies) {
		// With no set yet, the given set object is installed as it is; otherwise its members are
		// copied in.
		Set<Statement> dependency = TreeExt.dependency(stmt);
		if (dependency == null) {
			TreeExt.setDependency(stmt, moreDependencies);
		} else {
			dependency.addAll(moreDependencies);
		}
	}

	private void checkVariableChanged(String table, Statement stmt) {
		Set<AssignmentStatement> changed = variableDependencies.get(table);
		if (changed != null) {
			for (AssignmentStatement var : changed) {
				// A DML write to a table that a variable read is made to run after that variable's
				// assignment; any other redefining statement is recorded as a changer and ordered
				// in build0.
				if (stmt.getCategory() == Statement.Category.DML) {
					addDependency(stmt, var);
				} else {
					HashSet<Statement> statements = variableChanger.get(var.getLHS());
					if (statements == null) {
						statements = new HashSet<Statement>();
						variableChanger.put(var.getLHS(), statements);
					}
					statements.add(currentStatement);
				}
			}
		}

	}


	@Override
	public Void visit(ExplainStatement t, Void v) {
		// Inner statements do not replace currentStatement while this is set, so everything inside
		// is credited to the explain statement, and updateDU only adds edges without redefining
		// names.
		explaining = true;
		try {
			super.visit(t, v);
		} finally {
			explaining = false;
		}
		return null;
	}

	@Override
	public Void scan(SyntaxTreeNode t, Void v) {
		// The explain statement itself becomes current here, before its visit turns explaining on.
		if (t != null && t instanceof Statement && !explaining) {
			currentStatement = (Statement) t;
		}
		super.scan(t, v);
		// Alter statements redefine their table or view only after their children are scanned, so
		// their reads resolve to the previous definition.
		if (t instanceof AbstractAlterTableStatement) {
			updateDU(((AbstractAlterTableStatement) t).getTable().getName().toString());
		} else if (t instanceof AlterViewStatement) {
			updateDU(((AlterViewStatement) t).getView().getName().toString());
		}
		return null;
	}
}
