/*
 * Modules a check can belong to; displayName feeds rule lookup, cache keys and record ids.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.error;

/**
 * 检测模块
 */
public enum CheckModule {
    INIT("初始化"),

    AD("广告"),
    NO_ACCOUNT_PAY("无账号支付");

    public String displayName;

    CheckModule(String displayName) {
        this.displayName = displayName;
    }
}
