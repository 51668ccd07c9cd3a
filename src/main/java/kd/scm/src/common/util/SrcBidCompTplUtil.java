package kd.scm.src.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

/**
 * 寻源流程节点工具: the bill holds currentnode (the id of its node) and the entry flowentry, whose
 * rows, in order, are its nodes: node, operationkey (the operation that completes it) and finished.
 */
public class SrcBidCompTplUtil {

    /**
     * 当前节点的操作完成时，标记该节点已完成
     */
    public static void updateCurrFlowEntryNode(DynamicObject bill, String operationKey) {
        DynamicObject row = getCurrFlowEntry(bill);
        if (row != null && operationKey != null && operationKey.equals(row.getString("operationkey"))) {
            row.set("finished", true);
        }
    }

    /**
     * 当前节点移到第一个未完成的节点；全部完成时不变
     */
    public static void updateCurrentNode(DynamicObject bill) {
        for (DynamicObject row : bill.getDynamicObjectCollection("flowentry")) {
            if (!Boolean.TRUE.equals(row.get("finished"))) {
                bill.set("currentnode", ((DynamicObject) row.get("node")).getLong("id"));
                return;
            }
        }
    }

    /**
     * 当前节点；没有时为null，或在isThrow时抛出异常
     */
    public static DynamicObject getCurrNode(DynamicObject bill, boolean isThrow) {
        DynamicObject row = getCurrFlowEntry(bill);
        if (row == null && isThrow) {
            throw new KDBizException("no current node: " + bill.getString("billno"));
        }
        return row == null ? null : (DynamicObject) row.get("node");
    }

    private static DynamicObject getCurrFlowEntry(DynamicObject bill) {
        for (DynamicObject row : bill.getDynamicObjectCollection("flowentry")) {
            if (((DynamicObject) row.get("node")).getLong("id") == bill.getLong("currentnode")) {
                return row;
            }
        }
        return null;
    }
}
