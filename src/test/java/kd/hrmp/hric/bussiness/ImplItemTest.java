/*
 * Tests the implementation item jobs: grouping by business sub-area with front items, compose
 * validation, belong-to links, disabling, entities that already have an enabled item, and the
 * item lookups.
 */
package kd.hrmp.hric.bussiness;

import static kd.hrmp.hric.TestData.addRefs;
import static kd.hrmp.hric.TestData.ref;
import static kd.hrmp.hric.TestData.save;
import static kd.hrmp.hric.TestData.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hric.bussiness.common.ServiceFactory;
import kd.hrmp.hric.bussiness.domain.init.IImplItemDomainService;
import kd.hrmp.hric.bussiness.service.ImplItemListDaoHelper;
import kd.hrmp.hric.common.constants.msg.ImplItemMsgEnum;

class ImplItemTest {
    /**
     * Shared reader and writer for hric_implitem records.
     */
    private static final HRBaseServiceHelper ITEMS = new HRBaseServiceHelper("hric_implitem");
    private final IImplItemDomainService service = ServiceFactory.getService(IImplItemDomainService.class);

    @Test
    void groupsEnabledItemsWithTheirFrontItems() {
        // Each area is a fresh id, so only items saved by this test fall in it.
        long area1 = area();
        long area2 = area();
        // front2 is saved before front1 but has the higher listseq, which lets the assertion below
        // tell sort order from save order.
        DynamicObject front2 = item(area2, "listseq", 2);
        DynamicObject front1 = item(area2, "listseq", 1);
        DynamicObject direct = item(area1);
        addRefs(direct, "mulfrontimpl", ref(front1.getLong("id")));
        ITEMS.saveOne(direct);
        // A front item added to front1 after direct was saved is reached too.
        addRefs(front1, "mulfrontimpl", ref(front2.getLong("id")));
        ITEMS.saveOne(front1);
        // The disabled item in area1 is expected to be left out.
        item(area1, "enable", "0");

        Map<Long, DynamicObjectCollection> groups = service.getImplItemByBizSubArea(Set.of(area1));
        // Asking for area1 alone also yields a group for area2, because the front items of area1's
        // items live there.
        assertEquals(Set.of(area1, area2), groups.keySet());
        assertEquals(ids(direct), ids(groups.get(area1)));
        // front1 is expected first, in line with its lower listseq, although front2 was saved
        // first.
        assertEquals(ids(front1, front2), ids(groups.get(area2)));
    }

    @Test
    void composeValidationMessagesInOrder() {
        long area = area();
        long otherArea = area();
        long compose = item(area, "category", "1").getLong("id");
        long manual = item(area, "initfordatasource", "C").getLong("id");
        long cache = item(otherArea, "initfordatasource", "A").getLong("id");
        long plain = item(area).getLong("id");
        // A single item fails the at-least-two rule before any other check.
        assertEquals(ImplItemMsgEnum.GE_TWO_SAME_BIZ_SUBAREA_IMPL_ITEM_COMPOSE.getMsg(), service.validateComposeOperation(List.of(plain)));
        // A list that includes a composed item (category "1") gives the composed-not-supported
        // message, even though the other two items also mix data sources and areas.
        assertEquals(ImplItemMsgEnum.COMPOSED_IMPL_ITEM_NOT_SUPPORTED.getMsg(),
                service.validateComposeOperation(List.of(compose, manual, cache)));
        // Items with initfordatasource C and A together give the data-source message, even though
        // they are also in different areas.
        assertEquals(ImplItemMsgEnum.MANUAL_IMPL_ITEM_NOT_SUPPORTED.getMsg(), service.validateComposeOperation(List.of(manual, cache)));
        // Two plain items from different areas give the same-area message.
        assertEquals(ImplItemMsgEnum.SAME_BIZ_SUBAREA_IMPL_ITEM_COMPOSE.getMsg(), service.validateComposeOperation(List.of(plain, cache)));
        List<Long> eleven = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            eleven.add(item(area).getLong("id"));
        }
        // Eleven items in one area exceed the limit of ten.
        assertEquals(ImplItemMsgEnum.LE_TEN_IMPL_ITEM_COMPOSE.getMsg(), service.validateComposeOperation(eleven));
        // A plain item and a C-source item in the same area pass, and an empty string means valid.
        assertEquals("", service.validateComposeOperation(List.of(plain, manual)));
    }

    @Test
    void repeatComposeNeedsTwoToTenSubItems() {
        DynamicObject composeItem = item(area());
        DynamicObjectCollection entries = composeItem.getDynamicObjectCollection("baseimplentry");
        // Sub items are added one at a time and checked after each. One gives the at-least-two
        // message, 2 to 10 give "", and 11 gives the at-most-ten message. The sub items sit in
        // different areas, so no area check is expected here.
        for (int size = 1; size <= 11; size++) {
            DynamicObject row = new DynamicObject(entries.getDynamicObjectType());
            row.set("implitem", item(area()));
            entries.add(row);
            String expected = size < 2 ? ImplItemMsgEnum.GE_TWO_IMPL_ITEM_COMPOSE.getMsg()
                    : size > 10 ? ImplItemMsgEnum.LE_TEN_IMPL_ITEM_COMPOSE.getMsg() : "";
            assertEquals(expected, service.validateRepeatComposeImplItem(composeItem));
        }
    }

    @Test
    void addsAndRemovesBelongToLinks() {
        long area = area();
        DynamicObject compose = item(area, "category", "1");
        DynamicObject otherCompose = item(area, "category", "1");
        DynamicObject sub = item(area);
        // Each call appends a link, so linking to compose twice keeps both entries, after the one
        // to otherCompose.
        service.updateBelongImplItem(Set.of(sub.getLong("id")), otherCompose);
        service.updateBelongImplItem(Set.of(sub.getLong("id")), compose);
        service.updateBelongImplItem(Set.of(sub.getLong("id")), compose);
        assertEquals(List.of(otherCompose.getLong("id"), compose.getLong("id"), compose.getLong("id")), belongIds(sub));

        // Removing compose drops both of its entries and keeps the link to otherCompose.
        service.removeBelongImplItem(List.of(sub.getLong("id")), compose);
        assertEquals(List.of(otherCompose.getLong("id")), belongIds(sub));
    }

    @Test
    void disablesItems() {
        DynamicObject item = item(area());
        service.disableImplItemByIdSet(Set.of(item.getLong("id")));
        // Disabling is expected to store enable "0".
        assertEquals("0", reload(item).getString("enable"));
    }

    @Test
    void reportsEntitiesWithAnEnabledItem() {
        String sameMode = unique("entity");
        String otherMode = unique("entity");
        String composed = unique("entity");
        long area = area();
        // sameMode is reported because related1 is enabled itself.
        DynamicObject related1 = item(area, "entityobjscope", ref(sameMode));
        // otherMode has an enabled item, but it has onlyhisversion true, and related2 is disabled,
        // so otherMode is not expected.
        item(area, "entityobjscope", ref(otherMode), "onlyhisversion", true);
        DynamicObject related2 = item(area, "entityobjscope", ref(otherMode), "enable", "0");
        DynamicObject related3 = item(area, "entityobjscope", ref(composed), "enable", "0");
        DynamicObject compose = item(area, "category", "1");
        // related3 is disabled but is linked as a sub item of the enabled compose item, and its
        // entity composed is still expected in the set.
        save("hric_baseimplentry", "implitem", ref(related3.getLong("id")), "parentimplitem", compose.getLong("id"));

        assertEquals(Set.of(sameMode, composed), service.getEnabledImplItemRelEntitySet(List.of(related1, related2, related3)));
        // An empty input gives an empty set.
        assertTrue(service.getEnabledImplItemRelEntitySet(Collections.emptyList()).isEmpty());
    }

    @Test
    void looksUpItems() {
        long area = area();
        // The three items differ in listseq, usescene, enable (1, 0, 2) and entity, so each lookup
        // below can be told apart by which of them it returns.
        DynamicObject first = item(area, "listseq", 2, "usescene", "AB", "ismandatory", true, "entityobjscope", ref("e1"));
        DynamicObject second = item(area, "listseq", 1, "usescene", "A", "ismandatory", true, "enable", "0");
        DynamicObject third = item(area, "listseq", 0, "usescene", "B", "ismandatory", true, "enable", "2");
        assertEquals(ids(first), ids(service.getImplItemByIds(List.of(first.getLong("id")))));

        // The id -1 matches nothing, and second and first are expected in that order.
        assertEquals(ids(second, first), ids(ImplItemListDaoHelper.getImplItemObjectByIds("id",
                List.of(-1L, second.getLong("id"), first.getLong("id")))));
        // Only first is expected for scene A with the flag true. second has usescene A but is
        // disabled, and third has usescene B.
        assertEquals(ids(first), ids(ImplItemListDaoHelper.getImplItemObjectByBizSubArea("id", Set.of(area), "A", true)));
        // The entity e1 is set only on first.
        assertEquals(ids(first), ids(ImplItemListDaoHelper.getImplByEntityNumber(List.of("e1"), List.of(second.getLong("id")))));
        // Of the three ids, only second and third are expected, the two whose enable is not "1".
        assertEquals(ids(second, third), ids(ImplItemListDaoHelper.getImplItemListByIds(
                List.of(first.getLong("id"), second.getLong("id"), third.getLong("id")))));
        // Enable values 1 and 0 are expected, while third with enable "2" is not.
        assertEquals(ids(first, second), ids(ImplItemListDaoHelper.getAvailableAndDisableImplByBizSubArea(Set.of(area))));
        // The result is keyed by item id, and the filter leaves only first.
        assertEquals(Set.of(first.getLong("id")), ImplItemListDaoHelper.getAllFrontImplItem(
                new QFilter("id", "=", first.getLong("id")).toArray()).keySet());

        first.set("isinitlog", true);
        ImplItemListDaoHelper.updateImplItem(first);
        // The flag is read back from storage, which shows that the update saved it.
        assertTrue(ImplItemListDaoHelper.getImplItemById(first.getLong("id")).getBoolean("isinitlog"));
        DynamicObjectCollection diEntries = first.getDynamicObjectCollection("dientryentity");
        DynamicObject diEntry = new DynamicObject(diEntries.getDynamicObjectType());
        diEntry.set("integrationservicetype", "api");
        diEntries.add(diEntry);
        // The second update saves a new dientryentity row, which is expected to come back through
        // the di-entity read.
        ImplItemListDaoHelper.updateImplItem(first);
        assertEquals("api", ImplItemListDaoHelper.getImplItemDiEntityById(first.getLong("id"))
                .getDynamicObjectCollection("dientryentity").get(0).getString("integrationservicetype"));
    }

    private static long area() {
        // unique("") gives only the generated id, which serves as a fresh sub-area id.
        return Long.parseLong(unique(""));
    }

    /**
     * Saves an enabled item of the sub-area; further name-value pairs override or add values.
     */
    private static DynamicObject item(long area, Object... nameValues) {
        // The defaults come first and save() sets the pairs in order, so a later pair such as
        // "enable", "0" overwrites the default "1".
        List<Object> values = new ArrayList<>(List.of("bizsubarea", ref(area), "enable", "1"));
        values.addAll(Arrays.asList(nameValues));
        return save("hric_implitem", values.toArray());
    }

    private static DynamicObject reload(DynamicObject item) {
        return ITEMS.queryOne("id", item.getLong("id"));
    }

    private static List<Long> belongIds(DynamicObject item) {
        // Each row of the multi-value field holds the linked item under fbasedataid, so a repeated
        // link shows up as a repeated id.
        return reload(item).getDynamicObjectCollection("belongimplitem").stream()
                .map(row -> row.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
    }

    private static List<Long> ids(DynamicObject... items) {
        return ids(Arrays.asList(items));
    }

    private static List<Long> ids(Collection<DynamicObject> items) {
        // Keeps the order given, so the assertions compare order as well as membership.
        return items.stream().map(it -> it.getLong("id")).collect(Collectors.toList());
    }
}
