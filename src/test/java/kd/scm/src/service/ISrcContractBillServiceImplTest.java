/*
 * Checks the contract service's three methods on contracts saved through SaveServiceHelper and
 * read back with BusinessDataServiceHelper. The contracts come from SrcServiceExample's builder,
 * so every entry starts with qty 10 and orderqty 2. Each test saves contracts under its own ids,
 * and orderQtys reads the stored order quantities back as one string.
 */
package kd.scm.src.service;

import static kd.scm.src.service.SrcServiceExample.contract;
import static kd.scm.src.service.SrcServiceExample.flowBill;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The contract micro-service on contracts saved in the platform's store.
 */
class ISrcContractBillServiceImplTest {

    private final ISrcContractBillService service = new ISrcContractBillServiceImpl();

    @Test
    void updateContractQtyAddsToOrderQtyAndSaves() {
        SaveServiceHelper.save(new DynamicObject[] {contract(1L, 11L, 12L)});
        // With the stored orderqty 2, an amount of "3" gives 5. Entry 12 is not in the map, so it
        // stays at 2 and the string reads 5 2.
        Map<String, Object> result = service.updateContractQty(data(11L, "3"));
        assertEquals(true, result.get("success"), result.toString());
        assertEquals("签约单数量已更新。", result.get("message"));
        assertEquals("5 2", orderQtys(1L));
    }

    @Test
    void updateContractQtyRefusesBadParameters() {
        SaveServiceHelper.save(new DynamicObject[] {contract(2L, 21L)});
        // The three bad inputs are an empty map, a map without the key data, and a data map with
        // no entries; each gets the same refusal.
        for (Map<String, Object> bad : new Map[] {new HashMap<>(), Collections.singletonMap("other", 1), data(null, null)}) {
            Map<String, Object> result = service.updateContractQty(bad);
            assertEquals(false, result.get("success"));
            assertEquals("illeagal parameter!", result.get("message"));
        }
        assertEquals(false, service.updateContractQty(data(21L, "three")).get("success"));
        // The non-numeric amount fails and orderqty is still 2, so a failed call writes nothing.
        assertEquals("2", orderQtys(2L));
        // An entry id that matches nothing is not an error.
        assertEquals(true, service.updateContractQty(data(99L, "1")).get("success"));
    }

    @Test
    void qtyexcessListNamesEntriesWhoseQtyIsExceeded() {
        SaveServiceHelper.save(new DynamicObject[] {contract(3L, 31L, 32L)});
        Map<Long, BigDecimal> wanted = new HashMap<>();
        wanted.put(31L, new BigDecimal("9"));
        wanted.put(32L, new BigDecimal("8"));
        // Starting from orderqty 2 and qty 10, the cut falls between 8 and 9: 2 plus 8 reaches 10
        // and is not named, while 2 plus 9 passes it and is.
        assertEquals(Collections.singletonList(31L), service.qtyexcessList(wanted));
    }

    @Test
    void executeOperateMovesOnOnlyWithTheCurrentNodesKey() {
        // Each call gets a fresh bill at node 2. Sign is node 2's key, so the bill moves to 3;
        // close belongs to node 3, so it stays at 2. Boxed 3L must equal the returned value, so an
        // Integer would fail.
        Map<String, Object> result = service.executeOperate(flowBill(), "sign");
        assertEquals(3L, result.get("currNodeId"));
        assertEquals(3L, ((DynamicObject) result.get("currNode")).getLong("id"));
        result = service.executeOperate(flowBill(), "close");
        assertEquals(2L, result.get("currNodeId"));
        assertEquals(2L, ((DynamicObject) result.get("currNode")).getLong("id"));
    }

    private static Map<String, Object> data(Long entryId, Object qty) {
        Map<Long, Object> data = new HashMap<>();
        if (entryId != null) {
            data.put(entryId, qty);
        }
        // data(null, null) leaves the inner map empty.
        return Collections.singletonMap("data", data);
    }

    private static String orderQtys(long id) {
        DynamicObject contract = BusinessDataServiceHelper.load("src_contract", "entryentity.orderqty",
                new QFilter("id", "=", id).toArray())[0];
        StringBuilder qtys = new StringBuilder();
        for (DynamicObject entry : contract.getDynamicObjectCollection("entryentity")) {
            qtys.append(qtys.length() == 0 ? "" : " ").append(entry.getBigDecimal("orderqty").toPlainString());
        }
        return qtys.toString();
    }
}
