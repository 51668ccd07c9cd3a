/*
 * Checks SrcBotpLinkService against applies and purchase-list rows saved in the platform's store.
 * For an apply with isproject 1, the down-node gains one child per distinct project among rows of
 * bill type 1 that name that apply as their source. Other applies and bills get a node with no
 * children. Down-nodes of the other relation type, and up-nodes, come back as the very object
 * passed in. linkDown seeds a child first, so every case also shows that the returned node drops
 * earlier children and keeps the root row id.
 */
package kd.scm.src.service;

import static kd.scm.src.service.SrcServiceExample.apply;
import static kd.scm.src.service.SrcServiceExample.purlist;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.ctbotp.runtime.CtBFRowLinkDownNode;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The relation-graph extension on applies and purchase-list rows saved in the platform's store.
 */
class SrcBotpLinkServiceTest {

    private final SrcBotpLinkService service = new SrcBotpLinkService();

    @Test
    void projectApplyGainsOneNodePerProject() {
        // Rows 11 and 12 share project 8001, which makes one node. Row 14 has bill type 2 and row
        // 15 names apply 501, so neither adds a node, and the result is 8001 and 8002.
        SaveServiceHelper.save(new DynamicObject[] {apply(500L, "1"), purlist(11L, 500L, "1", 8001L),
                purlist(12L, 500L, "1", 8001L), purlist(13L, 500L, "1", 8002L), purlist(14L, 500L, "2", 8003L),
                purlist(15L, 501L, "1", 8004L)});
        BFRowLinkDownNode down = linkDown("src_apply", 500L);
        // A TreeSet sorts the ids, so the comparison does not depend on the order of the children.
        Set<Long> projects = new TreeSet<>();
        for (BFRowId rowId : down.getTNodes().keySet()) {
            projects.add(rowId.getBillId());
            // Every child's row id carries the same table id.
            assertEquals(1056515335294816256L, rowId.getTableId());
            // Each map key is the same object as its child's own row id.
            assertSame(rowId, down.getTNodes().get(rowId).getRowId());
        }
        assertEquals("[8001, 8002]", projects.toString());
    }

    @Test
    void otherAppliesAndBillsGetABareNode() {
        SaveServiceHelper.save(new DynamicObject[] {apply(600L, "0"), purlist(16L, 600L, "1", 8101L)});
        // An apply with isproject 0 gets no children even though a matching row names it.
        assertTrue(linkDown("src_apply", 600L).getTNodes().isEmpty());
        assertTrue(linkDown("src_project", 600L).getTNodes().isEmpty());
        CtBFRowLinkDownNode ct = new CtBFRowLinkDownNode();
        assertSame(ct, service.getBillLinkDownNodes("src_apply", 1L, "src_apply", 600L, null, ct));
        BFRowLinkUpNode up = new BFRowLinkUpNode();
        assertSame(up, service.getBillLinkUpNodes("src_apply", 1L, "src_apply", 600L, null, up));
    }

    /** Links down from a node that holds a child already, which the result must not carry. */
    private BFRowLinkDownNode linkDown(String bill, long pk) {
        BFRowLinkDownNode node = new BFRowLinkDownNode();
        node.setRowId(new BFRowId());
        // The seeded child sits under a new row id; the result must not contain it.
        node.getTNodes().put(new BFRowId(), new BFRowLinkDownNode());
        BFRowLinkDownNode down = service.getBillLinkDownNodes(bill, pk, bill, pk, null, node);
        assertSame(node.getRowId(), down.getRowId());
        return down;
    }
}
