// Replacement for the sister library's declare table descriptor: the entity of the declare main table.
package kd.taxc.bdtaxr.common.dto;

public class DeclareTable {
    private final String mainTable;

    public DeclareTable(String mainTable) {
        this.mainTable = mainTable;
    }

    public String getMainTable() {
        return mainTable;
    }
}
