/*
 * Tests article save and submit: totaltags filled from the tag fields, date order checks,
 * duplicates by title, organs and issued number, checks that tags sit under their field's roots,
 * and import as audited. tags builds the tag trees before each test. article builds an unsaved
 * article with a fixed title, number and two organs. run executes an operation with option
 * variables.
 */
package kd.taxc.tpo.opplugin.tctf.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.tpo.StoreTest;

public class ArticleOpTest extends StoreTest {
    /**
     * Leaf ids that tags() sets before each test; the fields are not static, so each test gets new
     * ids.
     */
    private long fileType;
    private long taxType;
    private long organA;
    private long organB;

    @Before
    public void tags() {
        // fileType hangs under a filetype_s root and taxType under a tax002_s root.
        fileType = leaf(root("filetype_s"));
        taxType = leaf(root("tax002_s"));
        long organs = root("issuingauthority_s");
        organA = leaf(organs);
        // organB hangs two levels down, under a leaf that is itself under the organ root.
        organB = leaf(leaf(organs));
    }

    private static long root(String number) {
        long tag = save("tpo_tag", "number", number).getLong("id");
        return save("tpo_tree_tag", "tag", tag, "enable", true, "isleaf", false).getLong("id");
    }

    /**
     * Every leaf is enabled and shown for articles, so only the root it sits under decides whether
     * it fits a field.
     */
    private static long leaf(long parent) {
        return save("tpo_tree_tag", "parent", parent, "enable", true, "isleaf", true, "showtypies", ",article,").getLong("id");
    }

    private DynamicObject article(String field, long... tags) {
        DynamicObject article = BusinessDataServiceHelper.newDynamicObject("tpo_tax_article");
        article.set("texttitle", "Title");
        article.set("issuednum", "No.1");
        set(article, "organ", organA, organB);
        set(article, field, tags);
        return article;
    }

    /**
     * The collection is cleared first so that a call replaces the tags; both fbasedataid and
     * fbasedataid_id get the id.
     */
    private static void set(DynamicObject article, String field, long... tags) {
        article.getDynamicObjectCollection(field).clear();
        for (long tag : tags) {
            DynamicObject row = article.getDynamicObjectCollection(field).addNew();
            row.set("fbasedataid", tag);
            row.set("fbasedataid_id", tag);
        }
    }

    /**
     * variables holds name, value pairs and must be even in length.
     */
    private static OperationResult run(String op, DynamicObject article, String... variables) {
        OperateOption option = OperateOption.create();
        for (int i = 0; i < variables.length; i += 2) {
            option.setVariableValue(variables[i], variables[i + 1]);
        }
        return OperationServiceHelper.executeOperate(op, "tpo_tax_article", new DynamicObject[]{article}, option);
    }

    /**
     * Requires exactly one message, equal to the given one.
     */
    private static void assertRefused(String message, OperationResult result) {
        assertEquals(Collections.singletonList(message), result.getMessages());
    }

    @Test
    public void validArticleIsSavedWithTotalTags() {
        DynamicObject article = article("filetypes", fileType);
        set(article, "taxtypes", taxType);
        assertTrue(run("save", article).isSuccess());
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(article.getLong("id"), "tpo_tax_article");
        List<Long> total = stored.getDynamicObjectCollection("totaltags").stream().map(r -> r.getLong("fbasedataid.id")).collect(Collectors.toList());
        // totaltags lists the filetypes tag before the taxtypes tag.
        assertEquals(Arrays.asList(fileType, taxType), total);
    }

    @Test
    public void datesAreChecked() {
        DynamicObject article = article("filetypes", fileType);
        article.set("effectdate", date("2024-02-01"));
        article.set("expdate", date("2024-01-31"));
        // Expiry 2024-01-31 before effect 2024-02-01 is refused on save.
        assertRefused("失效日期不能早于生效日期。", run("save", article));
        // Effect now equals expiry, so only the release date 2024-03-01, after expiry, is refused
        // on submit.
        article.set("effectdate", date("2024-01-31"));
        article.set("releasedate", date("2024-03-01"));
        assertRefused("失效日期不能早于发布日期。", run("submit", article));
        // With islistviewop4mutex set to "true" the same submit succeeds.
        assertTrue(run("submit", article, "islistviewop4mutex", "true").isSuccess());
    }

    @Test
    public void duplicateIgnoresOrganOrder() {
        assertTrue(run("save", article("filetypes", fileType)).isSuccess());
        DynamicObject again = article("filetypes", fileType);
        set(again, "organ", organB, organA);
        // The same organs in swapped order still count as a duplicate.
        assertRefused("存在相同标题、发文机关、发文字号数据信息，请重新填写。", run("save", again));
        set(again, "organ", organB);
        // A different organ set, organB alone, is not a duplicate.
        assertTrue(run("save", again).isSuccess());
    }

    @Test
    public void tagOutsideFieldRootsIsRefused() {
        // taxType lies under tax002_s, not under a filetypes root.
        assertRefused("字段填写错误，请重新填写。", run("save", article("filetypes", taxType)));
    }

    @Test
    public void importOfTypeNewIsSavedAsAudited() {
        DynamicObject article = article("taxtypes", taxType);
        assertTrue(run("save", article, "importtype", "new").isSuccess());
        // An import of type new is stored with bill status C.
        assertEquals("C", BusinessDataServiceHelper.loadSingle(article.getLong("id"), "tpo_tax_article").getString("billstatus"));
    }
}
