/*
 * Builds debug-only check errors for the init, ad and no-account-pay modules, filling in missing
 * detail, solution and doc text from rules that BehaviourRegularLoader looks up by type key,
 * module name and code. The nested module classes fix the module, and for ads reshape known
 * responses, before calling the six-argument create. That method caches each result, so one type,
 * module, code and detail always map to one shared instance. Errors that fall through to the
 * default rule are reported to BehaviourLogger once per cache key. Outside debug mode every
 * factory returns null, so callers such as CheckRecord must handle null.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.error;

import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.ss.union.game.sdk.core.base.config.status.GameSdkStatus;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.report.BehaviourLogger;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.regular.BehaviourRegularLoader;
import com.ss.union.game.sdk.core.base.utils.UnityHelper;

/**
 * 错误检测描述，包括错误描述，解决方案
 */
public class BehaviourCheckError {
    /**
     * Field names read from a rule JSON object; DEFAULT_KEY is instead used as the code when
     * looking up the fallback rule.
     */
    private static final String ERROR_KEY = "error";
    private static final String GUIDE_KEY = "guide";
    private static final String GUIDE_UNITY_KEY = "guide_unity";
    private static final String BLOCK_KEY = "block";
    private static final String DOC_KEY = "doc";
    private static final String DEFAULT_KEY = "default";

    /**
     * Factories for the no-account-pay module; the single-argument forms pass empty detail,
     * solution and doc, so all text comes from the rule file.
     */
    public static class NoAccountPayErrors {
        public static BehaviourCheckError behaviorError(String code) {
            return create(CheckType.BEHAVIOR, CheckModule.NO_ACCOUNT_PAY, code, "", "", "");
        }

        public static BehaviourCheckError behaviorError(String code, String detail, String solution, String doc) {
            return create(CheckType.BEHAVIOR, CheckModule.NO_ACCOUNT_PAY, code, detail, solution, doc);
        }

        public static BehaviourCheckError paramError(String code) {
            return create(CheckType.PARAM, CheckModule.NO_ACCOUNT_PAY, code, "", "", "");
        }

        public static BehaviourCheckError paramError(String code, String detail, String solution, String doc) {
            return create(CheckType.PARAM, CheckModule.NO_ACCOUNT_PAY, code, detail, solution, doc);
        }

        public static BehaviourCheckError apiError(String code) {
            return create(CheckType.API, CheckModule.NO_ACCOUNT_PAY, code, "", "", "");
        }

        public static BehaviourCheckError apiError(String code, String detail, String solution, String doc) {
            return create(CheckType.API, CheckModule.NO_ACCOUNT_PAY, code, detail, solution, doc);
        }

        public static BehaviourCheckError moduleError(String code) {
            return create(CheckType.MODULE, CheckModule.NO_ACCOUNT_PAY, code, "", "", "");
        }

        public static BehaviourCheckError configurationError(String code, String detail, String solution, String doc) {
            return create(CheckType.CONFIGURATION, CheckModule.NO_ACCOUNT_PAY, code, detail, solution, doc);
        }

        public static BehaviourCheckError moduleError(String code, String detail, String solution, String doc) {
            return create(CheckType.MODULE, CheckModule.NO_ACCOUNT_PAY, code, detail, solution, doc);
        }
    }

    /**
     * Same factory set as NoAccountPayErrors, bound to the init module.
     */
    public static class InitErrors {

        public static BehaviourCheckError behaviorError(String code) {
            return create(CheckType.BEHAVIOR, CheckModule.INIT, code, "", "", "");
        }

        public static BehaviourCheckError behaviorError(String code, String detail, String solution, String doc) {
            return create(CheckType.BEHAVIOR, CheckModule.INIT, code, detail, solution, doc);
        }

        public static BehaviourCheckError paramError(String code) {
            return create(CheckType.PARAM, CheckModule.INIT, code, "", "", "");
        }

        public static BehaviourCheckError paramError(String code, String detail, String solution, String doc) {
            return create(CheckType.PARAM, CheckModule.INIT, code, detail, solution, doc);
        }

        public static BehaviourCheckError apiError(String code) {
            return create(CheckType.API, CheckModule.INIT, code, "", "", "");
        }

        public static BehaviourCheckError apiError(String code, String detail, String solution, String doc) {
            return create(CheckType.API, CheckModule.INIT, code, detail, solution, doc);
        }

        public static BehaviourCheckError configurationError(String code) {
            return create(CheckType.CONFIGURATION, CheckModule.INIT, code, "", "", "");
        }

        public static BehaviourCheckError configurationError(String code, String detail, String solution, String doc) {
            return create(CheckType.CONFIGURATION, CheckModule.INIT, code, detail, solution, doc);
        }

        public static BehaviourCheckError moduleError(String code) {
            return create(CheckType.MODULE, CheckModule.INIT, code, "", "", "");
        }

        public static BehaviourCheckError moduleError(String code, String detail, String solution, String doc) {
            return create(CheckType.MODULE, CheckModule.INIT, code, detail, solution, doc);
        }
    }

    /**
     * Factories for the ad module; only apiError changes its input before calling create.
     */
    public static class AdErrors {

        public static BehaviourCheckError behaviorError(String code) {
            return create(CheckType.BEHAVIOR, CheckModule.AD, code, "", "", "");
        }

        public static BehaviourCheckError behaviorError(String code, String detail, String solution, String doc) {
            return create(CheckType.BEHAVIOR, CheckModule.AD, code, detail, solution, doc);
        }


        public static BehaviourCheckError paramError(String code) {
            return create(CheckType.PARAM, CheckModule.AD, code, "", "", "");
        }

        public static BehaviourCheckError paramError(String code, String detail, String solution, String doc) {
            return create(CheckType.PARAM, CheckModule.AD, code, detail, solution, doc);
        }

        /**
         * Joins code and detail with "_" and matches the result against known ad responses,
         * replacing the code with a fixed one and clearing solution so create looks up the rule
         * for the new code. For example, code "402" with detail "no watch ad" gives "402_no watch
         * ad", which becomes code "3002001". The contains checks run on the joined string, so a
         * match in either the code or the detail counts. The joined string is always passed on as
         * detail, including when nothing matched.
         */
        public static BehaviourCheckError apiError(String code, String detail, String solution, String doc) {
            String detail_code = code + "_" + detail;
            // 将已知的广告返回映射为固定错误码，并清空 solution
            if ("402_close and no reward".equals(detail_code)|| "402_no watch ad".equals(detail_code)) {
                code = "3002001";
                solution = "";
            } else if (detail_code.contains("20005")|| detail_code.contains("20001") || detail_code.contains("暂无广告可用")) {
                code = "3002002";
                solution = "";
            } else if ("403_AdType is invalid".equals(detail_code)) {
                code = "3002003";
                solution = "";
            } else if ("100_不是国内IP".equals(detail_code)) {
                code = "3002004";
                solution = "";
            } else if ("-4_资源加载中，请稍后重试".equals(detail_code)) {
                code = "3002005";
                solution = "";
            }
            return create(CheckType.API, CheckModule.AD, code, detail_code, solution, doc);
        }

        public static BehaviourCheckError configurationError(String code, String detail, String solution, String doc) {
            return create(CheckType.CONFIGURATION, CheckModule.AD, code, detail, solution, doc);
        }

        public static BehaviourCheckError moduleError(String code) {
            return create(CheckType.MODULE, CheckModule.AD, code, "", "", "");
        }

        public static BehaviourCheckError moduleError(String code, String detail, String solution, String doc) {
            return create(CheckType.MODULE, CheckModule.AD, code, detail, solution, doc);
        }
    }

    /**
     * Passes empty solution and doc, so the rule lookup in create always runs for errors built
     * this way.
     */
    public static synchronized BehaviourCheckError create(CheckType type, CheckModule module, String code, String detail) {
        return create(type, module, code, detail, "", "");
    }

    /**
     * Keyed on the caller's detail before any rule resolution; solution and doc are not part of
     * the key, so a later call that differs only in those gets the first instance back. Access
     * goes only through the synchronized create methods.
     */
    private static Map<String, BehaviourCheckError> cache = new HashMap<>();


    @Nullable
    public static synchronized BehaviourCheckError create(CheckType type, CheckModule module, String code, String detail, String solution, String doc) {
        // Returns null in non-debug builds, so nothing is cached, looked up or logged.
        if (!GameSdkStatus.isDebugMode()) return null;

        // The key is built from the raw inputs before detail is rewritten below, so repeated calls
        // hit the cache even when the rule changed the text.
        String key = type.key + module.displayName + code + detail;
        BehaviourCheckError cacheError = cache.get(key);
        if (cacheError != null) {
            return cacheError;
        }

        String rawDetail = detail;
        JSONObject rule;
        boolean fromDefault = false;
        // The rule file is consulted only when detail or solution is missing; if both are given,
        // doc is kept as given, even when it is empty.
        if (TextUtils.isEmpty(detail) || TextUtils.isEmpty(solution)) {
            // 匹配 json 检测规则
            rule = BehaviourRegularLoader.findRule(type.key, module.displayName, code);
            if (rule == null) {
                // Second attempt combines code and detail, e.g. code "100" and detail "abc" look
                // up "100_abc"; for ad api errors, detail is already code_detail, so this becomes
                // code_code_detail.
                rule = BehaviourRegularLoader.findRule(type.key, module.displayName, code + "_" + detail);
                if (rule == null) {
                    // Set before the default lookup, so it stays true even when no default rule
                    // exists either.
                    fromDefault = true;
                    rule = BehaviourRegularLoader.findRule(type.key, module.displayName, DEFAULT_KEY);
                }
            }

            // 如果 json 没有规则，则清空填入的内容
            if (rule == null) {
                // With no rule at all, even a non-empty caller value is dropped, so the
                // placeholders below take over.
                detail = "";
                solution = "";
                doc = "";
            } else {
                // 将取出的规则，解析填入
                detail = resolveError(rule, detail);
                solution = resolveGuide(rule, solution);
                doc = resolveDoc(rule, doc);
            }
        }

        // 如果以上仍然无法找到，则使用默认提示
        detail = TextUtils.isEmpty(detail) ? "未收录错误" : detail;
        solution = TextUtils.isEmpty(solution) ? "请将错误信息提供给我们" : solution;

        if (fromDefault) {
            // Logs the caller's original detail, not the text substituted from the rule.
            BehaviourLogger.logUnmatchedError(type.key, module.displayName, code, rawDetail);
        }

        BehaviourCheckError error = new BehaviourCheckError(type, module, code, detail, solution, doc, fromDefault);
        // Cached regardless of outcome, so an unmatched error is logged only the first time its
        // key is seen.
        cache.put(key, error);
        return error;
    }

    private static String resolveError(JSONObject rule, String err) {
        // A missing error field yields "", which create then replaces with its placeholder.
        return TextUtils.isEmpty(err) ? rule.optString(ERROR_KEY, "") : err;
    }

    private static String resolveGuide(JSONObject rule, String guide) {
        // Under Unity the guide_unity text is preferred; if that is absent or empty, or not
        // running under Unity, the generic guide field is used.
        if (TextUtils.isEmpty(guide)) {
            if (UnityHelper.isUnity()) {
                guide = rule.optString(GUIDE_UNITY_KEY, "");
            }
            if (TextUtils.isEmpty(guide)) {
                guide = rule.optString(GUIDE_KEY, "");
            }
        }
        return guide;
    }

    private static String resolveDoc(JSONObject rule, String doc) {
        return TextUtils.isEmpty(doc) ? rule.optString(DOC_KEY, "") : doc;
    }

    public final String code;
    public final CheckModule module;
    public final CheckType type;
    /**
     * These three are mutable and the instance is shared through the cache, so a change here is
     * seen by every later create call with the same key.
     */
    public String detail;
    public String solution;
    public String doc;
    /**
     * True when neither the code nor the code_detail rule matched, whether or not a default rule
     * existed.
     */
    public final boolean fromDefault;

    private BehaviourCheckError(CheckType type, CheckModule module, String code, String detail, String solution, String doc, boolean fromDefault) {
        this.code = code;
        this.module = module;
        this.type = type;
        this.detail = detail;
        this.solution = solution;
        this.doc = doc;
        this.fromDefault = fromDefault;
    }

    @Override
    public String toString() {
        return "BehaviourCheckError{" +
                "type='" + type + '\'' +
                ", module='" + module + '\'' +
                ", code='" + code + '\'' +
                ", detail='" + detail + '\'' +
                ", solution='" + solution + '\'' +
                ", doc='" + doc + '\'' +
                '}';
    }

    /**
     * Emits the type's key and its description plus the module display name rather than enum
     * names; any exception is swallowed and the partly filled object is returned.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type.key);
            obj.put("typeDesc", type.description);
            obj.put("module", module.displayName);
            obj.put("code", code);
            obj.put("detail", detail);
            obj.put("solution", solution);
            obj.put("doc", doc);
        } catch (Throwable ignored) {
        }
        return obj;
    }

    @Nullable
    public SpannableStringBuilder toSpannable() {
        return null;
    }
}
