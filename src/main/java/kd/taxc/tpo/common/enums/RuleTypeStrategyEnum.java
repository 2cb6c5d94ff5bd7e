/*
 * Ties each tax rule group, known by a numeric group id, to a tax type (tcvat or tccit), a rule
 * type key, a form id, a rule number, a main configuration table and a set of extra list columns.
 * Each constant overrides getListColumnByRuleType to build its own columns, and the ones with
 * columns pass a field-key-to-caption map to the shared getiListColumnsList helper.
 * getStrategyByGroupId turns a group id string into a constant, whose getters then supply the form
 * and table names. An unknown group id falls back to DEFAULT, which has empty names and no
 * columns.
 */
package kd.taxc.tpo.common.enums;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;

public enum RuleTypeStrategyEnum {
    /**
     * 查询策略枚举
     */
    INCOME("tcvat", "income", "tcvat_rule_income", "VAT-RULE-INCOME", 1870263476069751808L, "tcvat_all_rule_config") {
        // INCOME adds three columns: collection method name, tax rate or levy rate name, and the
        // jzjt business flag; the keys are dotted field paths used as they stand.
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            // Double-brace initialisation creates an anonymous HashMap subclass on each call, so
            // every call returns new column objects that callers may change without affecting
            // later calls.
            Map<String, String> columnMap = new HashMap<String, String>() {
                {
                    put("taxation.name", ResManager.loadKDString("征收方式", "", ""));
                    put("taxrate.name", ResManager.loadKDString("税率/征收率", "", ""));
                    put("jzjt", ResManager.loadKDString("即征即退业务", "", ""));
                }
            };
            // Column order follows HashMap iteration order, not the order of the put calls above,
            // so the three columns do not necessarily appear as written.
            return getiListColumnsList(columnMap);
        }
    },
    ROLLOUT("tcvat", "rollout", "tcvat_rule_rollout", "VAT-RULE-TOIT", 1870265525532515328L, "tcvat_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            Map<String, String> columnMap = new HashMap<String, String>() {
                {
                    put("rollouttype.value", ResManager.loadKDString("转出类型", "", ""));
                    put("jzjt", ResManager.loadKDString("即征即退业务", "", ""));
                }
            };
            return getiListColumnsList(columnMap);
        }
    },
    DEDUCT("tcvat", "deduct", "tcvat_rule_deduct", "VAT-RULE-INPUT", 1870264820906220544L, "tcvat_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            Map<String, String> columnMap = new HashMap<String, String>() {
                {
                    put("deducttype.name", ResManager.loadKDString("抵扣类型", "", ""));
                    put("jzjt", ResManager.loadKDString("即征即退业务", "", ""));
                }
            };
            return getiListColumnsList(columnMap);
        }
    },
    /**
     * The rule type key jzjtintax differs from the constant name, so code that needs the key must
     * use getRuleType rather than name().
     */
    JZJTJXSE("tcvat", "jzjtintax", "tcvat_rule_jzjt_jxse", "VAT-RULE-JZJT", 1952160271401603072L, "tcvat_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            Map<String, String> columnMap = new HashMap<String, String>() {
                {
                    put("jzjtlx", ResManager.loadKDString("即征即退类型", "", ""));
                }
            };
            return getiListColumnsList(columnMap);
        }
    },
    DIFF("tcvat", "diff", "tcvat_rule_diff", "VAT-RULE-DIFF", 1870264280101051392L, "tcvat_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            Map<String, String> columnMap = new HashMap<String, String>() {
                {
                    put("difftype.value", ResManager.loadKDString("差额扣除类型", "", ""));
                }
            };
            return getiListColumnsList(columnMap);
        }
    },
    PERPRE("tcvat", "perpre", "tcvat_rule_perpre", "VAT-RULE-PERPRE", 1870265821113505792L, "tcvat_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            Map<String, String> columnMap = new HashMap<String, String>() {
                {
                    put("perpreproduct.value", ResManager.loadKDString("分次预缴项目类型", "", ""));
                }
            };
            return getiListColumnsList(columnMap);
        }
    },
    DEDUCTION("tcvat", "deduction", "tcvat_rule_deduction", "VAT-RULE-RELIEFS", 1870266078643771392L, "tcvat_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            Map<String, String> columnMap = new HashMap<String, String>() {
                {
                    put("reductiontype", ResManager.loadKDString("减税项目类型", "", ""));
                }
            };
            return getiListColumnsList(columnMap);
        }
    },
    MDTS("tcvat", "mdts", "tcvat_rule_mdts", "VAT-RULE-ExportRefund", 1870266309020112896L, "tcvat_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            Map<String, String> columnMap = new HashMap<String, String>() {
                {
                    put("mdtype", ResManager.loadKDString("免抵类型", "", ""));
                }
            };
            return getiListColumnsList(columnMap);
        }
    },
    /**
     * PREPAY has no extra columns and returns a new, empty but mutable list on each call; the
     * other column-less constants below follow the same pattern.
     */
    PREPAY("tcvat", "prepay", "tcvat_rule_prepay", "VAT-RULE-PRE", 1889922790833095680L, "tcvat_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            return new ArrayList<>(0);
        }
    },
    APPORTION("tcvat", "apportion", "tcvat_rule_apportion", "VAT-Prorate", 1890543755803520000L, "tcvat_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            Map<String, String> columnMap = new HashMap<String, String>() {
                {
                    put("wfhfzclx", ResManager.loadKDString("无法划分转出类型", "", ""));
                }
            };
            return getiListColumnsList(columnMap);
        }
    },
    WKPSR("tcvat", "wkpsr", "tcvat_rule_wkpsr", "VAT-UNINRE", 1890632930188217344L, "tcvat_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            Map<String, String> columnMap = new HashMap<String, String>() {
                {
                    // WKPSR shows the same three columns as INCOME but reaches them through the
                    // rulename field, so each key carries the rulename. prefix.
                    put("rulename.taxation.name", ResManager.loadKDString("征收方式", "", ""));
                    put("rulename.taxrate.name", ResManager.loadKDString("税率/征收率", "", ""));
                    put("rulename.jzjt", ResManager.loadKDString("即征即退业务", "", ""));
                }
            };
            return getiListColumnsList(columnMap);
        }
    },
    PRODUCT("tcvat", "product", "tcvat_ncp_product_rule", "VAT-RULE-FP", 1891260790015877120L, "tcvat_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            Map<String, String> columnMap = new HashMap<String, String>() {
                {
                    put("cpmc", ResManager.loadKDString("产品名称", "", ""));
                }
            };
            return getiListColumnsList(columnMap);
        }
    },
    NCP("tcvat", "ncp", "tcvat_ncp_rule", "VAT-RULE-AP", 1891260951278477312L, "tcvat_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            Map<String, String> columnMap = new HashMap<String, String>() {
                {
                    put("ylfl", ResManager.loadKDString("用途", "", ""));
                    put("hyncp", ResManager.loadKDString("耗用农产品名称", "", ""));
                }
            };
            return getiListColumnsList(columnMap);
        }
    },
    LDTS("tcvat", "ldts", "tcvat_rule_refund", "VAT-RULE-LDTS", 1891379881984783360L, "tcvat_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            Map<String, String> columnMap = new HashMap<String, String>() {
                {
                    put("refundtype", ResManager.loadKDString("退税企业类型", "", ""));
                }
            };
            return getiListColumnsList(columnMap);
        }
    },
    /**
     * This constant is named in lower case, unlike the others, so a valueOf lookup must use refund
     * exactly.
     */
    refund("tcvat", "refund", "tcvat_rule_incomeproject", "VAT-RULE-refund", 1891408507782290432L, "tcvat_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            return new ArrayList<>(0);
        }
    },
    /**
     * Its rule type key JZJTXX is upper case while the other keys are lower case; any
     * case-sensitive comparison against it must match that spelling.
     */
    JZJTXX("tcvat", "JZJTXX", "tcvat_rule_outputproject", "VAT-RULE-JZJTX", 1891408824250915840L, "tcvat_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            return new ArrayList<>(0);
        }
    },

    /**
     * From here the constants belong to tccit and point at tccit_all_rule_config; several share
     * the form id tccit_year_rule and are told apart only by rule number and group id, and none
     * adds list columns.
     */
    SRCB("tccit", "srcb", "tccit_year_rule", "income", 1928961577395311616L, "tccit_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            return new ArrayList<>(0);
        }
    },
    PERIODFEE("tccit", "periodfee", "tccit_year_rule", "period", 1928962011790986240L, "tccit_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            return new ArrayList<>(0);
        }
    },
    DEDUCTADJUST("tccit", "deductadjust", "tccit_year_rule", "ajust", 1928965294681115648L, "tccit_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            return new ArrayList<>(0);
        }
    },
    SAMESOLD("tccit", "samesold", "tccit_year_rule", "dsale", 1928965632825906176L, "tccit_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            return new ArrayList<>(0);
        }
    },
    ZCAJUST("tccit", "zcajust", "tccit_year_rule", "zcajust", 1928965938892657664L, "tccit_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            return new ArrayList<>(0);
        }
    },
    INCOMEADJUST("tccit", "incomeadjust", "tccit_year_rule", "srajust", 1928966301834171392L, "tccit_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            return new ArrayList<>(0);
        }
    },
    TSSX("tccit", "tssx", "tccit_year_rule", "tssx", 1928966623143023616L, "tccit_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            return new ArrayList<>(0);
        }
    },
    HJOTHER("tccit", "hjother", "tccit_year_rule", "other", 1928966964920079360L, "tccit_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            return new ArrayList<>(0);
        }
    },
    SSYH("tccit", "ssyh", "tccit_year_rule", "ssyh", 1928967322140562432L, "tccit_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            return new ArrayList<>(0);
        }
    },
    PROFITS("tccit", "profits", "tccit_profits_rule", "profits", 1928968801094093824L, "tccit_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            return new ArrayList<>(0);
        }
    },
    /**
     * PREFERENTIAL reuses the rule number income from SRCB, but its form id is
     * tccit_preferential_item, so the pair of form id and rule number still differs between the
     * two.
     */
    PREFERENTIAL("tccit", "preferential", "tccit_preferential_item", "income", 1928969244809516032L, "tccit_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            return new ArrayList<>(0);
        }
    },
    DEPRECIATION("tccit", "depreciation", "tccit_depreciate_rule", "depreciate", 1928969677351308288L, "tccit_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            return new ArrayList<>(0);
        }
    },
    YJOTHER("tccit", "yjother", "tccit_other_rule", "yjother", 1928970280542557184L, "tccit_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            return new ArrayList<>(0);
        }
    },
    STANDINGBOOK("tccit", "standingbook", "tccit_standbook_rule_item", "standbook", 1928972325081205760L, "tccit_all_rule_config") {
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            return new ArrayList<>(0);
        }
    },
    // 未匹配到分组时的默认策略，返回空列表
    DEFAULT("tcvat", "default", "", "", 0L, "") {
        // DEFAULT has group id 0, tcvat as tax type and empty form id, rule number and main table,
        // so code that receives the fallback gets empty strings rather than null.
        @Override
        public List<IListColumn> getListColumnByRuleType() {
            return new ArrayList<>(0);
        }
    };

    /**
     * These values are set by the constructor but also have public setters; each constant is a
     * single shared instance, so a setter call changes the value for every user of that constant
     * in the JVM.
     */
    private String taxType;
    private String ruleType;
    private String formId;
    private String ruleNumber;
    /**
     * getStrategyByGroupId calls toString on this boxed value, so it must stay non-null for
     * lookups to work.
     */
    private Long groupId;
    private String mainTable;

    /**
     * Turns each map entry into a ListColumn whose field key is the map key and whose caption is a
     * LocaleString of the value, with sorting and filtering allowed on blank fields. The INCOME
     * map with three entries gives three columns, and an empty map gives an empty list. The
     * capacity 5 is only an initial size, and the list grows if a map has more entries.
     */
    public static List<IListColumn> getiListColumnsList(Map<String, String> columnMap) {
        List<IListColumn> list = new ArrayList<>(5);
        for (Map.Entry<String, String> entry : columnMap.entrySet()) {
            ListColumn column = new ListColumn();
            column.setListFieldKey(entry.getKey());
            column.setBlankFieldCanOrderAndFilter(true);
            column.setCaption(new LocaleString(entry.getValue()));
            list.add(column);
        }
        return list;
    }

    public String getTaxType() {
        return taxType;
    }

    public void setTaxType(String taxType) {
        this.taxType = taxType;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getRuleNumber() {
        return ruleNumber;
    }

    public void setRuleNumber(String ruleNumber) {
        this.ruleNumber = ruleNumber;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public String getMainTable() {
        return mainTable;
    }

    public void setMainTable(String mainTable) {
        this.mainTable = mainTable;
    }

    /**
     * Runs once per constant when the enum class is initialised, in declaration order; the six
     * arguments map one to one onto the fields.
     */
    RuleTypeStrategyEnum(String taxType, String ruleType, String formId, String ruleNumber, Long groupId, String mainTable) {
        this.taxType = taxType;
        this.ruleType = ruleType;
        this.formId = formId;
        this.ruleNumber = ruleNumber;
        this.groupId = groupId;
        this.mainTable = mainTable;
    }

    /**
     * Scans the constants in declaration order and compares the decimal text of each group id with
     * the argument by exact string equality. For example, "1870263476069751808" returns INCOME,
     * while text with leading zeros, spaces, an unknown id or a null argument matches nothing and
     * returns DEFAULT. "0" also returns DEFAULT, the only constant with that id.
     */
    public static RuleTypeStrategyEnum getStrategyByGroupId(String groupId) {
        for (RuleTypeStrategyEnum value : RuleTypeStrategyEnum.values()) {
            if (value.groupId.toString().equals(groupId)) {
                return value;
            }
        }
        return RuleTypeStrategyEnum.DEFAULT;
    }

    /**
     * Every constant overrides this. The tccit constants, PREPAY, refund, JZJTXX and DEFAULT
     * return an empty list, and the remaining tcvat constants build their columns through
     * getiListColumnsList.
     */
    public abstract List<IListColumn> getListColumnByRuleType();
}
