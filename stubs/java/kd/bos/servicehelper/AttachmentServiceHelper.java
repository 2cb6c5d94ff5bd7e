// Stand-in for the host platform's attachment service: a record's attachments (name and address) by form, pk and panel.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AttachmentServiceHelper {
    private static final Map<String, List<Map<String, Object>>> ATTACHMENTS = new ConcurrentHashMap<>();

    public static List<Map<String, Object>> getAttachments(String formId, Object pk, String panelKey) {
        return new ArrayList<>(ATTACHMENTS.getOrDefault(formId + "#" + pk + "#" + panelKey, new ArrayList<>()));
    }

    public static void addAttachments(String formId, Object pk, String panelKey, List<Map<String, Object>> attachments) {
        ATTACHMENTS.computeIfAbsent(formId + "#" + pk + "#" + panelKey, k -> new ArrayList<>()).addAll(attachments);
    }
}
