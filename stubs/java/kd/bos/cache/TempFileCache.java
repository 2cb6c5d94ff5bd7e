// Stand-in for the host platform's temp file cache: bytes kept in memory under an address holding "tempfile".
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.url.UrlService;

public class TempFileCache {
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    public String saveAsUrl(String name, byte[] data, int timeout) {
        String key = "tempfile/download.do?id=" + UUID.randomUUID() + "&name=" + name;
        FILES.put(key, data);
        return UrlService.getDomainContextUrl() + "/" + key;
    }

    public String saveAsUrl(String name, InputStream in, int timeout) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return saveAsUrl(name, out.toByteArray(), timeout);
    }

    /** The bytes saved under the address (with or without the domain), or null. */
    public InputStream getInputStream(String url) {
        String key = url.replace(UrlService.getDomainContextUrl(), "").replaceFirst("^/", "");
        byte[] data = FILES.get(key);
        return data == null ? null : new ByteArrayInputStream(data);
    }
}
