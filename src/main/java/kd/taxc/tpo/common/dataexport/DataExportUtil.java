/*
 * Packs named byte arrays into one in-memory ZIP archive and returns its bytes.
 */
package kd.taxc.tpo.common.dataexport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 资料导出工具
 */
public class DataExportUtil {

    /**
     * Zips the files in memory, one entry per map entry (name to content).
     */
    public static byte[] zipFiles(Map<String, byte[]> files) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the stream, which writes the archive's central directory,
        // before toByteArray runs. Reading the bytes any earlier would give an incomplete archive.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so callers need not declare it.
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
