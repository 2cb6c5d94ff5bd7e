// Stand-in for the host platform's event that sets up a list's filter columns.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.List;

public class FilterContainerInitArgs {
    private final List<FilterColumn> schemeFilterColumns = new ArrayList<>();
    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();

    public List<FilterColumn> getSchemeFilterColumns() {
        return schemeFilterColumns;
    }

    public List<FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }
}
