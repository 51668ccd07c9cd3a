/*
 * Runs each sourcing service once on a small input and prints what comes back, in four steps that
 * share the scm database and the platform's save store. Step one empties and refills four tables
 * with SQL, runs the insert and big-table update steps, and prints the language tables. Step two
 * saves two contracts and calls the contract service. Step three saves an apply with purchase-list
 * rows and asks the link service for down-nodes. Step four runs the distributed-transaction step
 * on that apply's id. The tests import the static builders and the sql and rows helpers.
 */
package kd.scm.src.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Does the platform's part for each job once, on a little input, and prints what came back.
 */
public class SrcServiceExample {

    public static void main(String[] args) throws Exception {
        // 1. upgrade steps on the database scm
        sql("delete from t_src_index");
        // Each language table is emptied along with its base table, so every run starts from the
        // same rows.
        sql("delete from t_src_index_l");
        sql("delete from t_src_project");
        sql("delete from t_src_project_l");
        sql("insert into t_src_index values (1), (2), (3)");
        // Id 1 has a zh_CN row, id 2 only an en_US row and id 3 none; the print below shows what
        // the insert step does in each case.
        sql("insert into t_src_index_l values ('i1', 1, 'zh_CN'), ('i2', 2, 'en_US')");
        sql("insert into t_src_project values (1, '立项'), (2, '评标')");
        // Both zh_CN names start null, and project 2 also has a named en_US row; the upgrade test
        // shows that only zh_CN rows take their name from t_src_project.
        sql("insert into t_src_project_l values ('p1', 1, 'zh_CN', null), ('p2', 2, 'zh_CN', null),"
                + " ('p3', 2, 'en_US', 'Bid evaluation')");
        // The results are dropped, but a failing step throws, as the upgrade test shows for a
        // missing table, and that ends the run before anything is printed.
        new SrcDbInsertService().beforeExecuteSqlWithResult("1", "1", "scm", null);
        new SrcDbBigTableUpdateService().beforeExecuteSqlWithResult("1", "1", "scm", null);
        // Each row prints its selected columns joined by a space, such as 1 zh_CN; a null name
        // prints as null.
        System.out.println("t_src_index_l: " + rows("select fid, flocaleid from t_src_index_l order by 1, 2"));
        System.out.println("t_src_project_l: " + rows("select fid, flocaleid, fnodename from t_src_project_l order by 1, 2"));

        // 2. contract micro-service
        SaveServiceHelper.save(new DynamicObject[] {contract(1L, 11L, 12L), contract(2L, 21L)});
        // Entry 11 gets a String and entry 21 a BigDecimal; the test shows 3 raising entry 11's
        // stored orderqty from 2 to 5.
        Map<Long, Object> data = new HashMap<>();
        data.put(11L, "3");
        data.put(21L, new BigDecimal("5"));
        ISrcContractBillService contracts = new ISrcContractBillServiceImpl();
        // The map of entry ids to amounts must sit under the key data.
        System.out.println("updateContractQty: " + contracts.updateContractQty(Collections.singletonMap("data", data)));
        Map<Long, BigDecimal> wanted = new HashMap<>();
        wanted.put(11L, new BigDecimal("6"));
        // Entry 11 now has orderqty 5 and entry 12 still has 2, so the same wanted 6 is checked
        // from two different starting points against qty 10.
        wanted.put(12L, new BigDecimal("6"));
        System.out.println("qtyexcessList: " + contracts.qtyexcessList(wanted));
        // The bill is at node 2, whose key is sign, so the current node moves on and this prints
        // 3.
        System.out.println("executeOperate: " + contracts.executeOperate(flowBill(), "sign").get("currNodeId"));

        // 3. relation graph: a project apply whose purchase list names two projects
        SaveServiceHelper.save(new DynamicObject[] {apply(100L, "1"), purlist(1L, 100L, "1", 7001L),
                purlist(2L, 100L, "1", 7002L)});
        BFRowLinkDownNode node = new BFRowLinkDownNode();
        node.setRowId(new BFRowId());
        node = new SrcBotpLinkService().getBillLinkDownNodes("src_apply", 100L, "src_apply", 100L, null, node);
        // Both rows name apply 100 with bill type 1 and different projects, so the link test's
        // rule gives one child for each: 7001 and 7002.
        node.getTNodes().keySet().forEach(id -> System.out.println("down-node: project " + id.getBillId()));

        // 4. distributed-transaction step
        CommonParam param = new CommonParam();
        // Only this event hands dataHandleArgs on to the purchase data service.
        param.put("event", "srcProjectAuditAuto");
        param.put("dataHandleArgs", "{\"billId\":100}");
        new SrcKDTXService().execute(param, null);
    }

    /** A contract whose entries have qty 10 and orderqty 2. */
    static DynamicObject contract(long id, long... entryIds) {
        // Entries go into entryentity, which DynamicObject creates on first read; contract(1L,
        // 11L, 12L) gives two entries, each with qty 10 and orderqty 2.
        DynamicObject contract = object("src_contract", id);
        for (long entryId : entryIds) {
            DynamicObject entry = object("entryentity", entryId);
            entry.set("qty", BigDecimal.TEN);
            entry.set("orderqty", new BigDecimal("2"));
            contract.getDynamicObjectCollection("entryentity").add(entry);
        }
        return contract;
    }

    /** A bill at node 2 of 3, node 1 finished; the nodes complete with audit, sign and close. */
    static DynamicObject flowBill() {
        DynamicObject bill = object("src_project", 1L);
        bill.set("billno", "SRC-001");
        bill.set("currentnode", 2L);
        String[] keys = {"audit", "sign", "close"};
        // Node ids follow the row index plus one, so currentnode 2 is the sign row. Under
        // SrcBidCompTplUtil's rules, sign marks that row finished and node 3, the first unfinished
        // row, becomes current. Close matches no current row, so node 2 stays.
        for (int i = 0; i < keys.length; i++) {
            DynamicObject row = object("flowentry", i + 1L);
            row.set("node", object("src_flownode", i + 1L));
            row.set("operationkey", keys[i]);
            row.set("finished", i == 0);
            bill.getDynamicObjectCollection("flowentry").add(row);
        }
        return bill;
    }

    static DynamicObject apply(long id, String isproject) {
        DynamicObject apply = object("src_apply", id);
        apply.set("isproject", isproject);
        return apply;
    }

    static DynamicObject purlist(long id, long applyId, String billtype, long project) {
        DynamicObject row = object("src_purlistf7", id);
        row.set("reqsource", "1");
        // The apply id is stored as a String, so apply 500 becomes "500"; the link test ties rows
        // to their apply through this value.
        row.set("sourcebillid", String.valueOf(applyId));
        row.set("billtype", billtype);
        row.set("project", project);
        return row;
    }

    private static DynamicObject object(String entityName, long id) {
        DynamicObject object = new DynamicObject(entityName);
        // The id is stored as a Long, so both getLong and QFilter's numeric comparison can read
        // it.
        object.set("id", id);
        return object;
    }

    static void sql(String sql) {
        // A batch holding one empty parameter array runs the statement once with no parameters; an
        // empty list would add no batch and run nothing.
        DB.executeBatch(DBRoute.of("scm"), sql, Collections.singletonList(new Object[0]));
    }

    /** Each row's columns, as named in the select list, joined by a space. */
    static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        DataSet dataSet = DB.queryDataSet("example", DBRoute.of("scm"), sql);
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            StringBuilder text = new StringBuilder();
            // The column names are the text between select plus its trailing space (7 characters)
            // and the first " from", split on ", "; select fid, flocaleid from gives fid and
            // flocaleid. An alias or other spacing gives a name that reads as null.
            for (String column : sql.substring(7, sql.indexOf(" from")).split(", ")) {
                text.append(text.length() == 0 ? "" : " ").append(row.get(column));
            }
            rows.add(text.toString());
        }
        return rows;
    }
}
