/*
 * Tests the write-service configuration lookups and the resolution of region, queue and handler
 * class from the entity's config, the app's config and the built-in default.
 */
package kd.hrmp.hric.bussiness;

import static kd.hrmp.hric.TestData.ref;
import static kd.hrmp.hric.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hric.bussiness.common.ServiceFactory;
import kd.hrmp.hric.bussiness.domain.entityservice.init.IMicConfigEntityService;
import kd.hrmp.hric.bussiness.service.MicConfigServiceHelper;
import kd.hrmp.hric.bussiness.service.WriteServiceHelper;
import kd.hrmp.hric.common.bean.WriteServiceInfo;
import kd.hrmp.hric.common.exception.KDHricException;

/**
 * Checks how write-service configuration is looked up and resolved from four seeded hric_micconfig
 * records: an entity config, a history-version config with its own handler, a disabled entity
 * config, and an app-level config with a handler. The lookups are expected to pick by entity,
 * history flag and app and to skip the disabled record. The resolution tests check that the region
 * and queue come from the topic "region@queue" and that the handler comes from the entity config,
 * or else from the app config. An entity with neither must raise KDHricException.
 */
class MicConfigTest {
    private static DynamicObject entityConfig;
    private static DynamicObject hisConfig;
    private static DynamicObject appConfig;

    @BeforeAll
    static void seed() {
        // Topic region1@queue1 gives region1 and queue1; no handler is set here.
        entityConfig = save("hric_micconfig", "name", "person", "appscope", ref("test_person"), "apprel", ref("testapp"),
                "topic", "region1@queue1", "enable", "1");
        hisConfig = save("hric_micconfig", "name", "person-his", "appscope", ref("test_person"), "apprel", ref("testapp"),
                "topic", "region2@queue2", "implementname", "his.Handler", "onlyhisversion", true, "enable", "1");
        // Disabled with enable 0, so no lookup or exclusion below should return it.
        save("hric_micconfig", "appscope", ref("test_person"), "topic", "disabled@queue", "enable", "0");
        // A topic without "@" holds only the queue name.
        appConfig = save("hric_micconfig", "name", "app", "apprel", ref("testapp"),
                "topic", "appqueue", "implementname", "app.Handler", "enable", "1");
    }

    @Test
    void looksUpConfigRecords() {
        assertEquals(entityConfig.getLong("id"), MicConfigServiceHelper.getMicConfigByEntityCode("test_person").getLong("id"));
        assertEquals(hisConfig.getLong("id"), MicConfigServiceHelper.getMicConfigByEntityCode("test_person", true).getLong("id"));
        assertEquals(appConfig.getLong("id"), MicConfigServiceHelper.getMicConfigByAppId("testapp").getLong("id"));
        assertEquals(hisConfig.getLong("id"), ServiceFactory.getService(IMicConfigEntityService.class)
                .getMicConfigByEntityCode("test_person", true).getLong("id"));
        // test_post has no config of its own, so it resolves to the app config.
        assertEquals(appConfig.getLong("id"), new WriteServiceHelper("test_post", false).getWriteServiceDynamicObject().getLong("id"));
        // Name and handler are joined by a hyphen: "person-his" + "-" + "his.Handler".
        assertEquals("person-his-his.Handler", MicConfigServiceHelper.getImplementNameByAppScope("test_person", true));
        assertEquals(0, MicConfigServiceHelper.getBatchMicConfig("id", null).length);

        // Excluding the history config's id leaves only the enabled entity config.
        DynamicObject[] byEntity = MicConfigServiceHelper.getMicConfigsByEntityNumber("id",
                List.of("test_person"), List.of(hisConfig.getLong("id")));
        assertEquals(1, byEntity.length);
        assertEquals(entityConfig.getLong("id"), byEntity[0].getLong("id"));
        DynamicObject[] byApp = MicConfigServiceHelper.getMicConfigsByAppId("id", List.of("testapp"), Collections.emptyList());
        assertEquals(1, byApp.length);
        assertEquals(appConfig.getLong("id"), byApp[0].getLong("id"));
    }

    @Test
    void resolvesRegionQueueAndHandler() {
        // The entity config has no handler, so the app's handler is used with region1 and queue1.
        assertInfo("region1", "queue1", "app.Handler", MicConfigServiceHelper.getWriteServiceInfo("test_person", false));
        // The history config gives its own region, queue and handler.
        assertInfo("region2", "queue2", "his.Handler", new WriteServiceHelper("test_person", true).getWriteServiceInfo());
        // Without a region in the topic, the lower-cased cloud id of the entity's app is used.
        assertInfo("testcloud", "appqueue", "app.Handler", MicConfigServiceHelper.getWriteServiceInfo("test_post"));
        // test_org has no entity or app config to fall back on.
        assertThrows(KDHricException.class, () -> MicConfigServiceHelper.getWriteServiceInfo("test_org", false));
    }

    private static void assertInfo(String region, String queue, String handler, WriteServiceInfo info) {
        // The three values are compared as one list, so a failure shows them all.
        assertEquals(List.of(region, queue, handler), List.of(info.getRegion(), info.getQueueName(), info.getHandleClassName()));
    }
}
