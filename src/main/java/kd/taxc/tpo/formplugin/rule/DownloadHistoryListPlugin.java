/*
 * List plugin for rule download-history records. When the list loads, setFilter limits rows to
 * organisations the current user may see and, if a ruleNumber parameter came in, to records of
 * that one source rule. Clicking a hyperlink looks up the clicked record's source rule, picks an
 * editing form from the rule's group, and opens the history record in that form, read-only, in a
 * new main tab.
 */
package kd.taxc.tpo.formplugin.rule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.TaxcCombineDataServiceHelper;
import kd.taxc.bdtaxr.common.util.string.StringUtil;
import kd.taxc.tpo.common.enums.RuleTypeStrategyEnum;

/**
 * 下载历史列表插件
 *
 */
public class DownloadHistoryListPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        // 获取传入的规则编码
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String ruleNumber = (String) customParams.get("ruleNumber");
        // 通过网报支撑提供的api查询当前用户有权限，并且为主申报组织的组织
        long userId = RequestContext.get().getCurrUserId();
        String appid = this.getView().getFormShowParameter().getAppId();
        // Asks for the ids of main declaring organisations that are taxpayers and that the current
        // user holds permission on under tpo_rule, scoped to this list's app.
        TaxResult<List<Long>> taxResult = TaxcCombineDataServiceHelper.queryTaxcMainOrgIdByIsTaxpayerWithPerm(userId, appid, "tpo_rule", "45H/TA/UW5/8");
        // When the permitted-org query fails, no org is permitted, so no row is listed.
        List<Long> orgList = taxResult.isSuccess() ? taxResult.getData() : new ArrayList<>();
        evt.getCustomQFilters().add(new QFilter("org.id", "in", orgList));
        if (StringUtil.isNotBlank(ruleNumber)) {
            // With a rule number given, every other standard filter is dropped so that only that
            // rule's records match; the org filter survives because it sits in the custom filter
            // list.
            evt.getQFilters().clear();
            evt.getQFilters().add(new QFilter("sourserule.number", "=", ruleNumber));
        }
    }

    private boolean containsTimeOrg(List<QFilter> qFilters) {
        if (CollectionUtils.isEmpty(qFilters)) {
            return false;
        }
        List<String> matchKeys = Arrays.asList("time", "org");
        for (QFilter qFilter : qFilters) {
            String matchKey = qFilter.getProperty();
            if (matchKeys.contains(matchKey)) {
                matchKeys.remove(matchKey);
            }
        }
        return CollectionUtils.isEmpty(matchKeys);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the default hyperlink handling so that the record opens in the rule-type
        // specific form below instead.
        args.setCancel(true);
        BillList list = this.getControl("billlistap");
        ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
        Long pkid = (Long) currentSelectedRowInfo.getPrimaryKeyValue();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String operateSource = (String) customParams.getOrDefault("operateSource", "");
        // Only the sourserule field is read; if the clicked record no longer exists, nothing is
        // opened.
        DynamicObject historyObj = QueryServiceHelper.queryOne(list.getEntityId(), "sourserule", new QFilter[]{new QFilter("id", "=", pkid)});
        if (historyObj == null) {
            return;
        }
        Long sourceRuleId = historyObj.getLong("sourserule");
        DynamicObject ruleObject = QueryServiceHelper.queryOne("tpo_rule", "group,issystem,ruledetail_tag", new QFilter[]{new QFilter("id", "=", sourceRuleId)});
        if (ruleObject == null) {
            return;
        }
        // The form id comes from the rule's group via the strategy enum; a blank form id means
        // this rule type has no form, so nothing is shown.
        String formId = RuleTypeStrategyEnum.getStrategyByGroupId(ruleObject.getString("group")).getFormId();
        if (StringUtil.isBlank(formId)) {
            return;
        }
        String ruledetail = ruleObject.getString("ruledetail_tag");
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(formId);
        // The primary key is the history record's id, not the rule's, so the form shows the
        // downloaded copy.
        showParameter.setPkId(pkid);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setCustomParam("ruledetail", ruledetail);
        // operateSource defaults to an empty string and is passed on only when it holds text.
        if(StringUtil.isNotBlank(operateSource)) {
            showParameter.setCustomParam("operateSource", operateSource);
        }
        this.getView().showForm(showParameter);
    }

}
