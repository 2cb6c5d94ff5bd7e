// Plain stand-in for the host platform's address service: the domain address comes from the setting domain.contextUrl.
package kd.bos.url;

public class UrlService {
    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080");
    }
}
