/*
 * Reads base configuration values from the hric_baseconfig entity by number, checking
 * HricCacheUtils first and querying only enabled records on a cache miss. When a record's useenc
 * flag is set, valueenc is returned instead of value. Whatever is read is cached under the key, or
 * under key#type for typed lookups. isSkipBizValidate builds a boolean switch on top of get.
 */
package kd.hrmp.hric.bussiness.service;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hric.common.util.HricCacheUtils;
import kd.hrmp.hric.common.util.QFilterUtils;

public class BaseConfigServiceHelper {
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hric_baseconfig");

    public static String SPLIT = "#";

    public static String get(String key) {
        // An empty cached string counts as a miss, so the lookup falls through to the query.
        String value = HricCacheUtils.get(key, String.class);
        if (HRStringUtils.isNotEmpty(value)) {
            return value;
        }
        DynamicObject dy = serviceHelper.queryOne("value, valueenc, useenc",
            QFilterUtils.getNumberEqFilter(key).and(QFilterUtils.getEnableQFilter()).toArray());
        if (Objects.nonNull(dy)) {
            value = dy.getBoolean("useenc") ? dy.getString("valueenc") : dy.getString("value");
            HricCacheUtils.put(key, value);
            return value;
        }
        return null;
    }

    public static String getConfigByType(String key, String type) {
        // Typed entries use a composite cache key: key "a" with type "t" becomes "a#t", which is
        // kept apart from the untyped entry for "a".
        String value = HricCacheUtils.get(key + SPLIT + type, String.class);
        if (HRStringUtils.isNotEmpty(value)) {
            return value;
        }
        DynamicObject baseConfigDy = serviceHelper.queryOne("value, valueenc, useenc",
                QFilterUtils.getNumberEqFilter(key).and(QFilterUtils.getEnableQFilter()).and(new QFilter("configtype", "=", type)).toArray());
        if (Objects.nonNull(baseConfigDy)) {
            value = baseConfigDy.getBoolean("useenc") ? baseConfigDy.getString("valueenc") : baseConfigDy.getString("value");
            HricCacheUtils.put(key + SPLIT + type, value);
            return value;
        }
        return null;
    }

    public static boolean isSkipBizValidate() {
        String ignore = BaseConfigServiceHelper.get("common$skip.biz.validate");
        // Only the text true, in any case and after trimming, turns the switch on: " TRUE " gives
        // true, while a missing record (null) or any other text gives false.
        return ignore != null && Boolean.TRUE.toString().equalsIgnoreCase(ignore.trim());
    }
}
