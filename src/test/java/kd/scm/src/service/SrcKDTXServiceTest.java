/*
 * Checks that SrcKDTXService hands dataHandleArgs to PurDataHandleService only for the event
 * srcProjectAuditAuto. The handled list's size is read first, so entries from earlier runs do not
 * matter.
 */
package kd.scm.src.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.kdtx.common.CommonParam;
import kd.scm.pbd.service.PurDataHandleService;

/**
 * The distributed-transaction step, dispatched to the purchase base-data service.
 */
class SrcKDTXServiceTest {

    @Test
    void onlySrcProjectAuditAutoHandsItsArgsOn() throws Exception {
        int before = PurDataHandleService.HANDLED.size();
        new SrcKDTXService().execute(param("srcProjectAuditAuto", "{\"billId\":7}"), null);
        // This event name is close to the real one but must add nothing, so the list grows by
        // exactly one.
        new SrcKDTXService().execute(param("srcProjectAudit", "{\"billId\":8}"), null);
        assertEquals("{\"billId\":7}", PurDataHandleService.HANDLED.get(before));
        assertEquals(before + 1, PurDataHandleService.HANDLED.size());
    }

    private static CommonParam param(String event, String args) {
        CommonParam param = new CommonParam();
        param.put("event", event);
        param.put("dataHandleArgs", args);
        return param;
    }
}
