/*
 * Runs the two upgrade steps on the real scm database through SrcServiceExample's sql and rows
 * helpers. Each test resets the tables it reads and then compares the rows. The tests show that
 * the insert step adds a zh_CN row for each id that lacks one and adds nothing on a second run,
 * that a missing table fails with the database's message, and that the big-table update fills only
 * zh_CN names.
 */
package kd.scm.src.service;

import static kd.scm.src.service.SrcServiceExample.rows;
import static kd.scm.src.service.SrcServiceExample.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;

/**
 * The upgrade steps on the real database scm.
 */
class SrcDbUpgradeServiceTest {

    @Test
    void insertAddsOneZhCnRowPerIdThatLacksOne() {
        sql("delete from t_src_indexentry");
        sql("delete from t_src_indexentry_l");
        sql("insert into t_src_indexentry values (1), (2), (3)");
        // Id 1 already has zh_CN, id 2 only en_US and id 3 nothing, so two rows are added and
        // there are 4 in all.
        sql("insert into t_src_indexentry_l values ('a', 1, 'zh_CN'), ('b', 2, 'en_US')");
        String all = "select fentryid, flocaleid, fpkid from t_src_indexentry_l order by 1, 2";
        assertTrue(new SrcDbInsertService().beforeExecuteSqlWithResult("1", "1", "scm", null).isSuccess());
        List<String> rows = rows(all);
        assertEquals(4, rows.size(), rows.toString());
        assertEquals("1 zh_CN a", rows.get(0));
        assertEquals("2 en_US b", rows.get(1));
        // The new rows get generated fpkid values, so only their prefixes are compared; sorting by
        // entry id and then locale puts en_US ahead of zh_CN for id 2.
        assertTrue(rows.get(2).startsWith("2 zh_CN ") && rows.get(3).startsWith("3 zh_CN "));
        new SrcDbInsertService().beforeExecuteSqlWithResult("1", "1", "scm", null);
        // A second run leaves exactly the same rows.
        assertEquals(rows, rows(all));
    }

    @Test
    void insertFailsWithTheDatabaseMessageWhenATableIsMissing() {
        sql("rename table t_src_bizitem_l to t_src_bizitem_l_away");
        try {
            KDBizException e = assertThrows(KDBizException.class,
                    () -> new SrcDbInsertService().beforeExecuteSqlWithResult("1", "1", "scm", null));
            assertTrue(e.getMessage().contains("t_src_bizitem_l' doesn't exist"), e.getMessage());
        } finally {
            // The table is renamed back even when the assertion fails, so later tests still find
            // it.
            sql("rename table t_src_bizitem_l_away to t_src_bizitem_l");
        }
    }

    @Test
    void bigTableUpdateFillsOnlyZhCnNames() {
        sql("delete from t_src_project");
        sql("delete from t_src_project_l");
        sql("insert into t_src_project values (1, '立项')");
        sql("insert into t_src_project_l values ('p1', 1, 'zh_CN', null), ('p2', 1, 'en_US', 'Approval')");
        assertTrue(new SrcDbBigTableUpdateService().beforeExecuteSqlWithResult("1", "1", "scm", null).isSuccess());
        // The zh_CN row p1 takes 立项 from t_src_project, and the en_US row p2 keeps its own name.
        assertEquals("[p1 立项, p2 Approval]", rows("select fpkid, fnodename from t_src_project_l order by 1").toString());
    }
}
