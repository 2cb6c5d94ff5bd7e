/*
 * Lets a user pick an entity type in stdx, shows that type's list inside the flexpanelap
 * container, and exports the selected rows as an encrypted zip of SQL plus long-text files.
 * propertyChanged and the refresh operation call openFormView, which stores the embedded list's
 * page id in the page cache. beforeDoOperation and afterDoOperation later read that id to reach
 * the list view and its selection. beforeDoOperation cancels Donothing operations that lack an
 * entity or, for zlexport, a selection. afterDoOperation turns the selection into generated SQL,
 * zips it and opens a download link.
 */
package kd.taxc.tpo.formplugin.zldc;

import com.google.common.collect.Sets;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.taxc.bdtaxr.common.util.FileEncryptorUtil;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.tpo.common.dataexport.DataExportUtil;
import kd.taxc.tpo.common.sql.MalTransInner;

public class DataExportPlugine extends AbstractListPlugin {
    /**
     * Entity numbers that support export; any other stdx value is refused with a tip and the list
     * panel is hidden.
     */
    private final Set<String> ZLJH = Sets.newHashSet("tpo_formula_temp_edit", "tpo_formula_edit", "tpo_rule_fetch", "tpo_taxdeduction",  "tpo_template_old", "bdtaxr_template_main", "tpo_template",  "tpo_tax_calendar", "tpo_zspm");

    public void propertyChanged(PropertyChangedArgs e) {
        String eventName = e.getProperty().getName();
        if ("stdx".equals(eventName)) {
            // Only the first change-set entry is read; its new value is the selected entity, or
            // null when the field is cleared.
            DynamicObject newValue = (DynamicObject)e.getChangeSet()[0].getNewValue();
            if (Objects.isNull(newValue)) {
                this.getView().setVisible(false, new String[]{"flexpanelap"});
            } else if (this.ZLJH.contains(newValue.getString("number"))) {
                this.openFormView(newValue.getString("number"));
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("当前“实体对象”暂不支持此功能。", "DataExportPlugine_0", "taxc-tpo", new Object[0]));
                this.getView().setVisible(false, new String[]{"flexpanelap"});
            }
        }

    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only Donothing operations are checked; with no entity selected each such operation is
        // cancelled, and refresh is cancelled without showing a tip.
        if (args.getSource() instanceof Donothing) {
            Object stdx = this.getModel().getValue("stdx");
            String operateKey = ((Donothing)args.getSource()).getOperateKey();
            if (Objects.isNull(stdx)) {
                if (!"refresh".equals(operateKey)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "DataExportPlugine_1", "taxc-tpo", new Object[0]));
                }

                args.setCancel(true);
            } else if ("zlexport".equals(operateKey) && !Objects.isNull(stdx)) {
                String number = ((DynamicObject)stdx).getString("number");
                if (!this.ZLJH.contains(number)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "DataExportPlugine_1", "taxc-tpo", new Object[0]));
                    args.setCancel(true);
                } else {
                    // The page id cached by openFormView locates the embedded list, so the list
                    // must have been opened before zlexport can read a selection.
                    ListView listView = (ListView)this.getView().getView(this.getPageCache().get("flexpanelap"));
                    ListSelectedRowCollection selectedRows = listView.getSelectedRows();
                    // An empty selection cancels the export.
                    if (selectedRows.size() < 1) {
                        this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "DataExportPlugine_1", "taxc-tpo", new Object[0]));
                        args.setCancel(true);
                    }
                }
            }

        }
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        Object stdx = this.getModel().getValue("stdx");
        String number = ((DynamicObject)stdx).getString("number");
        String name = ((DynamicObject)stdx).getString("name");
        // Refresh reopens the embedded list for a supported entity instead of exporting; every
        // other operation reaching the else branch is treated as an export.
        if ("refresh".equals(operateKey)) {
            if (this.ZLJH.contains(number)) {
                this.openFormView(number);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("当前“实体对象”暂不支持此功能。", "DataExportPlugine_2", "taxc-tpo", new Object[0]));
                this.getView().setVisible(false, new String[]{"flexpanelap"});
            }
        } else {
            ListView listView = (ListView)this.getView().getView(this.getPageCache().get("flexpanelap"));
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            // Primary keys of the selected rows become strings, e.g. rows 101 and 102 give
            // {"101","102"}, which are passed to MalTransInner.generateSQL.
            String[] collect = selectedRows.stream().map(o -> o.getPrimaryKeyValue().toString()).toArray(String[]::new);

            try {
                Map<String, Object> generateSQL = MalTransInner.generateSQL(number, collect);
                this.exportFile(generateSQL, number, name);
                OperatorDialogUtils.operateDialogByAppid("tpo", "tpo_dataexport_main", ResManager.loadKDString("资料导出", "DataExportPlugine_5", "taxc-tpo", new Object[0]), String.format(ResManager.loadKDString("“%s”资料导出成功。", "DataExportPlugine_4", "taxc-tpo", new Object[0]), name));
            } catch (Exception e) {
                // A failure while generating SQL, exporting or showing the dialog is rethrown as a
                // KDBizException carrying the original message.
                throw new KDBizException(e, BosErrorCode.bOS, new Object[]{String.format("KSQLExpPlugin error:%s.", e.getMessage())});
            }

        }
    }

    /**
     * Builds a map from file name to UTF-8 bytes: each xml entry keeps its key and its
     * StringWriter's text, and the SQL goes under the entity number plus a yyyyMMddHHmmss stamp,
     * e.g. tpo_zspm_<stamp>.sql.
     */
    private void exportFile(Map<String, Object> generateSQL, String number, String name) {
        Object sql = generateSQL.get("sql");
        Object xml = generateSQL.get("xml");
        String sqlFileName = String.format("%s_%s.sql", number, (new SimpleDateFormat("yyyyMMddHHmmss")).format(new Date()));
        Map<String, byte[]> allStream = new HashMap<>();
        if (!Objects.isNull(xml)) {
            HashMap<String, Object> longTextDataFile = (HashMap)xml;
            for (Entry<String, Object> entry : longTextDataFile.entrySet()) {
                StringWriter sw = (StringWriter)entry.getValue();
                byte[] barray = sw.toString().getBytes(StandardCharsets.UTF_8);
                allStream.put(entry.getKey(), barray);
            }
        }

        // The SQL entry is added after the xml entries, so an xml key equal to the SQL file name
        // would be overwritten.
        allStream.put(sqlFileName, sql.toString().getBytes(StandardCharsets.UTF_8));
        byte[] bytes = DataExportUtil.zipFiles(allStream);
        String dateStr = DateUtils.format(new Date(), "yyyyMMddHHmmss");
        // The zip bytes pass through FileEncryptorUtil before being stored in the temp file cache,
        // and the returned URL is opened for download.
        String sqlurl = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(String.format(ResManager.loadKDString("导出文件_%1$s_%2$s.zip", "DataExportPlugine_3", "taxc-tpo", new Object[0]), name, dateStr), FileEncryptorUtil.encryptDecryptFile(bytes), 5000);
        this.getView().openUrl(sqlurl);
    }

    /**
     * Shows the chosen entity's list form inside flexpanelap with filters hidden and a from=zlxz
     * custom parameter, then caches the new page id under the container key so later operations
     * can find the list.
     */
    private void openFormView(String formId) {
        this.getView().setVisible(true, new String[]{"flexpanelap"});
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId(formId);
        FormConfig formConfig = FormMetadataCache.getListFormConfig(formId);
        param.setFormId(formConfig.getListFormId());
        param.getOpenStyle().setShowType(ShowType.InContainer);
        param.getOpenStyle().setTargetKey("flexpanelap");
        param.setCustomParam("from", "zlxz");
        param.setShowFilter(false);
        param.setShowQuickFilter(false);
        this.getView().showForm(param);
        this.getPageCache().put("flexpanelap", param.getPageId());
    }
}
