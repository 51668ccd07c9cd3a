// Stands in for the host platform's relation-graph row id.
package kd.bos.entity.botp.runtime;

public class BFRowId {

    private Long billId;
    private Long entryId;
    private Long mainTableId;
    private Long tableId;

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public void setMainTableId(Long mainTableId) {
        this.mainTableId = mainTableId;
    }

    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }
}
