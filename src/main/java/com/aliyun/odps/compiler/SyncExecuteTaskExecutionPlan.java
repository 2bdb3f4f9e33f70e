/*
 * Execution plan wrapping a single LIST, PURGE, MSCK REPAIR TABLE or table-variable DROP
 * statement. The constructor checks that the statement matches the type and captures a PURGE
 * instance id. explain prints the type, the project and detail specific to the type. verify does
 * nothing, and serialization yields an empty byte array.
 */
package com.aliyun.odps.compiler;

public class SyncExecuteTaskExecutionPlan implements ExecutionPlan {

	public enum Type {
		LIST,
		PURGE,
		MSCK_REPAIR_TABLE,
		DROP_TABLE_VARIABLE
	}

	private Type type;
	private String project;
	private String instanceId;
	private Statement statement;

	public SyncExecuteTaskExecutionPlan(Type type, String project, Statement statement) {
		this.type = type;
		this.project = project;
		this.statement = statement;
		checkAndInit();
	}

	/**
	 * The statement checks are assert statements, so they take effect only when the JVM runs with
	 * assertions enabled.
	 */
	private void checkAndInit() {
		switch (this.type) {
			case LIST:
				assert statement instanceof ListStatement;
				break;
			case PURGE:
				assert statement instanceof PurgeStatement;
				// The instance id stays null when the PURGE statement names none.
				instanceId = ((PurgeStatement) statement).getInstanceId() == null ? null :
						((PurgeStatement) statement).getInstanceId().name();
				break;
			case DROP_TABLE_VARIABLE:
				assert statement instanceof TableVariableStatement;
				assert ((TableVariableStatement) statement).getType() == TableVariableStatement.Type.DROP;
				break;
			case MSCK_REPAIR_TABLE:
				assert statement instanceof MsckRepairTableStatement;
				break;
			// Reached only if a Type constant is added without a matching case here.
			default:
				throw new UnsupportedOperationException("Not recognize SyncExecuteTaskExecutionPlan.Type: " + this.type);

		}
	}

	public String getProject() {
		return project;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public Type getType() {
		return type;
	}

	@Override
	public String getName() {
		return "SyncExecuteTaskExecutionPlan";
	}

	@Override
	public boolean isDdl() {
		return false;
	}

	@Override
	public String explain(boolean extended, boolean hideSensitive) {
		StringBuilder ret = new StringBuilder();
		ret.append("TYPE: ").append(this.type).append("\n");
		ret.append("PROJECT: ").append(project).append("\n");
		switch (this.type) {
			// For PURGE the instance line appears only when an id was given; LIST adds nothing
			// beyond the type and project.
			case PURGE: {
				ret.append(instanceId != null ? "INSTANCE: " + instanceId + "\n" : "");
				break;
			}
			case DROP_TABLE_VARIABLE: {
				ret.append("TABLEVAR: " + ((TableVariableStatement)statement).getTableVariable().getName()).append("\n");
				break;
			}
			case MSCK_REPAIR_TABLE: {
				ret.append("MSCK TABLE: " + ((MsckRepairTableStatement)statement).getTableName().getName()).append("\n");
				break;
			}
			default:
				break;
		}
		return ret.toString();
	}

	@Override
	public void verify() {

	}

	@Override
	public byte[] toByteArray() {
		return new byte[0];
	}

	public boolean hasPanguOperations() {
		return type == Type.LIST || type == Type.PURGE;
	}

	public boolean hasTableVariableOperations() {
		return type == Type.DROP_TABLE_VARIABLE;
	}

	public Statement getStatement() {
		return statement;
	}
}
