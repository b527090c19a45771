/*
 * Builds a bos_importtemplate import template from an initialization template of a cache table,
 * and offers static lookups and a download action for these templates. The build path,
 * buildImportTemplateInfo, resets this instance's row list and row type from a new import template
 * object. It then walks the cache table's entity metadata to add a tree of rows: entity node rows
 * with one field row per importable property, linked by pid. It copies chosen flags from the
 * initialization template's rows, reorders the rows to follow that template, leaves out fields
 * that carry default values, and saves the result in place of any earlier import template. The
 * instance fields (row list, entityIndexMapping, importPlateFormMap, numberMap, dataRangeMap) are
 * shared state across those steps, so one instance serves one build and the steps must run in that
 * order.
 */
package kd.hrmp.hric.bussiness.service;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.TreeEntryType;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.property.AttachmentCountProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.IFormView;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.init.InitSceneEnum;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hric.bussiness.domain.init.impl.middle.util.MetadataUtils;
import kd.hrmp.hric.common.util.HricDynamicObjectUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 初始化导入模板
 */
public class InitTemplateServiceHelper {
    private static final Log LOG = LogFactory.getLog(InitTemplateServiceHelper.class);
    
    /**
     * Entry properties copied by fillDataByTreeEntry from the matching initialization-template row
     * onto each generated field row, so the must-input flag, import flag and description kept
     * there replace the values derived from metadata.
     */
    private static final List<String> REPLACE_LIST = ImmutableList.of(
            "ismustinput","isimport","entitydescription"
    );
    
    /**
     * Localized labels loaded once per instance: the head node name, the body name, and the names
     * given to primary-key and parent-id field rows in BuildFldTreeNode.
     */
    private String RES_BILLHEAD_NAME = ResManager.loadKDString("单据头", "InitTemplateServiceHelper_6", "hrmp-hric-formplugin");
    private String RES_BILLBODY_NAME=ResManager.loadKDString("单据体", "InitTemplateServiceHelper_12", "hrmp-hric-formplugin");
    private String RES_ID_NAME = ResManager.loadKDString("内码", "InitTemplateServiceHelper_7", "hrmp-hric-formplugin");
    private String RES_PARENT_ID_NAME = ResManager.loadKDString("上级内码", "InitTemplateServiceHelper_8", "hrmp-hric-formplugin");
    /**
     * Key is "<parent entity name>.<field name>" of the start or end field of a date or time
     * range, value is the range field's key; isPropertyImport fills it and getSortProperties reads
     * it so these fields sort at the range control's position.
     */
    private Map<String, String> dataRangeMap = new HashMap<>();
    /**
     * Entity name to {index of its node row, index of its last field row or null};
     * buildFldTreeRowExt registers each main entity, buildEntryFieldTreeRow registers each entry,
     * and buildEntryTreeRow looks up the parent entity here to find where to hang a new node row.
     */
    private Map<String, Integer[]> entityIndexMapping = new HashMap<>();
    /**
     * Counts how many field rows share each entity number while the page is hric_initinducttp;
     * resetNumberAlias gives a numbered alias only to numbers counted more than once.
     */
    private Map<String, Integer> numberMap = new HashMap<String, Integer>();
    private final String TREE_ENTRY_ENTITY = "treeentryentity";
    /**
     * Rows being built; the constructor or initTemplateData sets them, and every new row is
     * appended here, so row indices stored in entityIndexMapping stay valid only while rows are
     * added at the end.
     */
    private List<DynamicObject> dynamicObjectList;
    private DynamicObjectType dynamicObjectType;
    /**
     * Form id that decides extra columns: only for hric_initinducttp do rows get numberalias and
     * istablehead and aliases get renumbered. pageEntry is the table name passed to genLongIds for
     * row ids.
     */
    private String page;
    private String pageEntry;
    /**
     * Initialization-template rows keyed by numberalias; when null, generated field rows keep
     * their metadata-derived flags.
     */
    private Map<String, DynamicObject> treeEntryMap;
    /**
     * Entity numbers of initialization-template rows with a non-empty default value, plus number +
     * "a" for such basedata rows; only getTreeEntryMap sets it, and buildForImportPlateForm reads
     * it without a null check, so it must run first.
     */
    private Set<String> hasDefaultValueEntityNumberSet;
    /**
     * Joined with SEPARATOR by getInitTempDefaultValueMap into
     * "treeentryentity.defaultvalue,treeentryentity.entitynumber".
     */
    private static String SPLIT_STR = ",";
    private static String SEPARATOR = ".";
    /**
     * Kept by buildImportTemplateInfo so addBasedataNameProp can read the initialization
     * template's rows.
     */
    private DynamicObject initTemplate;
    
    /**
     * key：字段别名（无别名时为字段编码）
     * value：导入模板分录行
     */
    private Map<String, DynamicObject> importPlateFormMap = Maps.newHashMap();
    
    /**
     * Shared by static and instance methods; every query through it targets hric_initinducttp.
     */
    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hric_initinducttp");
    
    /**
     * Leaves the row list and type null; buildImportTemplateInfo fills them through
     * initTemplateData before any row is built.
     */
    public InitTemplateServiceHelper() {
    }
    
    /**
     * Lets a caller build the field tree into its own list and row type; with page
     * hric_initinducttp the rows also get numberalias and istablehead values.
     */
    public InitTemplateServiceHelper(List<DynamicObject> dynamicObjectList, DynamicObjectType dynamicObjectType,
                                     String page, String pageEntry) {
        this.dynamicObjectList = dynamicObjectList;
        this.dynamicObjectType = dynamicObjectType;
        this.page = page;
        this.pageEntry = pageEntry;
    }
    
    /**
     * 为初始化模板生成一份导入模板
     *
     * @param initDy 列表行
     */
    public void generateInitImportTemplate(DynamicObject initDy) {
        // Builds and saves the import template first, so the id written back is the saved one;
        // only importtemplateid is loaded for the initialization-template row, so only that field
        // changes when it is saved.
        Long id = buildImportTemplateInfo(initDy);
        DynamicObject dynamicObject = serviceHelper.queryOne("importtemplateid", initDy.getLong("id"));
        dynamicObject.set("importtemplateid", id);
        serviceHelper.saveOne(dynamicObject);
        LOG.info("generate init import template end, id: {}", id);
    }
    
    /**
     * 判断是否存在相同字段数据
     *
     * @param key          过滤条件
     * @param value        查询的值
     * @param pkId         数据主id 用于编辑状态下过滤掉自己
     * @param enableStatus 启用的状态
     * @return 是否存在
     */
    public static boolean isInDb(String key, String value, Long pkId, String enableStatus) {
        // Matches rows whose key column equals value; a null enableStatus adds no enable
        // condition.
        QFilter qFilter = new QFilter(key, "=", value);
        if (null != enableStatus) {
            qFilter.and(new QFilter("enable", "=", enableStatus));
        }
        // A null or zero pkId means a record not saved yet, so no row is excluded; otherwise the
        // record itself is excluded, e.g. pkId 12 checks every other row.
        if (null != pkId && !Long.valueOf(0).equals(pkId)) {
            qFilter.and(new QFilter("id", "!=", pkId));
        }
        return serviceHelper.isExists(qFilter);
    }
    
    /**
     * 无组织数据
     *
     * @param number 业务实体
     * @return 数据
     */
    @Deprecated
    public static DynamicObject[] getDataByAppScopeNumber(String number) {
        // Same query as the two-argument overload with onlyHisVersion false; only the
        // intermediatetable field is loaded.
        QFilter qFilter = new QFilter("entityobjscope", "=", number);
        // The enable column is compared with the character '1', not a number or boolean.
        qFilter.and(new QFilter("enable", "=", '1'));
        return serviceHelper.query("intermediatetable", new QFilter[]{qFilter,
                new QFilter("onlyhisversion", "=", false)});
    }
    
    /**
     * 无组织数据
     *
     * @param number 业务实体
     * @return 数据
     */
    public static DynamicObject[] getDataByAppScopeNumber(String number, boolean onlyHisVersion) {
        
        QFilter qFilter = new QFilter("entityobjscope", "=", number);
        qFilter.and(new QFilter("enable", "=", '1'));
        qFilter.and(new QFilter("onlyhisversion", "=", onlyHisVersion));
        // Loads only the intermediatetable field of every enabled template in this entity scope
        // with the given history-version flag.
        return serviceHelper.query("intermediatetable", new QFilter[]{qFilter});
    }
    
    /**
     * 根据中间表编码值获取初始化导入模板的实体对象 查询所有字段
     *
     * @param midNumber 中间表值
     * @return 对象
     */
    public static DynamicObject getInitTemplateByMidNumber(String midNumber) {
        // Loads with the field list getFieldByPage gives for hric_initinducttp and reads through
        // the cache.
        return getInitTemplateByMidNumber(HricDynamicObjectUtils.getFieldByPage("hric_initinducttp"), midNumber);
    }
    
    /**
     * 根据中间表编码值获取初始化导入模板的实体对象 查询指定字段
     *
     * @param midNumber 中间表值
     * @return 对象
     */
    public static DynamicObject getInitTemplateByMidNumber(String selectProperties, String midNumber) {
        // Filters on the intermediatetable column only, so one template per cache table code is
        // expected.
        return BusinessDataServiceHelper.loadSingleFromCache("hric_initinducttp", selectProperties,
                getMidNumberFilter(midNumber).toArray());
    }
    
    /**
     * 根据初始化导入模板id 获取模板
     *
     * @param templateID 初始化导入模板id
     * @return 初始化导入模板
     */
    public static DynamicObject getInitTemplateByTemplateID(Long templateID) {
        // Loads by primary key, through the cache, with the same field list as
        // getInitTemplateByMidNumber.
        return BusinessDataServiceHelper.loadSingleFromCache(templateID, "hric_initinducttp",
                HricDynamicObjectUtils.getFieldByPage("hric_initinducttp"));
    }
    
    /**
     * 根据表单id下载
     *
     * @param interMediateTable
     * @param view
     */
    public static void downloadTempExcel(String interMediateTable, IFormView view) {
        // Loads only the two fields the download needs; with no template for the code the user
        // gets an error notice and nothing is downloaded.
        DynamicObject templateDy = serviceHelper.queryOne("intermediatetable,importtemplateid", getMidNumberFilter(interMediateTable).toArray());
        if (Objects.isNull(templateDy)) {
            view.showErrorNotification(ResManager.loadKDString("未找到初始化导入模版。", "InitTemplateServiceHelper_9", "hrmp-hric-business"));
            return;
        }
        InitTemplateServiceHelper.downloadTempExcel(templateDy, view);
    }
    
    private static QFilter getMidNumberFilter(String interMediateTable) {
        return new QFilter("intermediatetable", "=", interMediateTable);
    }
    
    /**
     * 下载 初始化 导入导出模板
     *
     * @param initTempObj
     * @param view
     */
    public static void downloadTempExcel(DynamicObject initTempObj, IFormView view) {
        // Checks run in order and each failure shows a message and stops: empty cache table code,
        // no saved metadata for that code, no runtime entity type, then no saved import template
        // (id zero or less).
        String midFormId = initTempObj.getString("intermediatetable");
        if (StringUtils.isEmpty(midFormId)) {
            view.showMessage(ResManager.loadKDString("请填写缓存表编码。", "InitTemplateServiceHelper_0", "hrmp-hric-business"));
            return;
        }
        boolean isExist = MetadataDao.checkNumber(midFormId);
        if (!isExist) {
            view.showMessage(ResManager.loadKDString("请先生成缓存表，然后下载模板。", "InitTemplateServiceHelper_1", "hrmp-hric-business"));
            return;
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(midFormId);
        long tId = initTempObj.getLong("importtemplateid");
        if (mainEntityType == null) {
            view.showMessage(ResManager.loadKDString("请先生成缓存表，然后下载模板。", "InitTemplateServiceHelper_1", "hrmp-hric-business"));
            return;
        } else if (tId <= 0) {
            view.showMessage(ResManager.loadKDString("保存导入导出模板后，请下载。", "InitTemplateServiceHelper_2", "hrmp-hric-business"));
            return;
        }
        // 在模板下载之前增加校验
        checkIsImportForSourceSys(midFormId);
        try {
            // The URL points at the export endpoint with the saved import template id and the
            // cache table as form, routed to the current form's service app.
            view.download(buildDownloadUrl(midFormId, tId, initTempObj, mainEntityType, view.getFormShowParameter().getServiceAppId()));
            view.sendFormAction(view);
            view.showSuccessNotification(ResManager.loadKDString("下载成功", "InitTemplateServiceHelper_10", "hrmp-hric-business"));
        } catch (Exception ex) {
            LOG.error("download fail", ex);
            view.showMessage(ResManager.loadKDString("下载初始化模板失败。请稍后重试，或联系管理员。", "InitTemplateServiceHelper_3", "hrmp-hric-business"));
        }
    }
    
    /**
     * 检查缓存表最近修改的导入导出模板中来源系统字段（hricsourcesys、hricsourcesyskey）
     * 是否已勾选导入并有说明，没有则补上并保存
     *
     * @param midFormId
     */
    private static void checkIsImportForSourceSys(String midFormId) {
        // Sorted by modify time descending, so index 0 below is the most recently changed import
        // template for this cache table.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("bos_importtemplate");
        // 按修改时间倒序查询该缓存表的导入导出模板
        DynamicObject[] importTmps = hrBaseServiceHelper
                .query("treeentryentity.entitynumber,treeentryentity.isimport,treeentryentity.entitydescription",
                        new QFilter("bizobject", "=", midFormId).toArray(), "modifytime desc");
        if (HRArrayUtils.isEmpty(importTmps)) {
            return;
        }
        DynamicObject importTmp = importTmps[0];
        boolean sign = false;
        DynamicObjectCollection treeentryentity = importTmp.getDynamicObjectCollection("treeentryentity");
        // Only the two source-system field rows are touched, and only when they are not marked for
        // import or lack a description.
        for (DynamicObject it : treeentryentity) {
            if (!HRStringUtils.equals(it.getString("entitynumber"), "hricsourcesys") && !HRStringUtils.equals(
                    it.getString("entitynumber"), "hricsourcesyskey")) {
                continue;
            }
            if (it.getBoolean("isimport") && !HRStringUtils.isEmpty(it.getString("entitydescription"))) {
                continue;
            }
            // The flag records a change so the template is saved only when at least one row was
            // fixed.
            sign = true;
            it.set("isimport", true);
            it.set("entitydescription", ResManager.loadKDString("非必填。缓存表数据集成来源系统场景，请填写。", "InitTemplateServiceHelper_12", "hrmp-hric-business"));
        }
        if (sign) {
            hrBaseServiceHelper.saveOne(importTmp);
        }
    }
    
    /**
     * 生成下载url
     *
     * @param midFormId
     * @param tId
     * @param initTempObj
     * @param mainEntityType
     * @return
     * @throws Exception
     */
    private static String buildDownloadUrl(String midFormId, long tId, DynamicObject initTempObj,
                                           MainEntityType mainEntityType, String appId) throws Exception {
        // The file name is a localized prefix plus the template name, with spaces turned into
        // underscores, URL-encoded, then "_" plus month and day as four digits and ".xlsx"
        // appended after encoding.
        String fileName = ResManager.loadKDString("数据模板_", "InitTemplateServiceHelper_4", "hrmp-hric-business");
        if (initTempObj != null) {
            fileName += initTempObj.get("name");
        } else {
            fileName += mainEntityType.getDisplayName();
        }
        fileName = fileName.replaceAll(" ", "_");
        // A "/" is inserted only when the client context path does not already end with one, so
        // the endpoint path is never doubled or glued on.
        String ctxPath = RequestContext.get().getClientFullContextPath();
        StringBuilder urlBuilder = new StringBuilder(ctxPath);
        urlBuilder.append(ctxPath.endsWith("/") ? "" : "/").append("form/export.do?templateid=").append(tId)
                .append("&formid=").append(midFormId).append("&filename=")
                .append(URLEncoder.encode(fileName, "UTF-8")).append('_').append(HRDateTimeUtils.format(new Date(), "MMdd"))
                .append(".xlsx").append("&extenddata=&routeappid=").append(appId).append("&a=t");
        return urlBuilder.toString();
    }
    
    /**
     * 无组织数据 获取初始化导入模板列表
     *
     * @param number 业务实体
     * @return 数据
     */
    @Deprecated
    public static DynamicObject[] getTemplateListByAppScope(String number) {
        // Deprecated form of the two-argument overload with onlyHisVersion fixed to false; it
        // loads full template rows.
        QFilter qFilter = new QFilter("entityobjscope", "=", number);
        qFilter.and(new QFilter("enable", "=", '1'));
        qFilter.and(new QFilter("onlyhisversion", "=", false));
        return serviceHelper.query(qFilter.toArray());
    }
    
    /**
     * 无组织数据
     */
    public static DynamicObject[] getTemplateListByAppScope(String number, boolean onlyHisVersion) {
        // Enabled templates in the entity scope whose history-version flag equals the argument.
        QFilter qFilter = new QFilter("entityobjscope", "=", number);
        qFilter.and(new QFilter("enable", "=", '1'));
        qFilter.and(new QFilter("onlyhisversion", "=", onlyHisVersion));
        return serviceHelper.query(qFilter.toArray());
    }
    
    /**
     * 生成导入初始化模板
     */
    public Long buildImportTemplateInfo(DynamicObject initTemplate) {
        // Order matters: initTemplateData resets the row list and type, the tree build needs them,
        // the alias map needs the built rows, addBasedataNameProp and resetOrder consume that map,
        // and the default-value filter and save come last.
        this.initTemplate = initTemplate;
        String entityId = initTemplate.getString("intermediatetable");
        DynamicObject data = BusinessDataServiceHelper.newDynamicObject("bos_importtemplate");
        initTemplateData(data);
        // getTreeEntryMap runs first as the argument and also fills
        // hasDefaultValueEntityNumberSet, which buildForImportPlateForm later needs.
        this.buildBillTreeFieldsExt(entityId, this.getTreeEntryMap(initTemplate));
        buildPlateFormMap();
        addBasedataNameProp();
        resetOrder(initTemplate);
        buildForImportPlateForm(data, entityId);
        return dealTemplateData(data, initTemplate);
    }
    
    /**
     * Indexes the freshly built rows by alias or entity number into importPlateFormMap.
     */
    private void buildPlateFormMap() {
        buildPlateFormMap(this.getDynamicObjectList());
    }
    
    /**
     * 基础资料按编码导入时，同时勾选其名称字段导入
     */
    private void addBasedataNameProp() {
        
        // Aliases of initialization-template rows that import basedata by number.
        List<String> basedataAliasList = this.initTemplate.getDynamicObjectCollection("treeentryentity")
                .stream()
                .filter(it -> "number".equals(it.getString("importprop")))
                .map(it -> it.getString("numberalias"))
                .collect(Collectors.toList());
        
        basedataAliasList.forEach(initTemplateEntryAlias -> {
            // The name row of a basedata field is keyed as its alias plus "a"; e.g. alias "org"
            // marks row "orga" for import too.
            if (importPlateFormMap.containsKey(getBasedataPropNameKey(initTemplateEntryAlias))) {
                DynamicObject plateTemplateEntryRow = importPlateFormMap.get(this.getBasedataPropNameKey(
                        initTemplateEntryAlias));
                plateTemplateEntryRow.set("isimport", true);
            }
        });
        
    }
    
    private String getBasedataPropNameKey(String numberAlias) {
        return numberAlias + "a";
    }
    
    /**
     * After reordering, seq is numbered from 1 in the new order, replacing the seq values set
     * while building.
     */
    private void resetOrder(DynamicObject initTemplate) {
        dynamicObjectList = this.resetOrder(initTemplate.getDynamicObjectCollection("treeentryentity"));
        // 排序
        for (int index = 0; index < dynamicObjectList.size(); index++) {
            dynamicObjectList.get(index).set("seq", index + 1);
        }
    }
    
    /**
     * 按初始化模板的字段顺序重排导入模板分录
     *
     * @param oldCollection 初始化模板的单据体明细
     * @return 处理好顺序的数据
     */
    public List<DynamicObject> resetOrder(DynamicObjectCollection oldCollection) {
        
        // 过滤掉 单据头
        List<DynamicObject> collect = oldCollection.stream()
                .filter(dyc -> !filterTableHead(dyc))
                .collect(Collectors.toList());
        
        List<DynamicObject> orderList = new ArrayList<>();
        List<DynamicObject> orderLastList = new ArrayList<>();
        // 现将需要的封装到列表
        collect.forEach(dyc -> {
            String key = getTemplateFieldKey(dyc);
            if (importPlateFormMap.containsKey(key)) {
                orderList.add(importPlateFormMap.get(key));
                // 基础资料按编码导入时，同时带上名称字段
                DynamicObject plateEntryRow = importPlateFormMap.get(key);
                if (plateEntryRow.getBoolean("isimport") && "number".equals(dyc.getString("importprop"))) {
                    this.addBasedataNameProp(orderList, dyc);
                }
                importPlateFormMap.remove(key);
            }
        });
        // 手动排序 放置到最后的集合中
        int number = 0;
        // Head rows stay where they are; every other row already taken from the map is replaced,
        // slot by slot, by the next row of orderList. E.g. built rows [H, a, b, c] and template
        // order [c, a] give orderList [c, a], map {b}; the pass yields [H, c, a] and b is added
        // next.
        for (int i = 0; i < this.getDynamicObjectList().size(); i++) {
            DynamicObject dyc = this.getDynamicObjectList().get(i);
            if (filterTableHead(dyc)) {
                // 表头字段
                orderLastList.add(dyc);
            } else if (!importPlateFormMap.containsKey(this.getTemplateFieldKey(dyc))) {
                orderLastList.add(orderList.get(number++));
            }
        }
        // 剩余在 importPlateFormMap 中的字段全部放在最后
        importPlateFormMap.forEach((key, value) -> {
            
            // 来源系统字段不是必录字段，但需要勾选导入
            if (HRStringUtils.equals(key, "hricsourcesys") || HRStringUtils.equals(key, "hricsourcesyskey")) {
                value.set("isimport", true);
            }
            orderLastList.add(value);
        });
        return orderLastList;
    }
    
    /**
     * Keys must match those built by buildPlateFormMap: entity number when the row type has no
     * numberalias property or the row is a head row, otherwise the alias.
     */
    private String getTemplateFieldKey(DynamicObject dyc) {
        if (!dyc.containsProperty("numberalias")) {
            return dyc.getString("entitynumber");
        }
        String key = dyc.getString("numberalias");
        if (dyc.getBoolean("istablehead")) {
            key = dyc.getString("entitynumber");
        }
        return key;
    }
    
    public void buildPlateFormMap(List<DynamicObject> dys) {
        
        // The first row decides, for the whole list, whether aliases exist, so the list must not
        // be empty.
        DynamicObject dynamicObject = dys.get(0);
        DataEntityPropertyCollection properties = dynamicObject.getDataEntityType().getProperties();
        // 分录含有 numberalias 属性时按别名建立映射，否则按字段编码
        if (properties.containsKey("numberalias")) {
            dys.stream()
                    .filter(dyc -> !this.filterTableHead(dyc))
                    .forEach(dyc -> {
                        String numberAlias = dyc.getString("numberalias");
                        if (HRStringUtils.isNotEmpty(numberAlias)) {
                            // With duplicate aliases a later row replaces an earlier one in the
                            // map.
                            importPlateFormMap.put(numberAlias, dyc);
                        } else {
                            importPlateFormMap.put(dyc.getString("entitynumber"), dyc);
                        }
                    });
        } else {
            // Without aliases, rows are keyed by entity number and the first row wins on
            // duplicates.
            importPlateFormMap = dynamicObjectList.stream()
                    .filter(it -> !this.filterTableHead(it))
                    .collect(Collectors.toMap(it -> it.getString("entitynumber"), Function.identity(),
                            (oldValue, newValude) -> oldValue));
        }
    }
    
    private void addBasedataNameProp(List<DynamicObject> orderList, DynamicObject dyc) {
        // Removing the name row here keeps resetOrder from appending it a second time at the end.
        DynamicObject plateEntryRowBasedataName = importPlateFormMap.get(this.getBasedataPropNameKey(dyc.getString("numberalias")));
        if (Objects.nonNull(plateEntryRowBasedataName)) {
            orderList.add(plateEntryRowBasedataName);
            importPlateFormMap.remove(this.getBasedataPropNameKey(dyc.getString("numberalias")));
        }
    }
    
    private Boolean filterTableHead(DynamicObject dyc) {
        // Top node rows have pid 0; the main entity's node is numbered billhead. Both count as
        // head rows for ordering and keying.
        return dyc.getLong("pid") == 0 || "billhead".equals(dyc.getString("entitynumber"));
    }
    
    private Map<String, DynamicObject> getTreeEntryMap(DynamicObject initTemplate) {
        DynamicObjectCollection treeEntry = initTemplate.getDynamicObjectCollection(TREE_ENTRY_ENTITY);
        // A null collection returns null and leaves the default-value set unset.
        if (treeEntry == null) {
            return null;
        }
        
        // E.g. a basedata row "org" with a default value puts both "org" and "orga" in the set, so
        // its code and name columns are both left out of the saved template.
        this.hasDefaultValueEntityNumberSet = treeEntry.stream()
                .filter(it -> HRStringUtils.isNotEmpty(it.getString("defaultvalue")))
                .map(it -> it.getString("entitynumber"))
                .collect(Collectors.toSet());
        
        this.hasDefaultValueEntityNumberSet.addAll(treeEntry.stream()
                .filter(it -> HRStringUtils.isNotEmpty(it.getString("defaultvalue")) && it.getBoolean("isbasedata"))
                .map(it -> it.getString("entitynumber") + "a")
                .collect(Collectors.toSet()));
        
        // Keyed by numberalias; the first row wins when aliases repeat.
        return treeEntry.stream()
                .collect(Collectors.toMap(it -> it.getString("numberalias"), Function.identity(),
                        (oldValue, newValude) -> oldValue));
    }
    
    private Long dealTemplateData(DynamicObject data, DynamicObject initTemplate) {
        
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("bos_importtemplate");
        long importTemplateId = initTemplate.getLong("importtemplateid");
        // A previous import template is deleted and the new one is saved under the same id, so the
        // id stored on the initialization template stays valid; with no previous template the id
        // is 0.
        if (importTemplateId > 0) {
            // 删除数据
            hrBaseServiceHelper.deleteOne(importTemplateId);
        }
        
        data.set("id", importTemplateId);
        DynamicObject dyc = (DynamicObject) hrBaseServiceHelper.saveOne(data);
        // Returns the id read back from the saved object rather than the value set above.
        return dyc.getLong("id");
    }
    
    private void initTemplateData(DynamicObject data) {
        
        // Resets the build to the import template's own entry type and table, so page is not
        // hric_initinducttp and no alias or head-row marks are written.
        DynamicObjectCollection treeEntryEntity = data.getDynamicObjectCollection("treeentryentity");
        this.dynamicObjectType = treeEntryEntity.getDynamicObjectType();
        this.dynamicObjectList = new ArrayList<>();
        this.pageEntry = "T_BAS_IMPORTTEMPLATEENTRY";
        this.page = "bos_importtemplate";
        
    }
    
    /**
     * 构建导入模板的属性信息
     */
    private void buildForImportPlateForm(DynamicObject dynamicObject, String entityId) {
        
        // Marks the template as an import template for the cache table, with the table code as
        // both business object and name, and enables it.
        dynamicObject.set("templatetype", "IMPT");
        dynamicObject.set("bizobject", entityId);
        dynamicObject.set("name", entityId);
        dynamicObject.set("number", setDefaultNumber(entityId));
        dynamicObject.set("comment", ResManager.loadKDString("初始化导入模板生成的导入导出模板，不可修改。", "InitTemplateServiceHelper_11", "hrmp-hric-formplugin"));
        dynamicObject.set("applyscope", 0);
        dynamicObject.set("enable", 1);
        // Rows whose entity number has a default value on the initialization template are left out
        // of the saved entries.
        List<DynamicObject> dys = this.getDynamicObjectList().stream()
                .filter(it -> !hasDefaultValueEntityNumberSet.contains(it.getString("entitynumber")))
                .collect(Collectors.toList());
        
        // The filtered rows are wrapped in a new collection of the entry type, replacing the
        // template's empty entry collection.
        dynamicObject.set("treeentryentity",
                new DynamicObjectCollection(this.dynamicObjectType, null, dys));
    }
    
    private String setDefaultNumber(String entityId) {
        
        if (kd.bos.dataentity.utils.StringUtils.isNotBlank(entityId)) {
            // "_IMPL_S" is appended when the current ISV id equals one fixed value and "_IMPL"
            // otherwise; a blank entity id gives an empty number.
            return "kingdee".equals(ISVService.getISVInfo().getId()) ? entityId + "_IMPL_S" : entityId + "_IMPL";
        }
        return "";
    }
    
    public void buildBillTreeFieldsExt(String number, Map<String, DynamicObject> treeEntryMap) {
        
        this.treeEntryMap = treeEntryMap;
        
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(number);
        
        List<MainEntityType> entityTypes = new ArrayList<MainEntityType>();
        // A query entity contributes its main entity and every joined entity, each built under its
        // own top node; any other type contributes only itself.
        if (mainType instanceof QueryEntityType) {
            QueryEntityType queryType = (QueryEntityType) mainType;
            entityTypes.add(queryType.getMainEntityType());
            entityTypes.addAll(queryType.getAllJoinEntityType());
        } else {
            entityTypes.add(mainType);
        }
        
        for (MainEntityType mainEntityType : entityTypes) {
            buildFldTreeRowExt(mainEntityType);
        }
        
    }
    
    /**
     * Importable items and the form's control order are read once per main entity and passed down
     * to filtering and sorting.
     */
    private void buildFldTreeRowExt(MainEntityType mainType) {
        // 获取可导入的实体元素
        List<EntityItem<?>> newItems = filterEntityItems(mainType);
        List<ControlAp<?>> aps = getFormMetadata(mainType.getName());
        
        // First element is the index the node row will take, e.g. 0 for an empty list and 5 when
        // five rows exist; the second, no last-child row yet, is null.
        Integer[] pRow = new Integer[]{dynamicObjectList.size() - 1 <= 0 ? 0 : dynamicObjectList.size(), null};
        // 添加 动态对象
        DynamicObject dyc = new DynamicObject(dynamicObjectType);
        // Each row gets an id generated from the entry table one at a time, so children can point
        // their pid at it.
        dyc.set("id", DBServiceHelper.genLongIds(pageEntry, 1)[0]);
        this.dynamicObjectList.add(dyc);
        entityIndexMapping.put(mainType.getName(), pRow);
        this.fillPartialFieldsInfo(mainType.getDisplayName().getLocaleValue_zh_CN(), mainType.getName(), pRow[0]);
        this.buildEntryTreeRow(mainType, newItems, aps, pRow);
        // Aliases are renumbered after each main entity, once all its field rows and counts exist.
        if (HRStringUtils.equals("hric_initinducttp", this.page)) {
            resetNumberAlias();
        }
    }
    
    private void resetNumberAlias() {
        // The local counter restarts on every call, so aliases are recomputed from the row order
        // each time.
        Map<String, Integer> map = new HashMap<String, Integer>();
        getDynamicObjectList().forEach(dynamicObject -> {
            if (!dynamicObject.getBoolean("istablehead")) {
                String number = dynamicObject.getString("entitynumber");
                
                // Only numbers counted more than once are renamed; e.g. two rows "name" become
                // "name1" and "name2", a single "name" keeps its alias.
                if (this.numberMap.get(number) != null && numberMap.get(number) != 1) {
                    map.merge(number, 1, Integer::sum);
                    dynamicObject.set("numberalias", number + map.get(number));
                }
            }
        });
    }
    
    private void buildEntryTreeRow(MainEntityType mainType, List<EntityItem<?>> newItems, List<ControlAp<?>> aps,
                                   Integer[] pRow) {
        // row holds a node row that is created but not yet used; -1 means a new one is needed for
        // the next entity.
        boolean isAllCheck = true;
        int row = -1;
        String entityNodeId;
        String entityNodeName;
        for (Map.Entry<String, EntityType> entry : mainType.getAllEntities().entrySet()) {
            EntityType entityType = entry.getValue();
            // Link entries are never added to the template.
            if (entityType instanceof LinkEntryType) {
                continue;
            }
            entityNodeId = entityType.getName();
            entityNodeName = "";
            if (entityType.getDisplayName() != null) {
                entityNodeName = entityType.getDisplayName().toString();
            }
            // The main entity's node is numbered billhead and given the head label, whatever its
            // own name.
            if (entityType instanceof MainEntityType) {
                entityNodeName = RES_BILLHEAD_NAME;
                entityNodeId = "billhead";
            }
            IDataEntityType parentType = entityType.getParent();
            // The main entity has no parent, so it finds the row buildFldTreeRowExt registered
            // under its own name; an entry finds its parent entity's row.
            pRow = entityIndexMapping.get(parentType != null ? parentType.getName() : entityType.getName());// 头实体
            // 添加 子级
            if (row < 0) {
                DynamicObject dynamicObject = dynamicObjectList.get(pRow[0]);
                DynamicObject subDynamicObject = new DynamicObject(dynamicObjectType);
                subDynamicObject.set("id", DBServiceHelper.genLongIds(pageEntry, 1)[0]);
                subDynamicObject.set("pid", dynamicObject.get("id"));
                this.dynamicObjectList.add(subDynamicObject);
                row = this.dynamicObjectList.size() - 1;
            }
            final String eId = entityNodeId;
            // For query entity types every non-join field is kept; otherwise a field must pass
            // isPropertyImport.
            List<IDataEntityProperty> properties = entityType.getFields().values().stream().filter(
                    prop -> ((entityType instanceof QueryEntityType && !(prop instanceof JoinProperty))
                            || isPropertyImport(newItems, prop))).collect(Collectors.toList());
            this.getSortProperties(properties, aps, entityType);
            if (!properties.isEmpty()) {
                // After use the node row is spent; an entity with no importable fields leaves its
                // node row pending for the next entity.
                isAllCheck = buildEntryFieldTreeRow(row, entry.getKey(), eId, entityNodeName, properties);
                row = -1;
            }
        }
        // A node row left pending after the loop has no fields and is removed.
        if (row > 0) {
            this.dynamicObjectList.remove(row);
        }
        // The top node is marked must-input and importable when the value from the entity node
        // filling reports all children required.
        if (isAllCheck) {
            this.dynamicObjectList.get(pRow[0]).set("ismustinput", Boolean.TRUE);
            this.dynamicObjectList.get(pRow[0]).set("isimport", Boolean.TRUE);
        }
    }
    
    private boolean buildEntryFieldTreeRow(int row, String entryKey, String entityNodeId, String entityNodeName,
                                           List<IDataEntityProperty> properties) {
        // Starts true and turns false as soon as one field row is not required, or when there are
        // no usable properties.
        boolean isAllChildrenCheck = true;// 子级是否全部为必录项
        int[] rows = null;
        
        if (CollectionUtils.isEmpty(properties.stream().filter(Objects::nonNull).collect(Collectors.toList()))) {
            isAllChildrenCheck = false;
        } else {
            // All child rows are added before any is filled, so their indices are contiguous and
            // each has pid set to the node row's id.
            rows = new int[properties.size()];
            for (int i = 0; i < properties.size(); i++) {
                DynamicObject dyc = new DynamicObject(this.dynamicObjectType);
                dyc.set("id", DBServiceHelper.genLongIds(this.pageEntry, 1)[0]);
                dyc.set("pid", this.dynamicObjectList.get(row).get("id"));
                this.dynamicObjectList.add(dyc);
                rows[i] = this.dynamicObjectList.size() - 1;
            }
            
            int i = 0;
            for (IDataEntityProperty property : properties) {
                // Each property fills its own pre-made row; one optional field makes the node not
                // all-required.
                if (!BuildFldTreeNode(property, rows[i], this.dynamicObjectList, this.page)) {
                    isAllChildrenCheck = false;
                }
                i++;
            }
            
            // Only the first occurrence of an entry key is registered, as {node row, last field
            // row}, for entries nested below it.
            if (!entityIndexMapping.containsKey(entryKey)) {
                if (!CollectionUtils.isEmpty(Collections.singleton(rows))) {
                    entityIndexMapping.put(entryKey, new Integer[]{row, rows[rows.length - 1]});
                }
            }
        }
        // The node row is named after the child rows are added, and its import flags follow
        // whether all its fields are required.
        fillPartialFieldsInfo(entityNodeName, entityNodeId, row);
        
        this.dynamicObjectList.get(row).set("ismustinput", isAllChildrenCheck);
        // 同时勾上isimport
        this.dynamicObjectList.get(row).set("isimport", isAllChildrenCheck);
        return isAllChildrenCheck;
    }
    
    private boolean BuildFldTreeNode(IDataEntityProperty fldProperty, int row,
                                     List<DynamicObject> dynamicObjectList, String page) {
        DynamicProperty prop = (DynamicProperty) fldProperty;
        if (ObjectUtils.isEmpty(prop)) {
            return false;
        }
        String fldNodeName = prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().toString();
        String entityNumber = prop.getName();
        // The primary key gets the id label; inside an entry its number becomes "<entry>.<key>",
        // and a tree entry's pid becomes "<entry>.pid", so these columns stay distinct from head
        // fields.
        if (prop == prop.getParent().getPrimaryKey()) {
            // id
            fldNodeName = RES_ID_NAME;
            if (prop.getParent() instanceof EntryType) {
                entityNumber = prop.getParent().getName() + "." + prop.getName();
            }
        } else if (prop.getName().equals("pid") && prop.getParent() instanceof TreeEntryType) {
            // pid
            fldNodeName = RES_PARENT_ID_NAME;
            entityNumber = prop.getParent().getName() + "." + prop.getName();
        }
        // Required fields get "*" appended to their display name; that suffix is then what marks
        // the row must-input and importable and what the method returns.
        if ((((fldProperty instanceof FieldProp) && (((FieldProp) fldProperty).isMustInput())))
                || ((fldProperty instanceof BasedataProp) && ((BasedataProp) fldProperty).isMustInput())
                || ((fldProperty instanceof MulBasedataProp) && ((MulBasedataProp) fldProperty).isMustInput())) {
            fldNodeName += "*";
        }
        boolean isBaseData = fldProperty instanceof IBasedataField;
        
        // Basedata fields import by number by default and are flagged as basedata, which
        // addBasedataNameProp and getTreeEntryMap rely on.
        if (isBaseData) {
            dynamicObjectList.get(row).set("importprop", "number");
            dynamicObjectList.get(row).set("isbasedata", Boolean.TRUE);
        } else {
            dynamicObjectList.get(row).set("importprop", null);
            dynamicObjectList.get(row).set("isbasedata", Boolean.FALSE);
        }
        dynamicObjectList.get(row).set("entityname", fldNodeName);
        boolean isMustInput = fldNodeName.endsWith("*");
        if (isMustInput) {
            dynamicObjectList.get(row).set("ismustinput", Boolean.TRUE);
            dynamicObjectList.get(row).set("isimport", Boolean.TRUE);
        }
        
        dynamicObjectList.get(row).set("entitynumber", entityNumber);
        
        // On the initialization-template page each field number is counted and used as the first
        // alias; resetNumberAlias later numbers repeats.
        if (HRStringUtils.equals("hric_initinducttp", page)) {
            this.numberMap.merge(entityNumber, 1, Integer::sum);
            
            dynamicObjectList.get(row).set("numberalias", entityNumber);
        }
        
        dynamicObjectList.get(row).set("isfield", Boolean.TRUE);
        // User choices from the initialization template replace the derived flags only when that
        // template's rows were supplied.
        if (treeEntryMap != null) {
            fillDataByTreeEntry(dynamicObjectList.get(row));
        }
        
        return isMustInput;
    }
    
    private void fillDataByTreeEntry(DynamicObject entryRow) {
        String number = entryRow.getString("entitynumber");
        // The lookup uses the field's entity number against a map keyed by alias; rows with no
        // match keep their derived values.
        DynamicObject initTemplateEntryRow = treeEntryMap.get(number);
        if (initTemplateEntryRow == null) {
            return;
        }
        
        REPLACE_LIST.forEach(key -> entryRow.set(key, initTemplateEntryRow.get(key)));
    }
    
    private void getSortProperties(List<IDataEntityProperty> properties, List<ControlAp<?>> aps,
                                   EntityType entityType) {
        // j is the next position to fill; controls are visited in form order and each matched
        // property is swapped into position j, so fields follow the form layout.
        int j = 0;
        for (ControlAp<?> ap : aps) {
            for (int i = 0; i < properties.size() && j < properties.size(); i++) {
                IDataEntityProperty prop = properties.get(i);
                if (ap.getKey().equals(prop.getName())) {
                    Collections.swap(properties, i, j++);
                    break;
                } else {
                    // Fields that belong to a date or time range are matched through the range
                    // control, keyed as isPropertyImport stored them: parent entity name and field
                    // name.
                    String propFullName = prop.getParent().getName() + "." + prop.getName();
                    if (ap.getKey().equals(dataRangeMap.get(propFullName))) {
                        // No break here, so both the start and end fields of one range can move to
                        // the range control's position.
                        Collections.swap(properties, i, j++);
                    }
                }
            }
            
        }
        //勾选导入字段中，所有的必录项放到前面
        List<IDataEntityProperty> mustInputProps = new ArrayList<>();
        List<IDataEntityProperty> notMustInputProps = new ArrayList<>();
        // Required plain fields are moved before optional ones, keeping the order within each
        // group.
        for (IDataEntityProperty propertie : properties) {
            if ((propertie instanceof FieldProp && ((FieldProp) propertie).isMustInput())) {
                mustInputProps.add(propertie);
            } else {
                notMustInputProps.add(propertie);
            }
        }
        mustInputProps.addAll(notMustInputProps);
        properties.clear();
        properties.addAll(mustInputProps);
        // Adding pid then the primary key at position 0 gives, for a tree entry, [key, pid,
        // required fields, others].
        if (entityType != null) {
            if (entityType instanceof TreeEntryType) {
                properties.add(0, entityType.getProperty("pid"));
            }
            properties.add(0, entityType.getPrimaryKey());
        }
        
    }
    
    /**
     * 判断属性是否可以导入
     */
    private boolean isPropertyImport(List<EntityItem<?>> newItems, IDataEntityProperty prop) {
        // Attachments, attachment counts and the id and seq columns are never imported.
        if (prop instanceof AttachmentProp || prop instanceof AttachmentCountProp
                || "id".equalsIgnoreCase(prop.getName()) || "seq".equalsIgnoreCase(prop.getName())) {
            return false;
        }
        String controlKey = null;
        // Flex and item-class fields also need their controlling field among the importable items;
        // controlKey holds that field's key.
        if (prop instanceof FlexProp) {
            controlKey = ((FlexProp) prop).getBasePropertyKey();
        } else if (prop instanceof ItemClassProp) {
            controlKey = ((ItemClassProp) prop).getTypePropName();
        }
        boolean existControlField = false;
        boolean existProp = false;
        for (EntityItem<?> item : newItems) {// 是否包含属性
            // Range fields accept their start and end subfields directly and record the range key
            // for sorting.
            if (item instanceof DateRangeField) {
                DateRangeField field = (DateRangeField) item;
                if (field.getStartDateFieldKey().equals(prop.getName())
                        || field.getEndDateFieldKey().equals(prop.getName())) {
                    dataRangeMap.put(prop.getParent().getName() + "." + prop.getName(), field.getKey());// 获取所属时间区间
                    existProp = true;
                    break;
                }
            } else if (item instanceof TimeRangeField) {
                TimeRangeField field = (TimeRangeField) item;
                if (field.getStartDateFieldKey().equals(prop.getName())
                        || field.getEndDateFieldKey().equals(prop.getName())) {
                    dataRangeMap.put(prop.getParent().getName() + "." + prop.getName(), field.getKey());// 获取所属时间区间
                    existProp = true;
                    break;
                }
            }
            
            // The controlling field may come before or after the property, so the loop keeps going
            // after the property is found until the control is seen too.
            if (controlKey != null && controlKey.equals(item.getKey())) {
                existControlField = true;
            }
            if (prop.getName().equals(item.getKey())) {
                existProp = true;
                if (controlKey == null || existControlField) {
                    break;
                }
            }
        }
        // E.g. a flex field with base key "x" is importable only if both it and "x" are importable
        // items; a plain field needs only itself.
        return existProp && (controlKey == null || existControlField);
    }
    
    /**
     * 填充部分列数据
     *
     * @param entityName   节点名字
     * @param entityNumber 节点编码
     */
    private void fillPartialFieldsInfo(String entityName, String entityNumber, int row) {
        // Node rows are marked as not fields; on the initialization-template page they are also
        // head rows, which getTemplateFieldKey and resetNumberAlias use.
        dynamicObjectList.get(row).set("entityname", entityName);
        dynamicObjectList.get(row).set("entitynumber", entityNumber);
        dynamicObjectList.get(row).set("isfield", Boolean.FALSE);
        
        if (HRStringUtils.equals("hric_initinducttp", this.page)) {
            this.dynamicObjectList.get(row).set("istablehead", Boolean.TRUE);
        }
    }
    
    public static List<EntityItem<?>> filterEntityItems(MainEntityType mainType) {
        // Reads runtime entity metadata and keeps only field items whose features allow import.
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao
                .readRuntimeMeta(MetadataDao.getIdByNumber(mainType.getName(), MetaCategory.Entity), MetaCategory.Entity);
        List<EntityItem<?>> items = entityMetadata.getItems();
        return items.stream()
                .filter(item -> (item instanceof Field && ((Field) item).getFeatures().isImportable()))
                .collect(Collectors.toList());
    }
    
    private List<ControlAp<?>> getFormMetadata(String formId) {
        FormMetadata formMetadata = (FormMetadata) MetadataDao
                .readMeta(MetadataDao.getIdByNumber(formId, MetaCategory.Form), MetaCategory.Form);
        List<ControlAp<?>> aps = formMetadata.getItems();
        // Sorts the form's controls in place: controls without a parent first, then grouped by
        // parent id, then by index within the parent.
        Collections.sort(aps, new Comparator<ControlAp<?>>() {
            public int compare(ControlAp<?> o1, ControlAp<?> o2) {
                int compareValue = 0;
                if (o1.getParentId() == null && o2.getParentId() == null) {
                    compareValue = 0;
                } else if (o1.getParentId() == null && o2.getParentId() != null) {
                    compareValue = -1;
                } else if (o1.getParentId() != null && o2.getParentId() == null) {
                    compareValue = 1;
                } else {
                    compareValue = o1.getParentId().compareTo(o2.getParentId());
                }
                if (compareValue != 0) {
                    return compareValue;
                }
                return Integer.compare(o1.getIndex(), o2.getIndex());
            }
        });
        
        return aps;
    }
    
    public List<DynamicObject> getDynamicObjectList() {
        return dynamicObjectList;
    }
    
    public static Map<Long, DynamicObject> getTemps(List<Long> ids) {
        // Returns an empty map when no ids match; a repeated id keeps the first row.
        DynamicObject[] dys = serviceHelper.loadDynamicObjectArray(new QFilter("id", "in", ids).toArray());
        if (ObjectUtils.isEmpty(dys)) {
            return new HashMap<>();
        }
        return Arrays.stream(dys).collect(Collectors.toMap(dyc -> dyc.getLong("id"), dyc -> dyc, (k1, k2) -> k1));
    }
    
    /**
     * 单据头
     */
    public String getBillHeadResName() {
        return RES_BILLHEAD_NAME;
    }
    
    /**
     * 单据体
     */
    public String getBillBodyResName() {
        return RES_BILLBODY_NAME;
    }
    
    /**
     * 获取初始化导入模板的字段属性默认值
     *
     * @param midTableNumber 中间表编码值
     * @return 项目属性默认值键值对
     */
    public static Map<String, String> getInitTempDefaultValueMap(String midTableNumber) {
        String properties = "treeentryentity" + SEPARATOR
                + "defaultvalue" + SPLIT_STR + "treeentryentity" + SEPARATOR + "entitynumber";
        DynamicObject initTemp = HRBaseServiceHelper.create("hric_initinducttp")
                .queryOne(properties, new QFilter("intermediatetable", "=", midTableNumber));
        if (initTemp == null) {
            return Maps.newHashMap();
        }
        DynamicObjectCollection treeEntries = initTemp.getDynamicObjectCollection("treeentryentity");
        if (HRCollUtil.isEmpty(treeEntries)) {
            return Maps.newHashMap();
        }
        // Keeps entries with a non-empty default; when entity numbers repeat, the later entry
        // wins.
        Map<String, DynamicObject> defaultValueEntryMap = treeEntries.stream()
                .filter(entry -> entry != null && entry.containsProperty("defaultvalue")
                        && HRStringUtils.isNotEmpty(entry.getString("defaultvalue")))
                .collect(Collectors.toMap(entry -> entry.getString("entitynumber"), entry -> entry, (v1, v2) -> v2));

        MainEntityType midTableEntityType = MetadataUtils.getMainEntityType(midTableNumber);
        Map<String, String> defaultValueMap = new HashMap<>(defaultValueEntryMap.size());
        for (Map.Entry<String, DynamicObject> defaultValueEntry : defaultValueEntryMap.entrySet()) {
            String fieldName = defaultValueEntry.getKey();
            DynamicObject entryDyn = defaultValueEntry.getValue();
            // For large-text fields a default of 255 chars or more is cut to its first 255 chars,
            // and the full value is kept under "<field>_tag"; e.g. a 300-char default yields both
            // keys.
            if (isLargeTextField(midTableEntityType, fieldName)
                    && entryDyn.getString("defaultvalue").length() >= 255) {
                defaultValueMap.put(fieldName, entryDyn.getString("defaultvalue").substring(0, 255));
                // 添加标识key
                defaultValueMap.put(fieldName + "_tag", entryDyn.getString("defaultvalue"));
            } else {
                defaultValueMap.put(fieldName, entryDyn.getString("defaultvalue"));
            }
        }
        return defaultValueMap;
    }

    private static boolean isLargeTextField(MainEntityType midTableEntityType, String fieldName) {
        // A field missing from the table gives null, which is not a large-text property.
        Map<String, IDataEntityProperty> allFields = midTableEntityType.getAllFields();
        IDataEntityProperty fieldProperty = allFields.get(fieldName);
        if (fieldProperty instanceof LargeTextProp) {
            return true;
        }
        return false;
    }

    /**
     * 根据实体编码获取初始化场景
     *
     * @param entityNumber 实体编码
     * @return InitSceneEnum 初始化场景枚举
     */
    public static InitSceneEnum getSceneByEntityNumber(String entityNumber, Boolean onlyHisVersion) {
        String entityInhRelation = HisModelController.getInstance().entityInhRelation(entityNumber);
        InitSceneEnum scene = null;
        // Relation code "1" maps to the line-time scenes, the versioned one when only history
        // versions are kept; "0" is common, "2" is non-line; any other code returns null.
        if ("1".equals(entityInhRelation)) {
            if(onlyHisVersion){
                scene = InitSceneEnum.LINETIMESEQ_VERSION;
            } else {
                scene = InitSceneEnum.LINETIEMSEQ;
            }
        } else if ("0".equals(entityInhRelation)) {
            scene = InitSceneEnum.COMMON;
        } else if ("2".equals(entityInhRelation)) {
            scene = InitSceneEnum.NONLINETIMESEQ;
        }
        return scene;
    }

    /**
     * 获取分组字段
     *
     * @param midTable 缓存表编码
     * @return 分组字段
     */
    public static LinkedHashSet<String> getGroupFields(String midTable) {
        DynamicObject initTempDy = getInitTemplateByMidNumber(
                "onlyhisversion ,number, intermediatetable, uniquestring, entitynumber, groupfield, pid, numberalias",
                midTable);
        // 若没有分组字段组合
        if (initTempDy == null || HRStringUtils.isEmpty(initTempDy.getString("uniquestring"))) {
            return new LinkedHashSet<>();
        }
        // The unique string is a comma list; one made only of commas splits to no items and
        // returns empty.
        String[] groupFields = initTempDy.getString("uniquestring").split(",");
        boolean onlyHisVersion = initTempDy.getBoolean("onlyhisversion");
        // 若分组字段组合为空
        if (groupFields.length < 1) {
            return new LinkedHashSet<>();
        }
        // A linked set keeps the configured order and drops repeated names.
        LinkedHashSet<String> groupFieldList = new LinkedHashSet<>(Arrays.asList(groupFields));
        // 获取树录入字段
        DynamicObjectCollection initTempEntities = initTempDy.getDynamicObjectCollection("treeentryentity");
        // 查找单据头
        Predicate<DynamicObject> headFilter = dyc -> "billhead".equals(dyc.getString("entityNumber"));
        Optional<DynamicObject> headEntry = initTempEntities.stream().filter(headFilter).findFirst();
        // 若没有单据头
        if (!headEntry.isPresent()) {
            return new LinkedHashSet<>();
        }
        DynamicObject billHeadEntry = headEntry.get();
        // 获取单据头下的实体字段（不含 bsed、bsled；非仅历史版本时保留 bsled）
        Predicate<DynamicObject> filterFunc = fieldEntry -> fieldEntry.getLong("pid") == billHeadEntry
                .getLong("id") && !HRStringUtils.equalsAny(fieldEntry.getString("entityNumber"), "bsed", "bsled")
                || ("bsled".equals(fieldEntry.getString("entityNumber")) && !onlyHisVersion);
        Set<String> headFieldSet = initTempEntities.stream().filter(filterFunc)
                .map(field -> field.getString("entityNumber")).collect(Collectors.toSet());
        // 排除部分非单据头下的其他实体字段或不在树录入的单据头下的字段
        groupFieldList.removeIf(field -> HRStringUtils.isEmpty(field) || !headFieldSet.contains(field));
        return groupFieldList;
    }
    
    
}
