/*
 * Defines the application's numeric error codes and their message texts, grouped by numeric range
 * per module: 300s request, 400s internal, 500s illegal request, 600s permission, 700s file, 1000s
 * SDF, 2000s CSCC, 3000s–4000s SS and LSCC, 6000s task, 7000s approval, 8000s TEE and 9000s MPC.
 * Each constant holds a final format template next to a mutable code and message. The varargs
 * build fills the template with String.format and stores the result as the constant's message. The
 * two-argument build overwrites code and message on SUCCESS. Enum constants are single shared
 * instances, so any setter or build call changes what every other holder of that constant reads
 * afterwards.
 */
package com.alibaba.dt.wuliang.common;

public enum ErrorCode {

    //成功
    SUCCESS(0L,"Success"),

    //请求参数异常
    REQUEST_PARAM_ERROR(300L,"请求参数错误"),
    /**
     * Constants ending in _FOR carry placeholders that the varargs build fills. In this request
     * group they reuse the code of their plain counterpart (300, 301), whereas INTERNAL_ERROR_FOR
     * gets its own code (401).
     */
    REQUEST_PARAM_ERROR_FOR(300L,"请求参数错误 [%s]"),
    REQUEST_PARAM_NOT_SET_ERROR(301L,"请求参数未配置错误"),
    REQUEST_PARAM_NOT_SET_ERROR_FOR(301L,"请求参数未配置错误 [%s]"),
    //发送http请求异常
    REQUEST_ERROR(302L,"请求错误"),
    /**
     * %d needs an integral argument. build(REQUEST_ERROR_FOR, 404, "timeout") gives "请求错误
     * [404][timeout]", while a String in first position makes String.format throw
     * IllegalFormatConversionException.
     */
    REQUEST_ERROR_FOR(302L,"请求错误 [%d][%s]"),
    REQUEST_TEE_ERROR(303L,"请求融合平台错误"),
    REQUEST_TEE_ERROR_FOR(303L,"请求融合平台错误 [%s]"),
    //系统内部异常
    INTERNAL_ERROR(400L,"Internal server error"),
    INTERNAL_ERROR_FOR(401L,"Internal server error for [%s]"),
    HTTP_REQUEST_NOT_SUPPORT(405L,"Method Not Allowed"),
    LICENSE_EXPIRED(406L,"您的产品使用已到期，请联系产品方"),
    SCHEDULE_FAILED_FOR_LICENSE(407L,"您的产品已过期，启动失败，请联系产品方"),
    START_FAILED_FOR_LICENSE(408L,"您的产品已过期，启动失败"),
    //未授权异常
    ILLEGAL_REQUEST(500L,"错误的请求"),
    ILLEGAL_REQUEST_FOR(501L,"错误的请求[%s]"),
    /**
     * Takes two %s arguments, filled in order. Passing only one makes String.format throw
     * MissingFormatArgumentException.
     */
    PROXY_CONNECTION_ERROR(502L,"连接[%s]接口[%s]异常"),


    //系统通用权限错误
    PERMISSION_ERROR(601L,"权限错误"),
    PERMISSION_ERROR_FOR(602L,"权限错误 [%s]"),
    OPETATION_ERROR(603L,"操作错误"),
    OPETATION_ERROR_FOR(604L,"操作错误 [%s]"),

    //701-750 文件模块
    FILE_DIGEST_ERROR(701L,"文件签名不一致"),
    FILE_UPLOADING_ERROR(702L,"文件或分片已经在上传"),
    FILE_EXISTS_ERROR(703L,"同名文件存在，但签名不同"),
    PATH_NOT_FOUND_ERROR(704L,"目录路径不存在"),
    FILE_IO_ERROR(705L,"文件IO错误"),
    FILE_MOVE_ERROR(706L,"文件移动错误"),
    PATH_EXISTS_ERROR(707L,"目录已经存在"),
    PATH_NAME_INVALID_ERROR(707L,"目录名称不合法"),
    FILE_LINE_LENGTH_EXCEEDED_ERROR(708L,"文件单行长度超过限制"),
    FILE_LINE_COUNT_EXCEEDED_ERROR(709L,"文件总行数超过限制"),


    //系统SDF模块
    SDF_NULL_JOB(1000L,"SDF作业为空"),
    SDF_INVALID_JOB_ID(1001L,"SDF作业ID非法"),
    SDF_CREATE_JOB_ERROR(1002L,"SDF创建作业失败"),
    SDF_CREATE_JOB_ERROR_FOR(1003L,"SDF创建作业失败 [%s]"),
    SDF_CANCEL_JOB_ERROR(1004L,"SDF撤销作业失败"),
    SDF_CANCEL_JOB_ERROR_FOR(1005L,"SDF撤销作业失败 [%s]"),
    SDF_RUN_JOB_ERROR_FOR(10056L,"SDF撤销作业失败 [%s]"),
    //系统CSCC模块
    CSCC_SYSTEM_ERROR_FOR(1200L,"本地系统异常:%s"),
    CSCC_ADD_MEMBER_ERROR(2000L,"CSCC添加用户失败:%s"),
    CSCC_PROJECT_DROP_BY_OWNER(2099L,"项目已经被owner删除"),
    CSCC_PROJECT_NOT_EXISTS_FOR(2100L,"项目不存在(%s)"),
    CSCC_PROJECT_NAME_EXISTS_FOR(2101L,"项目名称已经存在(%s)"),
    CSCC_PROJECT_NAME_FORMAT_ERROR_FOR(2102L,"项目名称(%s)异常)"),
    CSCC_PROJECT_INVITE_TOKEN_NOT_EXIST_FOR(2103L,"项目邀请码(%s)不存在"),
    CSCC_PROJECT_INVITE_TOKEN_OVERDUE(2104L,"项目邀请码过期"),
    CSCC_PRIVATE_TABLE_NOT_EXISTS_FOR(2105L,"私有数据中对应表不存在(%s)"),
    CSCC_PROGECT_TABLE_EXISTS_FOR(2106L,"项目中对应表已经存在(%s)"),
    CSCC_PROGECT_TABLE_NOT_EXISTS_FOR(2107L,"项目中对应表不存在(%s)"),
    CSCC_PROGECT_CREATE_ERROR_FOR(2108L,"项目创建失败(%s)"),
    CSCC_PROGECT_USER_NOT_EXISTS(2110L,"项目成员不存在(%s)"),
    CSCC_PROGECT_EXIT_ERROR_FOR(2111L,"无法退出项目(%s)"),
    CSCC_PROJECT_TABLE_SHARE_ERROR_FOR(2112L,"数据加入到项目失败(%s)"),
    CSCC_TABLE_NOT_EXISTS(2113L,"表信息不存在"),
    CSCC_PROJECT_COLUMN_NOT_EXISTS(2114L,"字段信息不存在"),
    CSCC_EDIT_MODEL_ERROR_FOR(2115L,"算法编辑异常(%s)"),
    CSCC_META_DELETE_ERROR(2116L, "该数据源下，有被数据引用，不可删除"),
    CSCC_DELETE_MODEL_ERROR_FOR(2117L, "删除失败,%s"),
    CSCC_PROJECT_INVITE_TOKEN_USED(2118L, "项目邀请码已使用过，不可重复使用"),
    CSCC_PROJECT_INVITE_TOKEN_INVALID(2119L, "错误的邀请码"),
    CSCC_PROJECT_CALLBACK_ERROR(2120L, "通过申请但回调申请者失败"),
    CSCC_PROGECT_DATA_DELETE_ERROR_FOR(2121L, "无法删除项目数据(%s)"),



    //系统SS模块
    SS_NULL_JOB(3000L,"SS作业为空"),
    SS_INVALID_JOB_ID(3001L,"SS作业ID非法"),
    SS_INVALID_JOB_STATUS(3002L,"SS作业状态非法"),
    SS_NULL_JOB_PROTOCOL_CONFIG(3003L,"SS作业协议配置为空"),
    SS_TASK_UPDATEERROR_FOR(3004L,"任务%s的状态更新失败"),
    SS_SPEC_EXCHANGE_ERROR_FOR(3005L,"协议:%s 交换配置失败:%s"),
    SS_BASE_SERVICE_ERROR(3006L,"第三方服务异常:%s"),
    SS_CREATE_JOB_ERROR(3007L,"SS创建作业失败"),
    SS_CREATE_JOB_ERROR_FOR(3008L,"SS创建作业失败 [%s]"),
    SS_RUN_JOB_ERROR(3010L,"SS运行任务失败"),
    SS_RUN_JOB_ERROR_FOR(3011L,"SS运行任务失败 [%s]"),
    SS_LICENSE_EXPIRED(3012L,"非法客户License，或者License已经过期"),
    SS_RESUME_FAILED(3013L,"作业重启失败 [%s]"),

    USER_NOT_LOGGIN(4000L,"用户没有登录"),
    SS_USER_NOT_EXIST(4001L,"用户%s不存在"),
    /**
     * Expects %s then %d, so the second argument must be integral. For example, ("u1", 7) formats
     * to "用户u1(7)不匹配".
     */
    SS_USER_NOT_MATCH(4002L,"用户%s(%d)不匹配"),
    SS_NOT_ADMIN(4003L,"当前用户不是管理员，无操作权限"),
    SS_ADMIN_CAN_NOT_DELETE(4004L,"亲，管理员账号不可删除"),
    USER_NOT_BUY(4005L,"用户没有开通，请到开通页面购买"),
    SS_INVOKE_LOCAL_DATABASE_ERROR(4100L, "调用本地数据库异常：%s"),
    SS_LOCAL_SYSTEM_MANAGE_ERROR(4101L, "系统配置错误：%s"),
    LSCC_LOGIN_ERROR(4102L, "用户登录失败：%s"),
    LSCC_SYSTEM_CONFIG_ERROR(4103L,"本地系统配置失败:%s"),
    LSCC_UPLOAD_DATA_ERROR(4104L,"上传数据失败:%s"),
    LSCC_SYSTEM_ERROR(4105L,"本地系统异常:%s"),
    LSCC_SYSTEM_UPDATE_ERROR(4106L,"系统升级异常:%s"),
    LSCC_UNSUPPORTED(4107L,"Current mode unsupported operation！"),
    LSCC_UNSUPPORTED_FOR(4108L,"Current mode unsupported operation (%s)！"),
    LSCC_REQUEST_ROUTE_ERROR(4109L,"Target cscc %s do not alive"),

    SS_META_TABLE_EXIST(4202L,"数据名称已经存在"),
    SS_META_TABLE_NOT_EXIST(4203L,"表不存在"),
    SS_META_TABLE_NAME_ERROR(4204L, "名称错误（只能包含小写字母、数字、下划线，以小写字母或数字开头，长度不超过100）"),
    SS_META_COLUMN_NOT_EXIST(4205L, "字段不存在"),
    SS_META_COLUMN_NO_SELECTED(4206L, "未勾选字段"),
    SS_DATA_HEAD_NOT_CONSISTENCY(4207L, "表头不一致"),

    SS_META_DATASOURCE_NOT_EXIST(4210L, "源数据不存在"),
    SS_META_DATASOURCE_DELETE_ERROR_FOR(4211L,"源数据删除失败(%s)"),
    SS_META_DATASOURCE_CREATE_ERROR_FOR(4212L,"源数据创建失败(%s)"),
    SS_META_DATASOURCE_UPDATE_ERROR_FOR(4213L,"源数据编辑失败(%s)"),

    SS_TEE_CREATE_DATA_SET_ERROR(4231L, "TEE表创建失败"),
    SS_TEE_DROP_DATA_SET_ERROR(4232L, "TEE表删除失败"),

    SS_SYNC_NO_SETTING(4300L, "同步任务没有配置"),
    SS_SYNC_SCHEDULE_TYPE_ERROR(4301L, "调度周期错误"),
    SS_SYNC_RECORD_NOT_EXIST(4302L, "数据同步实例不存在"),

    SS_AUTO_APPROVAL_RULE_CREATE_ERROR_FOR(4400L,"免审批规则创建失败(%s)"),

    //作业异常
    TASK_EXECUTE_ERROR_FOR(6000L,"作业执行失败:%s"),
    TASK_START_ERROR_FOR(6001L,"作业启动失败:%s"),

    //审批异常
    APPROVAL_NOT_EXIST_ERROR(7000L,"审批任务不存在"),
    APPROVAL_NOT_EXIST_ERROR_FOR(7001L,"审批任务不存在:%s"),
    APPROVAL_FINISHED(7002L,"审批任务已经结束"),
    APPROVAL_FINISHED_FOR(7003L,"审批任务已经结束(%s)"),
    APPROVAL_PERMISSION_ERROR(7004L,"当前用户无权限审批"),
    APPROVAL_PERMISSION_ERROR_FOR(7005L, "当前用户无权限审批(%s)"),
    APPROVAL_CREATE_ERROR(7006L, "生成审批流出错"),
    APPROVAL_CREATE_ERROR_FOR(7007L, "生成审批流出错(%s)"),
    APPROVAL_ACTION_ERROR(7008L, "非法的审批状态"),
    APPROVAL_ACTION_ERROR_FOR(7009L, "非法的审批状态(%s)"),
    APPROVAL_TEE_ERROR(7010L, "提交到TEE环境出错"),
    APPROVAL_TEE_ERROR_FOR(7011L, "提交到TEE环境出错(%s)"),
    APPROVAL_NOT_PASS(7012L, "审批未通过"),
    APPROVAL_NOT_PASS_FOR(7013L, "审批未通过(%s)"),
    APPROVAL_NOT_FINISH(7014L, "已有审批在流程中，请勿重复提交"),
    APPROVAL_NOT_FINISH_FOR(7015L, "已有审批在流程中，请勿重复提交(%s)"),
    APPROVAL_SUBMITTED(7016L, "已提交申请，可以在\"审批台-我发起的\"中查看"),
    APPROVAL_AUTO_APPROVAL_RULE_EXIST(7017L, "该项目有对应的免批规则设置，请先删除免批规则后再操作"),
    //TEE异常
    TEE_LOG_ERROR(8000L,"获取TEE日志异常"),
    TEE_VALIDATE_ERROR(8001L,"SQL审计异常"),
    TEE_NOT_RA(8002L,"未远程证明"),
    TEE_RA_ERROR(8003L,"远程证明失败"),
    TEE_PK_NOT_EXIST(8004L, "LSCC客户端未配置可信公钥"),

    //MPC异常
    MPC_SQL_NOT_SUPPORT(9001L, "不支持的SQL语句(%s)"),
    MPC_SQL_PARSE_ERROR(9002L, "SQL解析出错(%s)");

    /**
     * code and msg are mutable state on a singleton constant. template is final and keeps the
     * constructor's msg, so formatting always starts from the original text, even after setMsg.
     */
    private Long code;
    private String msg;
    private final String template;

    /**
     * Copies msg into both msg and template. A fresh constant's getMsg therefore returns the
     * unformatted template, placeholders included, until build or setMsg replaces it.
     */
    ErrorCode(Long code, String msg) {
        this.code = code;
        this.msg = msg;
        this.template = msg;
    }

    /**
     * Formats the constant's original template, not its current message, with params, stores the
     * result as msg and returns the same constant. Calling it on REQUEST_PARAM_ERROR_FOR with "a"
     * and then "b" yields "请求参数错误 [a]" and then "请求参数错误 [b]", because each call starts from the
     * template. Templates without placeholders, such as SUCCESS, ignore extra params.
     */
    @Deprecated
    public static ErrorCode build(ErrorCode errorCode, Object... params){
        String format = String.format(errorCode.template, params);
        errorCode.setMsg(format);
        return errorCode;
    }

    /**
     * Creates no new value: it rewrites the code and message of SUCCESS and returns that constant.
     * Later uses of SUCCESS anywhere then report the given code and msg, while its template stays
     * "Success".
     */
    public static ErrorCode build(Long code, String msg){
        ErrorCode errorCode = SUCCESS;
        errorCode.setCode(code);
        errorCode.setMsg(msg);
        return errorCode;
    }


    /**
     * Returns the current code, which reflects any setCode or two-argument build already applied
     * to this constant.
     */
    public Long getCode() {
        return code;
    }

    /**
     * Changes the code seen by every holder of this constant. The template and message are left as
     * they are.
     */
    public void setCode(Long code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Replaces only the visible message. template is final, so a later varargs build still formats
     * from the original text and overwrites this value.
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }
}
