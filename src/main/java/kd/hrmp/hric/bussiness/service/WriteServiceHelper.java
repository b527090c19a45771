/*
 * Resolves where and how data for one entity is written: a region, a queue name and a handler
 * class name, packed into a WriteServiceInfo. It loads two configs from MicConfigServiceHelper,
 * one bound to the entity code and one bound to the entity's app. For each value it prefers the
 * entity config and falls back to the app config, and for the handler class finally to a built-in
 * default. Instances hold state between steps, so initConfig must run before the topic and handler
 * steps read the configs.
 */
package kd.hrmp.hric.bussiness.service;

import com.google.common.base.Splitter;

import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hric.common.bean.WriteServiceInfo;
import kd.hrmp.hric.common.exception.KDHricException;

public class WriteServiceHelper {

    private static Log LOG = LogFactory.getLog(WriteServiceHelper.class);

    private static final String DEFAULT_HANDLE_CLASS_NAME = "kd.hr.hbp.business.init.CommonInitDomainDataByOpServiceImpl";
    private String region;
    private String handleClassName;
    private String queueName;
    private String entityCode;
    /**
     * Write service config bound to the entity
     */
    private DynamicObject entityConfig;
    /**
     * Write service config bound to the entity's app
     */
    private DynamicObject appConfig;
    /**
     * Null, as left by the one-argument constructor, selects the lookup without an explicit
     * history-version flag.
     */
    private Boolean onlyHisVersion;

    @Deprecated
    public WriteServiceHelper(String entityCode) {
        this.entityCode = entityCode;
    }

    public WriteServiceHelper(String entityCode, Boolean onlyHisVersion) {
        this.entityCode = entityCode;
        this.onlyHisVersion = onlyHisVersion;
    }

    public WriteServiceInfo getWriteServiceInfo() {
        initRequestInfo();
        return new WriteServiceInfo(region, queueName, handleClassName);
    }

    /**
     * Reloads both configs on every call and returns the entity config when present, otherwise the
     * app config, which may be null.
     */
    public DynamicObject getWriteServiceDynamicObject() {
        initConfig();
        if (entityConfig != null) {
            return entityConfig;
        }
        return appConfig;
    }

    private void initRequestInfo() {
        initConfig();
        initRegionAndQueneName();
        initHandleClassName();
    }

    private void initConfig() {
        if (onlyHisVersion == null) {
            this.entityConfig = MicConfigServiceHelper.getMicConfigByEntityCode(entityCode);
        } else {
            this.entityConfig = MicConfigServiceHelper.getMicConfigByEntityCode(entityCode, onlyHisVersion);
        }

        // The app config is always loaded, even when the entity config exists, because the topic
        // and handler steps each fall back to it separately.
        this.appConfig = MicConfigServiceHelper.getMicConfigByAppId(EntityMetadataCache.getDataEntityType(entityCode).getAppId());
    }

    private void initHandleClassName() {
        this.handleClassName = Optional.ofNullable(entityConfig).map(it -> it.getString("implementname")).orElse(null);
        if (HRStringUtils.isNotEmpty(handleClassName)) {
            return;
        }

        this.handleClassName = Optional.ofNullable(appConfig).map(it -> it.getString("implementname")).orElse(null);
        if (HRStringUtils.isNotEmpty(handleClassName)) {
            return;
        }

        // Reached only when neither config has a non-empty implementname.
        this.handleClassName = DEFAULT_HANDLE_CLASS_NAME;
    }

    /**
     * The entity config's topic takes precedence; the app config's topic is the fallback.
     */
    private void initRegionAndQueneName() {
        String topic = Optional.ofNullable(entityConfig).map(it -> it.getString("topic")).orElse(null);
        if (HRStringUtils.isNotEmpty(topic)) {
            parseTopic(topic);
            return;
        }

        topic = Optional.ofNullable(appConfig).map(it -> it.getString("topic")).orElse(null);
        // With no topic on either config there is no queue to use, so a localized KDHricException
        // is thrown.
        if (HRStringUtils.isEmpty(topic)) {
            throw new KDHricException(ResManager.loadKDString("\u8bf7\u914d\u7f6e\u5b9e\u4f53\u5bf9\u8c61\u7684\u5199\u5165\u670d\u52a1\u914d\u7f6e\u3002\u521d\u59cb\u5316\u4e2d\u5fc3-\u57fa\u7840\u914d\u7f6e-\u5199\u5165\u670d\u52a1\u914d\u7f6e\u3002",
                    "WriteServiceHelper_0", "hrmp-hric-business"));
        }

        parseTopic(topic);
        LOG.info("region:{}, queneName:{}", region, queueName);
    }

    /**
     * Topic is "region@queue"; without a region part the cloud id of the entity's app is used.
     */
    private void parseTopic(String topic) {
        List<String> list = Splitter.on("@").splitToList(topic);
        // "r1@q1" gives region r1 and queue q1, while "q1" gives queue q1 and the lower-cased
        // cloud id of the entity's app as region. With more than one @, only the first two parts
        // are used.
        if (list.size() == 1) {
            String appId = EntityMetadataCache.getDataEntityType(entityCode).getAppId();
            this.region = AppMetadataCache.getAppInfo(appId).getCloudId().toLowerCase();
            this.queueName = list.get(0);
        } else {
            this.region = list.get(0);
            this.queueName = list.get(1);
        }
    }
}
