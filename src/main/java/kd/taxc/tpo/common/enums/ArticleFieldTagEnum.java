/*
 * Lists the tag fields of an article form, each tying a form field key to the root numbers of the
 * tag trees offered for it and to a multi-language prompt caption. getEnumMetaByFieldKey maps a
 * field key back to its constant, whose getters then give those roots and that caption.
 */
package kd.taxc.tpo.common.enums;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;

/**
 * 文章体字段标签映射
 */
public enum ArticleFieldTagEnum {

    /**
     * Some fields draw tags from two roots, e.g. areas uses area001_s and file001005_s; these root
     * lists are fixed-size, so adding to them throws UnsupportedOperationException.
     */
    filetypes("filetypes", Collections.singletonList("filetype_s"), new MultiLangEnumBridge("选择文件类型标签","ArticleFieldTagEnum_0","taxc-tpo")),
    taxtypes("taxtypes", Arrays.asList("tax001_s", "tax002_s"), new MultiLangEnumBridge("选择税收业务标签","ArticleFieldTagEnum_1","taxc-tpo")),
    areas("areas", Arrays.asList("area001_s", "file001005_s"), new MultiLangEnumBridge("选择地区标签","ArticleFieldTagEnum_2","taxc-tpo")),
    industries("industries", Collections.singletonList("portrait003_s"), new MultiLangEnumBridge("选择行业分类标签","ArticleFieldTagEnum_3","taxc-tpo")),
    others("others", Arrays.asList("keyword_s", "taxpayerportrait_s"), new MultiLangEnumBridge("选择其他标签","ArticleFieldTagEnum_4","taxc-tpo")),
    influences("influences", Collections.singletonList("influence_s"), new MultiLangEnumBridge("选择文件影响力标签","ArticleFieldTagEnum_5","taxc-tpo")),
    organ("organ", Collections.singletonList("issuingauthority_s"), new MultiLangEnumBridge("选择发文机关","ArticleFieldTagEnum_6","taxc-tpo"));
    private String fieldKey;
    private List<String> tagRootNumbers;
    private MultiLangEnumBridge desc;

    ArticleFieldTagEnum(String fieldKey, List<String> tagRootNumbers, MultiLangEnumBridge desc) {
        this.fieldKey = fieldKey;
        this.tagRootNumbers = tagRootNumbers;
        this.desc=desc;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    /**
     * Setters change the single shared constant, so a change is seen by every caller in the JVM.
     */
    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public List<String> getTagRootNumbers() {
        return tagRootNumbers;
    }

    public void setTagRootNumbers(List<String> tagRootNumbers) {
        this.tagRootNumbers = tagRootNumbers;
    }

    public MultiLangEnumBridge getDesc() {
        return desc;
    }

    public void setDesc(MultiLangEnumBridge desc) {
        this.desc = desc;
    }

    /**
     * 根据fieldKey获取标签对应关系
     */
    public static ArticleFieldTagEnum getEnumMetaByFieldKey(String fieldKey) {
        // Returns the first constant in declaration order whose field key equals the argument,
        // e.g. areas for "areas"; an unknown key or a null argument falls through to null, so
        // callers must check the result.
        for (ArticleFieldTagEnum value : ArticleFieldTagEnum.values()) {
            if (value.getFieldKey().equals(fieldKey)) {
                return value;
            }
        }
        return null;
    }

}
