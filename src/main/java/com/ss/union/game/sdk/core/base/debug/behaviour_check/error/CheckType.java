/*
 * Check categories; key is used for rule lookup, cache keys and JSON output, while description is
 * the readable label that BehaviourCheckError.toJson emits as typeDesc.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.error;

/**
 * 定义checker检测的分类：
 * 第一分类：行为
 * 第二分类：参数
 * 第三分类：接口
 * 第四分类：工程配置
 * 第五分类：模块
 */
public enum CheckType {
    BEHAVIOR("behavior", "行为检测"),
    PARAM("param", "参数检测"),
    API("api", "接口检测"),
    CONFIGURATION("configuration", "工程配置检测"),
    MODULE("module", "模块检测"),
    ;

    public String key;
    public String description;

    CheckType(String key, String description) {
        this.key = key;
        this.description = description;
    }
}
