// Stands in for the host platform's relation-graph extension point.
package kd.bos.workflow.relagraph;

import kd.bos.entity.ctbotp.runtime.CtBFRowLinkDownNode;

public interface IBotpRelationGraphProviderExt {

    <D> D getBillLinkDownNodes(String initBillEntityNumber, Long initBillPkId, String currentBillEntityNumber,
            Long currentBillPkId, ExtRegisterInfo registerInfo, D dataByBotp);

    <U> U getBillLinkUpNodes(String initBillEntityNumber, Long initBillPkId, String currentBillEntityNumber,
            Long currentBillPkId, ExtRegisterInfo registerInfo, U dataByBotp);

    /** Whether the data is of the other relation data type. */
    default boolean isCtData(Object data) {
        return data instanceof CtBFRowLinkDownNode;
    }
}
