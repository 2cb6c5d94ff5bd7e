// Stand-in for the host platform's attachment panel: an upload moves temp files into the file service under the record (kept in the panel while the record is unsaved, bound to it when it is saved).
package kd.bos.form.control;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.url.UrlService;

import org.apache.commons.io.IOUtils;

public class AttachmentPanel extends Control {
    private final List<Map<String, Object>> unsaved = new ArrayList<>();

    public AttachmentPanel(String key, IFormView view) {
        super(key, view);
    }

    private long pk() {
        return view.getModel().getDataEntity(true).getLong("id");
    }

    private String formId() {
        return view.getFormShowParameter().getFormId();
    }

    public List<Map<String, Object>> getAttachmentData() {
        return pk() == 0L ? new ArrayList<>(unsaved) : AttachmentServiceHelper.getAttachments(formId(), pk(), getKey());
    }

    /** Adds attachments (name and url); a temp file's bytes move to the file service. */
    public void upload(List<Map<String, Object>> attachments) {
        List<Map<String, Object>> stored = new ArrayList<>();
        for (Map<String, Object> attachment : attachments) {
            Map<String, Object> copy = new HashMap<>(attachment);
            String url = String.valueOf(attachment.get("url"));
            if (url.contains("tempfile")) {
                String path = "tpo/" + formId() + "/" + pk() + "/" + attachment.get("name");
                try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)) {
                    FileServiceFactory.getAttachmentFileService().upload(path, IOUtils.toByteArray(in));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                copy.put("url", UrlService.getDomainContextUrl() + "/attachment/download.do?path=/" + path);
            }
            stored.add(copy);
        }
        if (pk() == 0L) {
            unsaved.addAll(stored);
        } else {
            AttachmentServiceHelper.addAttachments(formId(), pk(), getKey(), stored);
        }
    }

    /** Binds the attachments added while the record was new to it once it has been saved. */
    public void bindUnsaved() {
        if (pk() != 0L) {
            AttachmentServiceHelper.addAttachments(formId(), pk(), getKey(), unsaved);
            unsaved.clear();
        }
    }
}
