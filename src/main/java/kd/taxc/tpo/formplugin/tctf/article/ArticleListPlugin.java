/*
 * Backs the article list: it narrows the issuing-organization column filter to tree-tag nodes, and
 * on the "download" operation it exports up to 20 selected articles as one zip. For the export,
 * each article's rich-text body becomes "<billno>.doc" and its attachments are copied into a
 * sibling folder, all under a per-request folder in BASE_PATH. That folder is then zipped,
 * published as a temp-file URL with a download permission registered, and handed to the view. The
 * files must exist before zipping, so saveDyoFiles runs before downloadZip, whose finally block
 * deletes both the zip and the folder.
 */
package kd.taxc.tpo.formplugin.tctf.article;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.taxc.bdtaxr.common.tctb.common.util.PermissionUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

public class ArticleListPlugin extends AbstractListPlugin {
    private static final Log logger = LogFactory.getLog(ArticleListPlugin.class);
    /**
     * Root for export work: each download writes a folder named by the current millisecond
     * timestamp here, and its zip sits beside that folder as "<timestamp>.zip".
     */
    public static final String BASE_PATH = System.getProperty("user.home") + File.separator + "article" + File.separator;

    @Override
    public void filterColumnSetFilter(SetFilterEvent args){
        String fieldName = args.getFieldName();
        List<QFilter> filters = args.getQFilters();
        // Only the issuing-organization name column gets extra filters; the filters of every other
        // column are left unchanged.
        if ("organ.fbasedataid.name".equals(fieldName)) {
            // 按发布机构标签下的节点编码过滤机构
            QFilter qFilter = new QFilter("tag.number", "=", "issuingauthority_s")
                    .and("enable", "=", true);
            DynamicObjectCollection treeTag = QueryServiceHelper.query("tpo_tree_tag",
                    "id,number,tag.number",
                    qFilter.toArray());
            // Distinct codes, so each node code contributes one set of clauses.
            List<String> numbers = treeTag.stream().map(m -> m.getString("number")).distinct().collect(Collectors.toList());

            List<QFilter> qFilters = new ArrayList<>(8);
            QFilter numberFilter = null;
            for (int i = 0; i < numbers.size(); i++) {
                String number = numbers.get(i);
                // Matches a longnumber in which the code is the first, last or a middle
                // dot-separated segment: code "A" matches "A.B", "X.A" and "X.A.Y", but not "XA.B"
                // or "A" alone.
                QFilter filter = new QFilter("longnumber", "like", number + ".%")
                        .or("longnumber", "like", "%." + number)
                        .or("longnumber", "like", "%." + number + ".%");
                if(numberFilter == null){
                    numberFilter = filter;
                }else {
                    numberFilter = numberFilter.or(filter);
                }

                // The combined OR is added once, after the last code; with no codes the loop never
                // runs and only the enable filter below is added.
                if(i == numbers.size() - 1){
                    qFilters.add(numberFilter);
                }
            }
            qFilters.add(new QFilter("enable", "=", true));

            // Appended to the filters the column event already carries.
            filters.addAll(qFilters);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        String operateKey = evt.getOperateKey();
        if ("download".equalsIgnoreCase(operateKey)) {
            BillList billlist = getControl("billlistap");
            ListSelectedRowCollection selectedRows = billlist.getSelectedRows();
            List<Object> ids =  selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
            QFilter filter= new QFilter("id","in",ids);
            DynamicObject[] articles = BusinessDataServiceHelper.load("tpo_tax_article", MetadataUtil.getAllFieldToQuery("tpo_tax_article"),filter.toArray());
            // The limit is checked on the loaded records before anything is written, so a rejected
            // request leaves nothing on disk.
            if(articles.length>20){
                getView().showErrorNotification(ResManager.loadKDString("最大同时下载量为20条数据。", "ArticleListPlugin_0", "taxc-tpo", new Object[0]));
                return;
            }
            // The millisecond timestamp names both the work folder and the zip for this request.
            String seqNo = String.valueOf(System.currentTimeMillis());
            String seqNoBasePath = BASE_PATH + seqNo + File.separator;
            saveDyoFiles(articles, seqNoBasePath);
            downloadZip(seqNo, seqNoBasePath);
        }
    }

    private void downloadZip(String seqNo, String seqNoBasePath) {
        String format = DateUtils.format(new Date(), "yyyy-MM-dd");
        // The zip lies beside the work folder, not inside it, so zipping the folder never picks up
        // the zip itself.
        String zipFilePath = FilenameUtils.normalize(BASE_PATH + seqNo + ".zip");
        // Download name is the localized label filled with today's date in yyyy-MM-dd form, with
        // ".zip" added below.
        String fileName = String.format(ResManager.loadKDString("数据_%s", "ArticleListPlugin_1", "taxc-tpo", new Object[0]), format);
        FileInputStream fileInputStream = null;

        try {
            // 1.将本地的临时文件夹压缩为zip文件
            zipFolder(seqNoBasePath, zipFilePath);
            // 2.将需要下载的zip包放在临时缓存中，获取对应的下载地址
            File zipFile = new File(zipFilePath);
            fileInputStream = new FileInputStream(zipFile);
            String tempUrl = CacheFactory.getCommonCacheFactory().getTempFileCache()
                    .saveAsUrl(fileName + ".zip", fileInputStream, 5000);
            // 文件下载权限管控，有下载权限的用户才可以下载到对应的文件。
            tempUrl = downControlByurls(tempUrl);
            //3.下载zip文件
            getView().download(tempUrl);
        } catch (Exception ex) {
            // Failures are only logged; the user gets no message, and the finally block still
            // removes the files.
            logger.error("导出zip失败{}",ex.getMessage());
        }finally {
            try {
                if(Objects.nonNull(fileInputStream)){
                    fileInputStream.close();
                }
                // The input stream is closed first, then the zip and the whole work folder are
                // removed, whether zipping succeeded or not.
                FileUtils.delete(new File(zipFilePath));
                FileUtils.deleteDirectory(new File(FilenameUtils.normalize(seqNoBasePath)));
            } catch (IOException ex) {
                logger.error("删除数据失败{}",ex.getMessage());
            }
        }
    }

    /**
     * For each article, the body is wrapped in html tags, encoded as GBK and stored as the
     * "WordDocument" stream of a POIFS container in "<billno>.doc". The attachments follow. A
     * failure on the body is logged and skipped, and that article's attachments are still saved.
     */
    private void saveDyoFiles(DynamicObject[] articles, String seqNoBasePath) {
        for (DynamicObject dyo : articles) {
            String content =  dyo.getString("largetext_tag");
            String html = "<html>" + content +"</html>";
            String billno =  dyo.getString("billno");
            List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tpo_tax_article", dyo.getLong("id"), "attachmentpanel");
            byte[] bytes = html.getBytes(Charset.forName("GBK"));

            FileOutputStream fileOut = null;
            try {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
                // 使用POIFS将正文内容写为Word文档
                try (POIFSFileSystem poifsFileSystem = new POIFSFileSystem()) {
                    // resolveInBase rejects a billno that would land outside the work folder; its
                    // IOException is caught below, so only that article's body is skipped.
                    File file = resolveInBase(seqNoBasePath, billno + ".doc");
                    // The first article's file creates the timestamped work folder itself.
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    }
                    fileOut = new FileOutputStream(file);
                    // 获取POIFS的根目录
                    DirectoryEntry directoryEntry = poifsFileSystem.getRoot();
                    // 将正文内容写入WordDocument流
                    directoryEntry.createDocument("WordDocument", byteArrayInputStream);
                    // 将poifsFileSystem写入输出流（Word文档）
                    poifsFileSystem.writeFilesystem(fileOut);
                }
            } catch (Exception ex) {
                logger.info("下载正文失败{}",ex.getMessage());
            }finally {
                try {
                    if(Objects.nonNull(fileOut)){
                        fileOut.close();
                    }
                } catch (IOException ex) {
                }
            }

            saveAttach(seqNoBasePath, billno, attachments);
        }
    }

    /**
     * Copies each attachment into "<number>_附件" (localized) under the work folder. An empty or
     * null list returns at once, so no folder is made.
     */
    private void saveAttach(String seqNoBasePath, String number, List<Map<String, Object>> list) {
        if(CollectionUtils.isEmpty(list)){
            return;
        }
        try {
            String dirName = String.format(ResManager.loadKDString("%s_附件", "ArticleListPlugin_2", "taxc-tpo", new Object[0]), number);
            // 1.创建文件夹
            File dirFile = resolveInBase(seqNoBasePath, dirName);
            if (!dirFile.exists()) {
                dirFile.getParentFile().mkdirs();
            }
            for (Map<String,Object> map:list){
                // String.valueOf turns a missing "name" or "url" entry into the text "null".
                String name = String.valueOf(map.get("name"));
                String url = String.valueOf(map.get("url"));
                File attachFile = resolveInBase(dirFile.getPath(), name);
                if (!dirFile.exists()) {
                    attachFile.getParentFile().mkdirs();
                }
                FileOutputStream attachOut = new FileOutputStream(attachFile);
                byte[] buffer = new byte[512];
                int readLength = 0;
                // The attachment is copied in 512-byte chunks until read returns -1.
                try ( InputStream inputStream = getInputStreamByFileService(url)) {
                    // 分段读取附件内容并写入本地文件
                    while ((readLength = inputStream.read(buffer, 0, 512)) != -1) {
                        attachOut.write(buffer, 0, readLength);
                    }

                } catch (IOException ex) {
                    // A read that fails leaves a partial file, which is dropped so it is not zipped.
                    logger.info("下载附件失败{}", name);
                    attachOut.close();
                    FileUtils.delete(attachFile);
                    continue;
                }
                attachOut.close();
            }
        } catch (IOException ex) {
            // An IOException outside the per-attachment read, such as a rejected name or an output
            // file that cannot be opened, stops the remaining attachments of this article only.
            logger.info("下载附件失败");
        }
    }

    /**
     * Canonicalizes both paths, resolving ".." and links, and requires the result to stay under
     * base. For example, child "../x.doc" resolves to the parent of base and throws.
     */
    private static File resolveInBase(String basePath, String child) throws IOException {
        File base = new File(basePath).getCanonicalFile();
        File file = new File(base, child).getCanonicalFile();
        if (!file.toPath().startsWith(base.toPath())) {
            throw new IOException("Invalid file name: " + child);
        }
        return file;
    }

    public static InputStream getInputStreamByFileService(String url) {
        // After the domain context URL is stripped, a URL containing "tempfile" is read from the
        // temp-file cache. Any other URL must contain "path=/"; the text after it, up to the first
        // "&", is the attachment path. For example, "...?path=/a/b.pdf&x=1" gives "a/b.pdf". A URL
        // without "path=/" throws ArrayIndexOutOfBoundsException at urlParam[1].
        url = url.replace(UrlService.getDomainContextUrl(), "");
        if(url.contains("tempfile")) {
            TempFileCache tfc = CacheFactory.getCommonCacheFactory().getTempFileCache();
            return tfc.getInputStream(url);
        }else {
            FileService attachmentFileService = FileServiceFactory.getAttachmentFileService();
            String[] urlParam = url.split("path=/");
            String filePath = urlParam[1];
            if(filePath.contains("&")) {
                String[] split = filePath.split("&");
                filePath=split[0];
            }
            return attachmentFileService.getInputStream(filePath);
        }
    }

    // 压缩文件夹方法
    public static void zipFolder(String folderPath, String zipFilePath) throws IOException {
        // Entries are written through zos; closing zos first finishes the archive before the
        // underlying file stream is closed.
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        try {
            fos = new FileOutputStream(zipFilePath);
            zos = new ZipOutputStream(fos);
            addFolderToZip("", new File(FilenameUtils.normalize(folderPath)), zos);
        } finally {
            if (zos != null) {
                zos.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    // 将文件夹添加到ZIP文件的方法
    private static void addFolderToZip(String parentPath, File folder, ZipOutputStream zos) throws IOException {
        // A missing folder makes listFiles return null, which requireNonNull turns into a
        // NullPointerException. Each entry name is the directly containing folder's name plus the
        // file name. Bodies become "<timestamp>/A001.doc", while attachments become
        // "A001_附件/x.pdf" at the top level of the zip.
        for (File file : Objects.requireNonNull(folder.listFiles())) {
            if (file.isDirectory()) {
                addFolderToZip(folder.getName() + File.separator, file, zos);
            } else {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    String path = folder.getName() + File.separator + file.getName();
                    // Backslashes are rewritten to the platform separator.
                    if (path.contains("\\")) {
                        path = path.replace("\\", File.separator);
                    }
                    ZipEntry zipEntry = new ZipEntry(path);
                    zos.putNextEntry(zipEntry);
                    byte[] bytes = new byte[1024];
                    int length;
                    // read may return 0 without ending the loop; only -1 stops it.
                    while ((length = fis.read(bytes)) >= 0) {
                        zos.write(bytes, 0, length);
                    }
                }finally{
                    if (fis != null) {
                        fis.close();
                    }
                }
            }
        }
    }
    /**
     * 登记临时文件的下载权限，以控制文件下载
     * @param url 临时文件地址
     * @return 下载地址
     */
    private String downControlByurls(String url) {
        String serviceAppId = getView().getFormShowParameter().getServiceAppId();
        // The list form id is read through the list view, so this assumes the plugin runs on a
        // list.
        String entityNum = ((IListView) getView()).getBillFormId();
        PermissionUtils.putTempFilePermissionCache(url, serviceAppId, entityNum, "4730fc9f000007ae");
        return url;
    }

}
