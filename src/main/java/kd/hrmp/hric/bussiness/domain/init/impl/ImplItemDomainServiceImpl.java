/*
 * Queries and updates implementation items ("hric_implitem") and their base entry rows through two
 * entity services from ServiceFactory. It groups items by business sub-area after following
 * front-item links. It validates which items may be composed, and it adds or removes the belong-to
 * links. It also reports which physical entities already have an enabled item, either directly
 * with the same history-version mode or as a sub item of an enabled compose item. Results of
 * queries are mutated in memory and written back with a single save call per method.
 */
package kd.hrmp.hric.bussiness.domain.init.impl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hric.bussiness.common.ServiceFactory;
import kd.hrmp.hric.bussiness.domain.entityservice.init.IBaseImplEntryEntityService;
import kd.hrmp.hric.bussiness.domain.entityservice.init.IImplItemEntityService;
import kd.hrmp.hric.bussiness.domain.init.IImplItemDomainService;
import kd.hrmp.hric.common.constants.AppConstants;
import kd.hrmp.hric.common.constants.msg.ImplItemMsgEnum;
import kd.hrmp.hric.common.util.QFilterUtils;

public class ImplItemDomainServiceImpl implements IImplItemDomainService {

    IImplItemEntityService iImplItemEntityService = ServiceFactory.getService(IImplItemEntityService.class);

    IBaseImplEntryEntityService iBaseImplEntryEntityService = ServiceFactory.getService(IBaseImplEntryEntityService.class);

    /**
     * Shared field list for item queries; it includes the front-item and belong-to multi-value
     * fields that the grouping and link methods read.
     */
    private static final String SELECT_PROP = "bizsubarea.id,mulfrontimpl.id,listseq,belongimplitem,industrytype,ismandatory,baseimplentry.implitem";

    @Override
    public Map<Long, DynamicObjectCollection> getImplItemByBizSubArea(Set<Long> eBizSubAreaIdSet) {
        // 实施项下的直接关联的前实施项
        DynamicObject[] implItemDirect = iImplItemEntityService.queryByBizSubArea(SELECT_PROP, eBizSubAreaIdSet);
        // The list starts with the directly matched items and grows as front items are appended by
        // the recursive walk below.
        List<DynamicObject> implItemList = Arrays.stream(implItemDirect).filter(Objects::nonNull).collect(Collectors.toList());
        Arrays.stream(implItemDirect).forEach(implItem -> getMulFrontImpl(implItem.getDynamicObjectCollection("mulfrontimpl"), implItemList));
        // Nulls are filtered again because front-item rows whose referenced item is empty add null
        // entries to the list. The id filter also means an item reached by several paths comes
        // back only once.
        QFilter qFilter = new QFilter("id", "in", implItemList.stream().filter(Objects::nonNull).map(implItem -> implItem.getLong("id")).collect(Collectors.toList()));
        qFilter.and(QFilterUtils.getEnableQFilter());// 过滤已启用
        DynamicObject[] itemsByIdList = iImplItemEntityService.query(SELECT_PROP, new QFilter[]{qFilter}, "listseq asc");
        // Items without a sub-area are dropped. Grouping keeps the listseq ascending order within
        // each sub-area's collection.
        return Arrays.stream(itemsByIdList).filter( g -> g.getDynamicObject("bizsubarea") != null).collect(Collectors.groupingBy(g -> g.getDynamicObject("bizsubarea").getLong("id"), Collectors.toCollection(DynamicObjectCollection::new)));
    }

    /**
     * 递归获取前实施项
     */
    private void getMulFrontImpl(DynamicObjectCollection mulFrontImplList, List<DynamicObject> implItemList) {
        // Recursion ends at an item with no front-item rows.
        if (mulFrontImplList.isEmpty()) {
            return;
        }
        // Each multi-value row holds the referenced item under "fbasedataid"; those referenced
        // items, not the rows, are collected.
        List<DynamicObject> recurMulFrontImpl = mulFrontImplList.stream().filter(Objects::nonNull).map(s -> s.getDynamicObject("fbasedataid")).collect(Collectors.toList());
        implItemList.addAll(recurMulFrontImpl);

        if (!recurMulFrontImpl.isEmpty()) {
            recurMulFrontImpl.forEach(s -> {
                // A referenced item is only followed further when its loaded data carries the
                // "mulfrontimpl" property, so the depth of the walk depends on how deeply the
                // platform loaded the references.
                if (s != null && s.containsProperty("mulfrontimpl")) {
                    getMulFrontImpl(s.getDynamicObjectCollection("mulfrontimpl"), implItemList);
                }
            });
        }

    }

    /**
     * 递归
     */
    private void buildResultArea(List<DynamicObject> allImplItemList, List<DynamicObject> implItemDirect, List<DynamicObject> relateImplItem) {
        // 直接关联的
        relateImplItem.addAll(implItemDirect);

        // Reads only the first front-item row of each item and takes element 1 of that row as the
        // referenced item, collecting its id.
        Set<Long> implSet = implItemDirect.stream()
                .filter(it -> !CollectionUtils.isEmpty(it.getDynamicObjectCollection("mulfrontimpl")))
                .map(it -> it.getDynamicObjectCollection("mulfrontimpl"))
                .map(it -> it.get(0))
                .map(it -> it.get(1))
                .map(gro -> (DynamicObject) gro)
                .map(it -> it.getLong("id"))
                .collect(Collectors.toSet());

        // 前实施项列表
        List<DynamicObject> preImplItemList = allImplItemList.stream()
                .filter(it -> implSet.contains(it.getLong("id"))).collect(Collectors.toList());
        // Recurses while any newly found front item still has front items of its own. Because
        // allImplItemList is fixed, the chain can only be followed through items already in it.
        if (preImplItemList.stream().anyMatch(it -> !CollectionUtils.isEmpty(it.getDynamicObjectCollection("mulfrontimpl")))) {
            // 还有前实施项需要递归
            buildResultArea(allImplItemList, preImplItemList, relateImplItem);
        }

    }

    @Override
    public String validateComposeOperation(List<Long> selectIdList) {
        // Null, empty or single-id selections are rejected first. An empty return string means the
        // selection passed every check, and the checks run in a fixed order so the first failure
        // decides the message.
        if (CollectionUtils.isEmpty(selectIdList) || selectIdList.size() < 2) {
            return ImplItemMsgEnum.GE_TWO_SAME_BIZ_SUBAREA_IMPL_ITEM_COMPOSE.getMsg();
        }
        DynamicObject[] implItems = iImplItemEntityService.queryImplItemsByIdList(
                "id,bizsubarea,category,initfordatasource", selectIdList);
        // Any selected item whose category is "1" blocks composing.
        boolean hasComposeImplItem = Arrays.stream(implItems).anyMatch(implItem ->
                HRStringUtils.equals("1", implItem.getString("category")));
        if (hasComposeImplItem) {
            return ImplItemMsgEnum.COMPOSED_IMPL_ITEM_NOT_SUPPORTED.getMsg();
        }
        boolean hasManualImplItem = Arrays.stream(implItems).anyMatch(implItem ->
                HRStringUtils.equals("C", implItem.getString("initfordatasource")));
        boolean hasCacheImplItem = Arrays.stream(implItems).anyMatch(implItem ->
                HRStringUtils.equals("A", implItem.getString("initfordatasource")));
        // Data sources "C" and "A" may each appear alone, but a selection containing both is
        // rejected.
        if (hasManualImplItem && hasCacheImplItem) {
            return ImplItemMsgEnum.MANUAL_IMPL_ITEM_NOT_SUPPORTED.getMsg();
        }
        // 所选实施项分属多个业务子域
        boolean hasMultiBizSubAreaByImplItems = Arrays.stream(implItems)
                .map(implItem ->  implItem.getLong("bizsubarea.id"))
                .distinct()
                .count() > 1L;
        if (hasMultiBizSubAreaByImplItems) {
            return ImplItemMsgEnum.SAME_BIZ_SUBAREA_IMPL_ITEM_COMPOSE.getMsg();
        }
        // The size limit is checked last on the requested id count. So 11 valid ids from one
        // sub-area pass every earlier check and get only this message.
        if (selectIdList.size() > AppConstants.INT_TEN) {
            return ImplItemMsgEnum.LE_TEN_IMPL_ITEM_COMPOSE.getMsg();
        }
        return "";
    }

    @Override
    public String validateRepeatComposeImplItem(DynamicObject implItemDyn) {
        DynamicObjectCollection baseImplItemEntryCol = implItemDyn.getDynamicObjectCollection("baseimplentry");
        // The same two-to-ten bound applies to the sub item rows of an already built compose item.
        if (baseImplItemEntryCol.size() < 2) {
            return ImplItemMsgEnum.GE_TWO_IMPL_ITEM_COMPOSE.getMsg();
        }
        if (baseImplItemEntryCol.size() > AppConstants.INT_TEN) {
            return ImplItemMsgEnum.LE_TEN_IMPL_ITEM_COMPOSE.getMsg();
        }
        return "";
    }

    private void setImplItemIdNameMap(Map<Long, String> implItemIdNameMap, DynamicObject[] implItemDyns){
        // Later entries with the same id overwrite earlier ones in the supplied map.
        Arrays.stream(implItemDyns).forEach(implItemDyn ->
                implItemIdNameMap.put(implItemDyn.getLong("id"), implItemDyn.getString("name")));
    }

    private DynamicObject[] getImplItemDynsById(Collection implItemIdCol){
        QFilter implItemQFilter = new QFilter("id", "in", implItemIdCol);
        return iImplItemEntityService.query("id,name", new QFilter[]{implItemQFilter});
    }

    private Map<Long, Long> getSubItemToComposeItemMap(DynamicObject implItemDyn) {
        DynamicObject[] baseImplEntryDyns = getEnabledComposeImplItemDyns(implItemDyn);
        // Maps each sub item id to another enabled compose item that also contains it. When
        // several do, the first entry returned wins.
        return Arrays.stream(baseImplEntryDyns).collect(Collectors.toMap(
                entryDyn -> entryDyn.getLong("implitem.id"),
                entryDyn -> entryDyn.getLong("parentimplitem"),
                (k1, k2) -> k1));
    }

    private DynamicObject[] getEnabledComposeImplItemDyns(DynamicObject composeImplItemDyn) {
        DynamicObjectCollection baseImplItemEntryCol = composeImplItemDyn.getDynamicObjectCollection("baseimplentry");
        List<Long> baseImplItemIdList = baseImplItemEntryCol.stream().map(dyn ->
                dyn.getDynamicObject("implitem").getLong("id")).collect(Collectors.toList());
        QFilter qFilter = new QFilter("implitem", "in", baseImplItemIdList);
        // Excludes the compose item being checked, so only other compose items sharing its sub
        // items are found.
        qFilter.and(new QFilter("parentimplitem", "!=", composeImplItemDyn.getLong("id")));
        List<Long> enabledComImplItemIdList = this.iImplItemEntityService.queryEnabledComImplItemIdList();
        // Restricts matches to rows whose parent is in the list of enabled compose item ids.
        qFilter.and(new QFilter("parentimplitem", "in", enabledComImplItemIdList));
        return this.iBaseImplEntryEntityService.query("implitem.id,parentimplitem", qFilter.toArray());
    }

    @Override
    public void disableImplItemByIdSet(Set<Long> implItemIdSet) {
        // Items are loaded by their ids and flagged "0" in enable, then all are persisted in one
        // save.
        DynamicObject[] implItemDyns = this.iImplItemEntityService.query("id,enable", implItemIdSet.toArray());
        Arrays.stream(implItemDyns).forEach(implItemDyn ->
                implItemDyn.set("enable", "0"));
        this.iImplItemEntityService.save(implItemDyns);
    }

    @Override
    public Set<String> getEnabledImplItemRelEntitySet(List<DynamicObject> relatedImplItemDynList) {
        return getEnabledImplItemEntitySetWhitOnlyHisVersion(relatedImplItemDynList);
    }

    @Override
    public void updateBelongImplItem(Set<Long> implItemIdSet, DynamicObject implItem) {
        DynamicObject[] implItemDyns = this.iImplItemEntityService.query("id,belongimplitem", implItemIdSet.toArray());
        // An empty "hric_implitem" object is built only to obtain the row type of its
        // belongimplitem multi-value field, so new rows match the stored structure.
        DynamicObject implItemEntity = new DynamicObject(EntityMetadataCache.getDataEntityType("hric_implitem"));
        DynamicObjectType dynamicObjectType = implItemEntity.getDynamicObjectCollection("belongimplitem").getDynamicObjectType();
        Arrays.stream(implItemDyns).forEach(implItemDyn -> {
            DynamicObjectCollection belongImplItemList = implItemDyn.getDynamicObjectCollection("belongimplitem");
            DynamicObjectCollection dys = new MulBasedataDynamicObjectCollection();
            // Each loaded item gets one new row referencing implItem. Existing rows are not
            // checked, so repeating the call appends another reference.
            DynamicObject dy = new DynamicObject(dynamicObjectType);
            dy.set("fbasedataid",implItem);
            dys.add(dy);
            belongImplItemList.addAll(dys);
        });
        this.iImplItemEntityService.save(implItemDyns);
    }

    @Override
    public DynamicObject[] getImplItemByIds(List<Long> ids) {
        // Unlike the grouping method, this lookup applies no enabled filter.
        QFilter qFilter=new QFilter("id","in",ids);
        return iImplItemEntityService.query(SELECT_PROP, new QFilter[]{qFilter});
    }

    @Override
    public void removeBelongImplItem(List<Long> baseIds, DynamicObject implItemById) {
        DynamicObject[] implItemDyns = this.iImplItemEntityService.query("id,belongimplitem", baseIds.toArray());

        Arrays.stream(implItemDyns).forEach(implItemDyn -> {
            DynamicObjectCollection belongImplItemList = implItemDyn.getDynamicObjectCollection("belongimplitem");
            for (int i = 0; i < belongImplItemList.size(); i++) {
                DynamicObject dynamicObject = belongImplItemList.get(i);
                long id = dynamicObject.getDynamicObject("fbasedataid").getLong("id");
                // Rows are matched by comparing the referenced item's id with the id of
                // implItemById; the index steps back after a removal, so the row that moves into
                // its place is checked too.
                if (implItemById.getLong("id") == id) {
                    belongImplItemList.remove(i--);
                }
            }
        });
        this.iImplItemEntityService.save(implItemDyns);
    }

    private Set<String> getEnabledBaseImplItemEntitySet(List<String> entityNumberList) {
        // Matches enabled items on the given entity ids, excluding items flagged for
        // history-version data only, and returns the entity ids they point to.
        QFilter baseImplFilter = new QFilter("entityobjscope", "in", entityNumberList);
        baseImplFilter.and(QFilterUtils.getEnableQFilter());
        baseImplFilter.and(QFilterUtils.getNotOnlyHisVersionQFilter());
        DynamicObject[] baseImplImplDyns = iImplItemEntityService.query("entityobjscope", baseImplFilter.toArray());
        return Arrays.stream(baseImplImplDyns).map(implItem -> implItem.getDynamicObject("entityobjscope").getString("id"))
                .collect(Collectors.toSet());
    }

    /**
     * 获取可重复的的实施项映射处理
     * @param relatedImplItemDynList 当前实施项关联的物理实体 对应的 实施项
     * @return 已有启用实施项的物理实体id集合
     */
    private Set<String> getEnabledImplItemEntitySetWhitOnlyHisVersion(List<DynamicObject> relatedImplItemDynList) {
        // An empty or null input returns an immutable empty set, so callers must not add to it.
        if(HRCollUtil.isEmpty(relatedImplItemDynList)){
            return Collections.emptySet();
        }
        // Despite the variable name, the list holds entity ids taken from each item's entity
        // scope.
        List<String> entityNumberList = relatedImplItemDynList.stream().map(implItem -> implItem.getDynamicObject("entityobjscope").getString("id"))
                .collect(Collectors.toList());
        QFilter baseImplFilter = new QFilter("entityobjscope", "in", entityNumberList).and(QFilterUtils.getEnableQFilter());
        //物理实体id 对应 已启用实施项列表
        DynamicObject[] baseImplDys = iImplItemEntityService.query("entityobjscope,onlyhisversion", baseImplFilter.toArray());
        // Enabled items are grouped by their entity scope, so one entity can map to several items
        // that differ in history-version mode.
        Map<String, List<DynamicObject>> baseImplDyScopeMap = Arrays.stream(baseImplDys).collect(Collectors.groupingBy(dy -> dy.getString("entityobjscope")));
        //一个物理实体对应多个实施项
        Predicate<DynamicObject> hasOpenSameOnlyHisVersion = (relatedImplItem) -> baseImplDyScopeMap
                .get(relatedImplItem.getString("entityobjscope")).stream()
                .anyMatch(dy-> Objects.equals(relatedImplItem.getBoolean("onlyhisversion"),dy.getBoolean("onlyhisversion")));
        //历史数据实施项单独处理
        Set<String> repeatEnableImplEntitySet = relatedImplItemDynList.stream().filter(dy ->
                        HRCollUtil.isNotEmpty(baseImplDyScopeMap.get(dy.getString("entityobjscope"))))
                .filter(hasOpenSameOnlyHisVersion)
                .map(implItem -> implItem.getDynamicObject("entityobjscope").getString("id"))
                .collect(Collectors.toSet());
        //处理组合实施项重复的关联的组合实施项中的下属数据
        repeatEnableImplEntitySet.addAll(getEnabledComImplItemEntitySet(entityNumberList));
        return repeatEnableImplEntitySet;
    }

    private Set<String> getEnabledComImplItemEntitySet(List<String> entityNumberList) {
        // Base entry rows are matched on the sub item's entity scope and kept only when their
        // parent is an enabled compose item. Each row's entity id is collected.
        QFilter entityFilter = new QFilter("implitem.entityobjscope", "in", entityNumberList);
        List<Long> enabledComImplItemIdList = this.iImplItemEntityService.queryEnabledComImplItemIdList();
        entityFilter.and(new QFilter("parentimplitem", "in", enabledComImplItemIdList));
        DynamicObject[] dyns = this.iBaseImplEntryEntityService.query("id,implitem.entityobjscope.id", entityFilter.toArray());
        return Arrays.stream(dyns).map(dyn -> dyn.getDynamicObject("implitem").getDynamicObject("entityobjscope").getString("id")).collect(Collectors.toSet());
    }
}
