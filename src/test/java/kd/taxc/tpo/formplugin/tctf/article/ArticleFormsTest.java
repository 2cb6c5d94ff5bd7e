/*
 * Tests the tax article form and list against the store that StoreTest provides, whose save helper
 * inserts a record and returns it. Helpers build tag tree nodes, each pointing at a newly saved
 * tpo_tag by number, and articles with a fixed title, date and text. Other helpers open the
 * article form, its list or its quick-look view. Each test saves its data before opening the view
 * it checks, then drives controls and operations. It asserts on picker rows, stored rich text,
 * quick-look fields and attachments, organ filter options, and the zip built by download.
 */
package kd.taxc.tpo.formplugin.tctf.article;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Test;

import com.google.common.collect.ImmutableMap;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.tpo.StoreTest;
import kd.taxc.tpo.common.enums.ArticleFieldTagEnum;

public class ArticleFormsTest extends StoreTest {
    private static final String ARTICLE = "tpo_tax_article";

    @Test
    public void eachTagPickerListsEnabledArticleLeavesUnderItsFieldsRoots() {
        // For every tag field this builds one enabled article leaf under a non-leaf root whose tag
        // number is the last of the field's root numbers. That field's picker must then list
        // exactly that leaf and nothing from the other fields' trees.
        Map<ArticleFieldTagEnum, Long> leaves = new HashMap<>();
        for (ArticleFieldTagEnum field : ArticleFieldTagEnum.values()) {
            List<String> roots = field.getTagRootNumbers();
            // The inner call saves the root (parent 0, not a leaf, no show types); the outer call
            // saves the leaf under it with show types ",article,".
            leaves.put(field, node(null, node(roots.get(roots.size() - 1), 0L, false, true, ""), true, true, ",article,"));
        }
        FormView form = open(null);
        for (ArticleFieldTagEnum field : ArticleFieldTagEnum.values()) {
            // Clicking the multi-basedata field returns the picker's show parameter, whose caption
            // must be the field's localized description.
            ListShowParameter picker = form.<MulBasedataEdit>getControl(field.getFieldKey()).click();
            assertEquals(field.getDesc().loadKDString(), picker.getCaption());
            assertEquals(singletonList(leaves.get(field)), rows(form, picker));
        }
    }

    @Test
    public void pickerLeavesOutDisabledBranchOtherTypeAndDisabledRootTags() {
        // Only the deep leaf may be listed, although five other nodes hang off filetype_s roots.
        long root = node("filetype_s", 0L, false, true, "");
        // The branch between root and leaf is not listed even though its show types include
        // article, so only leaves qualify; a leaf whose show types also name policy still
        // qualifies.
        long deep = node(null, node(null, root, false, true, ",article,"), true, true, ",policy,article,");
        // A disabled leaf under the same root is left out.
        node(null, root, true, false, ",article,");
        // Show types of plain "article", without the surrounding commas, are not expected to
        // match.
        node(null, root, true, true, "article");
        // This root carries a second filetype_s tag but is disabled, so its enabled article leaf
        // is left out too.
        node(null, node("filetype_s", 0L, false, false, ""), true, true, ",article,");
        FormView form = open(null);
        assertEquals(singletonList(deep), rows(form, form.<MulBasedataEdit>getControl("filetypes").click()));
    }

    @Test
    public void editorShowsStoredTextAndSaveOrSubmitStoresTheEditorsText() {
        long id = article("A1");
        FormView form = open(id);
        RichTextEditor editor = form.getControl("text");
        assertEquals("<p>A1</p>", editor.getText());
        // Save runs before submit, and each pass reloads the record so that every operation is
        // shown to write the editor's current text.
        for (String op : asList("save", "submit")) {
            editor.setText("<p>" + op + "</p>");
            form.invokeOperation(op);
            assertEquals("<p>" + op + "</p>", BusinessDataServiceHelper.loadSingle(id, ARTICLE).getString("largetext_tag"));
        }
    }

    @Test
    public void quickLookShowsTheArticleItsTagsTextAndAttachments() throws IOException {
        // Both are enabled top-level leaves without a tag record, used only as ids to put into the
        // multi-basedata fields.
        long organ = node(null, 0L, true, true, ""), tag = node(null, 0L, true, true, "");
        FormView form = open(null);
        attach(form);
        // Field keys and values alternate, so the loop below steps by two.
        Object[] values = {"billno", "A1", "texttitle", "TA1", "releasedate", date("2024-03-01"), "issuednum", "N1"};
        for (int i = 0; i < values.length; i += 2) {
            form.getModel().setValue((String) values[i], values[i + 1]);
        }
        // Organs, tags and text are set only after the save, so the quick look is expected to show
        // the open form's unsaved values rather than the stored record.
        form.invokeOperation("save");
        form.getModel().setValue("organ", new Object[]{organ});
        form.getModel().setValue("totaltags", new Object[]{tag});
        form.<RichTextEditor>getControl("text").setText("<p>draft</p>");
        FormView look = quickLook(form);
        DataModel model = look.getModel();
        // titleshow is expected to repeat texttitle.
        assertEquals(asList("TA1", "TA1", date("2024-03-01"), "N1"),
                asList(model.getValue("texttitle"), model.getValue("titleshow"), model.getValue("releasedate"), model.getValue("issuednum")));
        assertEquals(asList(singletonList(organ), singletonList(tag)), asList(ids(model.getDataEntity(true).getDynamicObjectCollection("organ")),
                ids(model.getDataEntity(true).getDynamicObjectCollection("totaltags"))));
        assertEquals("<p>draft</p>", look.<RichTextEditor>getControl("text").getText());
        List<Map<String, Object>> files = look.<AttachmentPanel>getControl("attachmentpanel").getAttachmentData();
        assertEquals("a.txt", files.get(0).get("name"));
        // The attachment url must read back as the uploaded bytes through the list plugin's file
        // service helper.
        assertEquals("hello", IOUtils.toString(ArticleListPlugin.getInputStreamByFileService((String) files.get(0).get("url")), "UTF-8"));
        // An article saved with no upload shows an empty attachment panel in quick look.
        assertTrue(quickLook(open(article("B2"))).<AttachmentPanel>getControl("attachmentpanel").getAttachmentData().isEmpty());
    }

    @Test
    public void organFilterListsEnabledTagsUnderIssuingAuthorityCodes() {
        // GOV is enabled and OFF disabled; both sit under the issuingauthority_s tag.
        save("tpo_tree_tag", "tag", tag("issuingauthority_s"), "number", "GOV", "enable", true);
        save("tpo_tree_tag", "tag", tag("issuingauthority_s"), "number", "OFF", "enable", false);
        List<Long> shown = new ArrayList<>();
        // Only the first three are expected: GOV is a whole dot-separated segment in each. GOVX.1
        // does not match because GOVX is a different segment, 1.2 has no code, and OFF.1 uses a
        // disabled code.
        for (String longNumber : asList("GOV.1", "1.GOV", "1.GOV.2", "GOVX.1", "1.2", "OFF.1")) {
            shown.add(save("tpo_tree_tag", "longnumber", longNumber, "enable", true).getLong("id"));
        }
        // This node matches GOV but is itself disabled, so it is not listed.
        save("tpo_tree_tag", "longnumber", "GOV.3", "enable", false);
        // The expected ids keep their save order.
        assertEquals(shown.subList(0, 3), ids(list().getFilterColumnOptions("organ.fbasedataid.name")));
    }

    @Test
    public void downloadZipsEachArticlesDocAndAttachments() throws IOException {
        long a = article("A1"), b = article("B2");
        attach(open(a));
        ListView list = list();
        list.<BillList>getControl("billlistap").select(a, b);
        list.invokeOperation("download");
        Map<String, byte[]> zip = new HashMap<>();
        // The download opens one temp-cache url that holds the zip.
        try (ZipInputStream in = new ZipInputStream(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(list.getOpenedUrls().get(0)))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // A leading run of digits and a slash is cut from each entry name, so the keys
                // below stay the same whatever numeric folder the entries sit in.
                zip.put(entry.getName().replaceFirst("^\\d+/", ""), IOUtils.toByteArray(in));
            }
        }
        // Each article yields billno.doc; only A1 had an upload, so only A1 gets a billno_附件
        // folder.
        assertEquals(new HashSet<>(asList("A1.doc", "B2.doc", "A1_附件/a.txt")), zip.keySet());
        assertEquals("hello", new String(zip.get("A1_附件/a.txt"), "UTF-8"));
        // The .doc is an OLE2 compound file whose WordDocument stream holds the stored text
        // wrapped in html tags and encoded as GBK.
        try (POIFSFileSystem doc = new POIFSFileSystem(new ByteArrayInputStream(zip.get("A1.doc")));
             InputStream body = doc.createDocumentInputStream("WordDocument")) {
            assertEquals("<html><p>A1</p></html>", IOUtils.toString(body, Charset.forName("GBK")));
        }
    }

    @Test
    public void downloadRefusesMoreThanTwentyRows() {
        // 21 articles, one more than the stated limit of 20.
        Object[] ids = new Object[21];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = article("N" + i);
        }
        ListView list = list();
        list.<BillList>getControl("billlistap").select(ids);
        list.invokeOperation("download");
        assertEquals(singletonList("最大同时下载量为20条数据。"), list.getErrorNotifications());
        assertTrue(list.getOpenedUrls().isEmpty());
        // The first 20 of the same ids are accepted and open exactly one url.
        list.<BillList>getControl("billlistap").select(Arrays.copyOf(ids, 20));
        list.invokeOperation("download");
        assertEquals(1, list.getOpenedUrls().size());
    }

    /**
     * Each call saves a new tpo_tag, so two calls with the same number give two different tag
     * records.
     */
    private static long tag(String number) {
        return save("tpo_tag", "number", number).getLong("id");
    }

    /**
     * A null tagNumber leaves the tag empty, parent 0 makes a top-level node, and show is stored
     * exactly as given, commas included.
     */
    private static long node(String tagNumber, long parent, boolean leaf, boolean enable, String show) {
        return save("tpo_tree_tag", "tag", tagNumber == null ? null : tag(tagNumber), "parent", parent,
                "isleaf", leaf, "enable", enable, "showtypies", show).getLong("id");
    }

    /**
     * Tests rely on the derived values: for billno A1 the title is TA1, the text is <p>A1</p> and
     * the download file is A1.doc.
     */
    private static long article(String billno) {
        return save(ARTICLE, "billno", billno, "texttitle", "T" + billno, "releasedate", date("2024-03-01"),
                "issuednum", "N1", "largetext_tag", "<p>" + billno + "</p>").getLong("id");
    }

    /**
     * A null pk opens a new, unsaved article.
     */
    private static FormView open(Long pk) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(ARTICLE);
        parameter.setPkId(pk);
        return FormView.open(parameter);
    }

    private static ListView list() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(ARTICLE);
        return (ListView) FormView.open(parameter);
    }

    /**
     * The quick-look view is taken as the first form the operation shows, found by its page id.
     */
    private static FormView quickLook(FormView form) {
        form.invokeOperation("quicklook");
        return (FormView) form.getView(form.getShownForms().get(0).getPageId());
    }

    /**
     * Stores the five bytes of "hello" in the temp file cache and uploads them to the panel as
     * a.txt.
     */
    private static void attach(FormView form) {
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("a.txt", "hello".getBytes(), 5000);
        form.<AttachmentPanel>getControl("attachmentpanel").upload(singletonList(ImmutableMap.<String, Object>of("name", "a.txt", "url", url)));
    }

    private static List<Long> rows(FormView form, ListShowParameter picker) {
        return ids(((ListView) form.getView(picker.getPageId())).getRows());
    }

    /**
     * Multi-basedata rows carry fbasedataid, so their id is read through it; plain list rows have
     * no such field and give their own id.
     */
    private static List<Long> ids(Collection<DynamicObject> rows) {
        return rows.stream().map(r -> r.getLong(r.getDataEntityType().getFieldType("fbasedataid") == null ? "id" : "fbasedataid.id")).collect(Collectors.toList());
    }
}
