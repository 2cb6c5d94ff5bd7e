// Stand-in for the host platform's form metadata cache: every entity here is listed in the plain list form bos_list.
package kd.bos.form;

public class FormMetadataCache {
    public static FormConfig getListFormConfig(String entity) {
        return new FormConfig("bos_list");
    }
}
