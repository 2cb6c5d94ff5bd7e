/*
 * Checks tax article bills during operations and rebuilds their totaltags field. For each entity,
 * the validator sets imported new bills to status C. It checks that the expiry date is not before
 * the effective or release date, rejects a bill that duplicates another's title, issued number and
 * organ set, and checks every tag field against the enabled article leaf tags under that field's
 * root tags. A date or duplicate error skips the rest of the work for that entity. A tag-field
 * error stops only the field loop, and setTotalTags still runs. getChildIdsIncludeSelf expands the
 * root tags into their whole subtrees.
 */
package kd.taxc.tpo.opplugin.tctf.article;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.tpo.common.enums.ArticleFieldTagEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * @pdoc 涉税文章单据操作插件
 */
public class ArticleOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // One validator handles every entity of the operation. The checks run in order, and the
        // first date or duplicate failure moves straight on to the next entity.
        e.getValidators().add(new AbstractValidator() {
            public void validate() {
                String operateKey = getOperateKey();
                ExtendedDataEntity[] dataEntities = getDataEntities();
                if (ObjectUtils.isEmpty(dataEntities)) {
                    return;
                }
                Map<String, String> vas = getOption().getVariables();
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject dyo = dataEntity.getDataEntity();
                    //列表上的互斥提交操作 不做校验
                    if ("submit".equals(operateKey) && "true".equals(vas.get("islistviewop4mutex"))) {
                        continue;
                    }
                    try {
                        Date releasedate = (Date) dyo.get("releasedate");
                        Date effectdate = (Date) dyo.get("effectdate");
                        Date expdate = (Date) dyo.get("expdate");
                        // This runs before any check, so an imported new bill gets status C even
                        // if a later check adds an error.
                        if (vas.containsKey("importtype") && Stream.of("new").anyMatch(p -> p.equals(vas.get("importtype")))) {
                            dyo.set("billstatus", "C");
                        }
                        // compareTo > 0 means the effective date is after the expiry date. Equal
                        // dates pass, and a null on either side skips the check.
                        if (effectdate != null && expdate != null && effectdate.compareTo(expdate) > 0) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("失效日期不能早于生效日期。", "ArticleOp_0", "taxc-tpo"));
                            continue;
                        }
                        if (releasedate != null && expdate != null && releasedate.compareTo(expdate) > 0) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("失效日期不能早于发布日期。", "ArticleOp_1", "taxc-tpo"));
                            continue;
                        }
                        String texttitle = dyo.getString("texttitle");
                        MulBasedataDynamicObjectCollection organs = (MulBasedataDynamicObjectCollection) dyo.get("organ");
                        // Organ rows are reduced to distinct base-data ids, so the duplicate test
                        // compares sets of organs and ignores repeats.
                        List<Long> orgIds = organs.stream()
                                .map(m -> m.getLong("fbasedataid.id"))
                                .distinct()
                                .collect(Collectors.toList());
                        String issuednum = dyo.getString("issuednum");
                        // The bill's own id is excluded so that saving an existing bill does not
                        // match itself.
                        QFilter filter = new QFilter("texttitle", "=", texttitle)
                                .and("issuednum", "=", issuednum).and("id", "!=", dyo.getLong("id"));
                        DynamicObject[] tpoTaxArticles = BusinessDataServiceHelper.load("tpo_tax_article", "id,texttitle,issuednum,organ", filter.toArray());
                        boolean exists = false;
                        for (DynamicObject tpoTaxArticle : tpoTaxArticles) {
                            MulBasedataDynamicObjectCollection localOrgans = (MulBasedataDynamicObjectCollection) tpoTaxArticle.get("organ");
                            List<Long> collect = localOrgans.stream()
                                    .map(m -> m.getLong("fbasedataid.id"))
                                    .distinct()
                                    .collect(Collectors.toList());

                            // Both lists are distinct, so this is set equality and order does not
                            // matter. For example, [1,2] against [2,1] is a duplicate, but [1]
                            // against [1,2] is not. Two empty organ lists also count as equal.
                            boolean equalCollection = CollectionUtils.isEqualCollection(orgIds, collect);
                            if (equalCollection) {
                                exists = true;
                                break;
                            }
                        }
                        if (exists) {
                            addErrorMessage(dataEntity, ResManager.loadKDString("存在相同标题、发文机关、发文字号数据信息，请重新填写。", "ArticleOp_2", "taxc-tpo"));
                            continue;
                        }
                        // organ is validated against the tag tree like the tag fields, but
                        // setTotalTags leaves it out of totaltags.
                        List<String> keys = Arrays.asList("filetypes", "taxtypes", "areas", "industries", "others", "influences","organ");
                        for (String fieldKey : keys) {
                            List<QFilter> qFilters = new ArrayList<>(8);
                            List<String> tagRootNumbers = new ArrayList<>(8);
                            // A field with no enum entry keeps an empty root list, so the in
                            // filter on tag.number has nothing to match.
                            ArticleFieldTagEnum articleFieldEnum = ArticleFieldTagEnum.getEnumMetaByFieldKey(fieldKey);
                            if (articleFieldEnum != null) {
                                tagRootNumbers = articleFieldEnum.getTagRootNumbers();
                            }
                            // Finds the enabled non-leaf tree nodes whose tag number is one of the
                            // field's root numbers. These are the tops of the allowed subtrees.
                            QFilter qFilter = new QFilter("tag.number", "in", tagRootNumbers)
                                    .and("enable", "=", true)
                                    .and("isleaf", "=", Boolean.FALSE);
                            DynamicObjectCollection treeTag = QueryServiceHelper.query("tpo_tree_tag", "id,number,tag.number", qFilter.toArray());
                            List<Long> ids = treeTag.stream().map(m -> m.getLong("id")).distinct().collect(Collectors.toList());
                            Set<Long> childIds = new HashSet<>(8);
                            if (CollectionUtils.isNotEmpty(ids)) {
                                // Loads every tree tag once, and only when roots were found. Each
                                // root is then expanded into itself plus all of its descendants.
                                DynamicObjectCollection allTags = QueryServiceHelper.query("tpo_tree_tag", "id,name,number,parent", new QFilter("id", "!=", 0L).toArray());
                                ids.forEach(id -> getChildIdsIncludeSelf(id, allTags, childIds));
                            }

                            qFilters.add(new QFilter("enable", "=", true));
                            qFilters.add(new QFilter("id", "in", childIds));
                            // showtypies holds comma-wrapped type codes, so the value must contain
                            // ,article, to be allowed for articles.
                            qFilters.add(new QFilter("showtypies", "like", "%,article,%"));
                            qFilters.add(new QFilter("isleaf", "=", "1"));

                            Set<Long> fieldKeyIds = new LinkedHashSet<>(8);
                            // fieldKeyIds is a set, so an id picked twice is counted once when the
                            // totals are compared below.
                            MulBasedataDynamicObjectCollection mulBasedata = (MulBasedataDynamicObjectCollection) dyo.get(fieldKey);
                            if (CollectionUtils.isNotEmpty(mulBasedata)) {
                                for (DynamicObject row : mulBasedata) {
                                    fieldKeyIds.add(row.getLong("fbasedataid.id"));
                                }
                                qFilters.add(new QFilter("id", "in", fieldKeyIds));
                            } else {
                                // An empty field is not checked and does not stop the other
                                // fields.
                                continue;
                            }
                            DynamicObjectCollection objects = QueryServiceHelper.query("tpo_tree_tag", "id",
                                    qFilters.toArray(new QFilter[]{}));
                            // Every picked id must pass all the filters. For example, if ids {5,7}
                            // are picked and only 5 is an enabled article leaf inside the
                            // subtrees, the query returns 1 row against 2 ids, and an error is
                            // added.
                            if (objects.size() != fieldKeyIds.size()) {
                                addErrorMessage(dataEntity, ResManager.loadKDString("字段填写错误，请重新填写。", "ArticleOp_3", "taxc-tpo"));
                                // Leaves only the field loop, so the remaining fields go unchecked
                                // but totaltags is still rebuilt below.
                                break;
                            }
                        }
                        setTotalTags(dyo);
                    } catch (Exception ignored) {

                    }
                }
            }
        });
    }

    /**
     * 将各标签字段的值汇总到 totaltags
     */
    private void setTotalTags(DynamicObject dyo) {
        // The same tag fields as the validator, in the same order, which decides the order of the
        // totaltags rows.
        List<String> keys = Arrays.asList("filetypes", "taxtypes", "areas", "industries", "others", "influences");
        // Keeps the first-seen order and drops repeats across fields. For example, filetypes [3]
        // and taxtypes [3,9] give [3,9].
        Set<Long> ids = new LinkedHashSet<>(8);
        for (String key : keys) {
            MulBasedataDynamicObjectCollection mulBasedata = (MulBasedataDynamicObjectCollection) dyo.get(key);
            if (CollectionUtils.isNotEmpty(mulBasedata)) {
                for (DynamicObject row : mulBasedata) {
                    ids.add(row.getLong("fbasedataid.id"));
                }
            }
        }
        MulBasedataDynamicObjectCollection totaltags = (MulBasedataDynamicObjectCollection) dyo.get("totaltags");
        // Old rows are cleared first, so the result holds only the current tag values. If no tags
        // are picked, totaltags ends up empty.
        totaltags.clear();
        List<Long> idList = new ArrayList<>(ids);
        QFilter qFilter = new QFilter("id", "in", idList);
        DynamicObject[] treeTags = BusinessDataServiceHelper.load("tpo_tree_tag", MetadataUtil.getAllFieldToQuery("tpo_tree_tag"), qFilter.toArray());
        // Groups the loaded tags by id so each picked id can be looked up.
        Map<Long, List<DynamicObject>> map = Arrays.stream(treeTags).collect(Collectors.groupingBy(r -> r.getLong("id")));
        if (CollectionUtils.isNotEmpty(ids)) {
            for (Long id : idList) {
                // A row is added for each id, but it is filled only when exactly one tag was
                // loaded for that id.
                DynamicObject dynamicObject = totaltags.addNew();
                List<DynamicObject> objects = map.getOrDefault(id, new ArrayList<>());
                if (objects.size() == 1) {
                    DynamicObject object = objects.get(0);
                    dynamicObject.set("fbasedataid", object);
                    dynamicObject.set("fbasedataid_id", id);
                }
            }
        }
    }

    /**
     * Adds parentId and then walks down the parent links, scanning the full list at each level.
     * For example, with 2 under 1 and 3 under 2, starting from 1 gives {1,2,3}. If allTags is
     * empty, even parentId is not added.
     */
    private void getChildIdsIncludeSelf(Long parentId, List<DynamicObject> allTags, Set<Long> childIdsIncludeSelf) {
        if (CollectionUtils.isEmpty(allTags)) {
            return;
        }
        childIdsIncludeSelf.add(parentId);
        List<DynamicObject> childTags = allTags.stream().filter(m -> parentId.compareTo(m.getLong("parent")) == 0).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(childTags)) {
            return;
        }
        for (DynamicObject childTag : childTags) {
            long id = childTag.getLong("id");
            childIdsIncludeSelf.add(id);
            getChildIdsIncludeSelf(id, allTags, childIdsIncludeSelf);
        }
    }
}
