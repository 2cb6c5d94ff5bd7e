// Stand-in for the host platform's temp file cache: bytes kept in memory under an address holding "tempfile".
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.url.UrlService;

import org.apache.commons.io.IOUtils;

public class TempFileCache {
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    public String saveAsUrl(String name, byte[] data, int timeout) {
        String key = "tempfile/download.do?id=" + UUID.randomUUID() + "&name=" + name;
        FILES.put(key, data);
        return UrlService.getDomainContextUrl() + "/" + key;
    }

    public String saveAsUrl(String name, InputStream in, int timeout) throws IOException {
        return saveAsUrl(name, IOUtils.toByteArray(in), timeout);
    }

    /** The bytes saved under the address (with or without the domain), or null. */
    public InputStream getInputStream(String url) {
        String key = url.replace(UrlService.getDomainContextUrl(), "").replaceFirst("^/", "");
        byte[] data = FILES.get(key);
        return data == null ? null : new ByteArrayInputStream(data);
    }
}
