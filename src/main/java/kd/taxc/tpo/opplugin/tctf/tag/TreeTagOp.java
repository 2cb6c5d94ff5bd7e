/*
 * Keeps tree tags consistent on save. The validator rejects a tag that is already used under the
 * same parent and rejects system-preset nodes. For other nodes it copies the tag's name onto the
 * node and inherits showtypies from the parent. After the transaction, each saved node's
 * showtypies is pushed down to all of its descendants through getChildIds and saved in one update.
 */
package kd.taxc.tpo.opplugin.tctf.tag;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @pdoc  树形标签单据操作插件
 */
public class TreeTagOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.getValidators().add(new AbstractValidator() {
            public void validate() {
                ExtendedDataEntity[] dataEntities = getDataEntities();
                if (ObjectUtils.isEmpty(dataEntities)) {
                    return;
                }
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    DynamicObject dyo = dataEntity.getDataEntity();
                    // A missing parent or tag stays 0, so all root nodes are checked against each
                    // other for duplicates.
                    long parentId = 0L;
                    long tagId = 0L;
                    Object parent = dyo.get("parent");
                    Object tag = dyo.get("tag");
                    // The reference may arrive as a loaded object or as a raw id, and both forms
                    // are read into the same long.
                    if (parent instanceof DynamicObject) {
                        parentId = dyo.get("parent") == null ? 0L : dyo.getLong("parent.id");
                    } else if (parent instanceof Long) {
                        parentId = dyo.getLong("parent");
                    }
                    if (tag instanceof DynamicObject) {
                        tagId = dyo.get("tag") == null ? 0L : dyo.getLong("tag.id");
                    } else if (tag instanceof Long) {
                        tagId = dyo.getLong("tag");
                    }
                    // The node's own id is excluded so that re-saving it does not count as a
                    // duplicate.
                    QFilter filter = new QFilter("parent", "=", parentId).and("tag", "=", tagId).and("id", "!=", dyo.getLong("id"));
                    DynamicObject otherTreeTag = QueryServiceHelper.queryOne("tpo_tree_tag", "id,tag.name", filter.toArray());
                    if (otherTreeTag != null) {
                        addErrorMessage(dataEntity, String.format(ResManager.loadKDString("该上级标签下，“%s”标签已存在，请重新选择。", "TreeTagOp_0", "taxc-tpo"), otherTreeTag.getString("tag.name")));
                        continue;
                    }
                    boolean issystem = dyo.getBoolean("issystem");
                    // This is checked after the duplicate test, so a duplicate system node reports
                    // the duplicate message instead.
                    if (issystem) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("系统预置数据，不能编辑。", "TreeTagOp_1", "taxc-tpo"));
                        continue;
                    } else {
                        QFilter qFilter = new QFilter("id", "=", tagId);
                        DynamicObject dynamicObject = QueryServiceHelper.queryOne("tpo_tag", "id,number,name", qFilter.toArray());
                        // The name falls back to an empty string when the chosen tag no longer
                        // exists.
                        String name = dynamicObject == null ? "" : dynamicObject.getString("name");
                        dyo.set("name", name);
                        QFilter parentFilter = new QFilter("id", "=", parentId);
                        DynamicObject parentTreeTag = QueryServiceHelper.queryOne("tpo_tree_tag", "id,showtypies", parentFilter.toArray());
                        if (parentTreeTag != null) {
                            // An empty parent value is stored as null. A node without a found
                            // parent keeps its own showtypies.
                            String showtypies = StringUtils.isNotEmpty(parentTreeTag.getString("showtypies")) ? parentTreeTag.getString("showtypies") : null;
                            dyo.set("showtypies", showtypies);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs after the save, so the saved nodes' showtypies, including values inherited in
     * validation, spread to every descendant.
     */
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        List<DynamicObject> updateList = new ArrayList<>();
        for (DynamicObject dataEntity : dataEntities) {
            // Re-read for each entity, so descendants reflect the tree as it stands after this
            // save.
            DynamicObjectCollection allTags = QueryServiceHelper.query("tpo_tree_tag", "id,name,number,parent", new QFilter("id", "!=", 0L).toArray());
            String showtypies = dataEntity.getString("showtypies");
            List<Long> childIds = new ArrayList<>(8);
            // The saved node itself is excluded, so only its descendants are loaded and updated.
            getChildIds(dataEntity.getLong("id"), allTags, childIds);
            if (CollectionUtils.isNotEmpty(childIds)) {
                DynamicObject[] treeTags = BusinessDataServiceHelper.load(childIds.toArray(), EntityMetadataCache.getDataEntityType("tpo_tree_tag"));
                for (DynamicObject treeTag : treeTags) {
                    treeTag.set("showtypies", showtypies);
                    updateList.add(treeTag);
                }
            }
        }
        if (CollectionUtils.isNotEmpty(updateList)) {
            SaveServiceHelper.update(updateList.toArray(new DynamicObject[]{}));
        }
    }

    /**
     * Collects only the descendants of parentId, depth first, into a list. For example, with 2
     * under 1 and 3 under 2, starting from 1 gives [2,3].
     */
    private void getChildIds(Long parentId, List<DynamicObject> allTags, List<Long> childIds) {
        List<DynamicObject> childTags = allTags.stream().filter(m -> parentId.compareTo(m.getLong("parent")) == 0).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(childTags)) {
            return;
        }
        for (DynamicObject childTag : childTags) {
            long id = childTag.getLong("id");
            childIds.add(id);
            getChildIds(id, allTags, childIds);
        }
    }
}
