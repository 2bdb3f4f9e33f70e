/*
 * Names the kinds of message exchanged between server and clients in a federated learning run,
 * each tagged with an integer code and a short string; the enum exposes neither value through
 * accessors or lookups.
 */
package com.alibaba.dt.wuliang.common.enums;

public enum FlRequestTypeEnum {
    MSG_TYPE_S2C_INIT_CONFIG(1,"init"), /* server向client下发联邦学习任务的初始化配置 */
    MSG_TYPE_S2C_CRADIENT(2, "crad"),  /* server向client下发损失函数的梯度 */
    MSG_TYPE_C2S_LOGITS(3, "logits"), /* client向server发送logits结果 */
    MSG_TYPE_C2S_VALIDATION_MODE(4,"valid"),  /* client向server发送多模型模型参数校验确认 */
    MSG_TYPE_C2S_VALIDATION_OVER(5,"over"), /* node(client or server)向各个node发送校验信息确认完毕 */
    MSG_TYPE_C2S_PROTOCOL_FINISHED(6,"finish"),/* server向client下发训练完成或client向server发送训练完成 */
    END(4,"end");

    private Integer type;
    private String name;

    FlRequestTypeEnum(Integer type,String name){
        this.type = type;
        this.name = name;
    }
}
