/*
 * Tests the reads of base configuration: values with their cache, encryption switch and typed
 * keys; the skip-validate switch; the mid-table clear rule; and the rollback-by-selection check.
 */
package kd.hrmp.hric.bussiness;

import static kd.hrmp.hric.TestData.ref;
import static kd.hrmp.hric.TestData.save;
import static kd.hrmp.hric.TestData.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hric.bussiness.common.ServiceFactory;
import kd.hrmp.hric.bussiness.domain.init.IBaseConfigDomainService;
import kd.hrmp.hric.bussiness.service.BaseConfigServiceHelper;
import kd.hrmp.hric.common.exception.KDHricException;
import kd.hrmp.hric.common.util.HricCacheUtils;

class BaseConfigTest {
    /**
     * The tests call both this domain service and the static BaseConfigServiceHelper on the same
     * keys, and expect the two to agree, including on cached values.
     */
    private final IBaseConfigDomainService service = ServiceFactory.getService(IBaseConfigDomainService.class);

    @Test
    void readsValueOnceThenFromCache() {
        // A fresh number per test keeps records saved by other tests or runs from matching this
        // key and leaves no cache entry for it yet.
        String key = unique("cfg.");
        DynamicObject config = save("hric_baseconfig", "number", key, "value", "plain", "enable", "1");
        assertEquals("plain", service.get(key));
        // The stored value changes to "changed", but the helper is still expected to return
        // "plain", so the first read must have cached the value and later reads must not reload
        // it.
        config.set("value", "changed");
        new HRBaseServiceHelper("hric_baseconfig").saveOne(config);
        assertEquals("plain", BaseConfigServiceHelper.get(key));
    }

    @Test
    void encryptedDisabledAndTypedValues() {
        String key = unique("cfg.");
        // With useenc true, the expected result comes from valueenc ("secret") and not from value.
        save("hric_baseconfig", "number", key, "value", "plain", "valueenc", "secret", "useenc", true, "enable", "1");
        assertEquals("secret", BaseConfigServiceHelper.get(key));
        String disabled = unique("cfg.");
        save("hric_baseconfig", "number", disabled, "value", "v", "enable", "0");
        // A record with enable "0" is expected to read as null, as if no record existed.
        assertNull(BaseConfigServiceHelper.get(disabled));
        String typed = unique("cfg.");
        save("hric_baseconfig", "number", typed, "value", "one", "configtype", "T1", "enable", "1");
        // The same number is saved twice with different configtype values, and getConfigByType is
        // expected to pick the row by type, giving null for the unsaved type T3.
        save("hric_baseconfig", "number", typed, "value", "two", "configtype", "T2", "enable", "1");
        assertEquals("one", BaseConfigServiceHelper.getConfigByType(typed, "T1"));
        assertEquals("two", BaseConfigServiceHelper.getConfigByType(typed, "T2"));
        assertNull(BaseConfigServiceHelper.getConfigByType(typed, "T3"));
    }

    @Test
    void skipValidateSwitchAcceptsTrueInAnyCase() {
        // The value has surrounding spaces and is in upper case, yet the switch is expected to
        // read as true.
        save("hric_baseconfig", "number", "common$skip.biz.validate", "value", " TRUE ", "enable", "1");
        assertTrue(BaseConfigServiceHelper.isSkipBizValidate());
    }

    @Test
    void readsClearRuleAndRejectsBadJson() {
        // A rule object is expected even before this test saves a rule.
        assertNotNull(service.getMidTableDataClearRule());
        // The JSON carries keepDays, which the empty rule bean does not declare, and reading it is
        // still expected to succeed.
        save("hric_baseconfig", "number", "middle.table.clear.rule", "value", "{\"keepDays\": 7}", "enable", "1");
        assertNotNull(service.getMidTableDataClearRule());
        // The malformed JSON goes straight into the process-wide cache under the rule's config
        // number, so the reader takes it from there, and the parse failure is expected to surface
        // as KDHricException.
        HricCacheUtils.put("middle.table.clear.rule", "{bad");
        assertThrows(KDHricException.class, service::getMidTableDataClearRule);
    }

    @Test
    void rollbackSelectFollowsConfigType() {
        // The mixed-case "True" under the general key is expected to allow rollback by selection
        // for a task whose entity config has type A.
        save("hric_baseconfig", "number", "rollback.selected.general", "value", "True", "enable", "1");
        assertTrue(service.isCanRollbackSelect(task("test_rb_a", "A", 0L)));

        // unique("") yields only the generated id, so parsing it gives a sub-area id that no other
        // test uses.
        long area = Long.parseLong(unique(""));
        // A key built from one sub-area's id applies only there: type C in that area passes, while
        // the next area, type D in the same area, and a task whose item has no entity all fail.
        save("hric_baseconfig", "number", "rollback.selected." + area, "value", "true", "enable", "1");
        assertTrue(service.isCanRollbackSelect(task("test_rb_c", "C", area)));
        assertFalse(service.isCanRollbackSelect(task("test_rb_c", "C", area + 1)));
        assertFalse(service.isCanRollbackSelect(task("test_rb_d", "D", area)));
        assertFalse(service.isCanRollbackSelect(task(null, "A", 0L)));
    }

    /**
     * A task whose implementation item covers the entity, and the entity's write-service config of
     * the given type.
     */
    private static long task(String entity, String configType, long area) {
        // With a null entity, no write-service config is saved and the item's entity scope stays
        // null.
        if (entity != null) {
            save("hric_micconfig", "appscope", ref(entity), "configtype", configType, "enable", "1");
        }
        // ref(area) sets both id and number to the area value.
        DynamicObject implItem = save("hric_implitem", "entityobjscope", entity == null ? null : ref(entity),
                "bizsubarea", ref(area));
        // Returns the id of an init task linked to the new item through implitemrel, which is what
        // isCanRollbackSelect takes.
        return save("hric_inittask", "implitemrel", ref(implItem.getLong("id"))).getLong("id");
    }
}
