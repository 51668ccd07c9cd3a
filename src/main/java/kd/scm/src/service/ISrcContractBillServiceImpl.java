/*
 * Handles sign-up contract (src_contract) services. executeOperate advances the current flow node
 * of a source entity through SrcBidCompTplUtil and returns that node and its id. updateContractQty
 * checks a request whose "data" entry maps contract entry ids to quantities, then updateQty adds
 * each quantity to the matching entry's orderqty and saves the contracts. qtyexcessList answers
 * the matching question before ordering: which entries would have orderqty above qty once the
 * given amounts were added. Both quantity paths treat orderqty as the running total ordered
 * against an entry's qty.
 */
package kd.scm.src.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.src.common.util.SrcBidCompTplUtil;

/**
 * 寻源签约合同微服务
 *
 */
public class ISrcContractBillServiceImpl implements ISrcContractBillService {

    private static final long serialVersionUID = 1L;
    
    private static Log log = LogFactory.getLog(ISrcContractBillServiceImpl.class);
    

    @Override
    public Map<String, Object> executeOperate(DynamicObject srcDataEntity, String operationKey) {
        log.info(String.format("【签约生成合同回写】 -> 微服务接口执行开始 -> %1$s", srcDataEntity.getString("billno")));
        // The flow entry node is updated for this operation first and currentnode is recomputed
        // second, and the node and currentnode are read only after both, so the returned map
        // carries the post-update values.
        SrcBidCompTplUtil.updateCurrFlowEntryNode(srcDataEntity, operationKey);
        SrcBidCompTplUtil.updateCurrentNode(srcDataEntity);
        DynamicObject currNode = SrcBidCompTplUtil.getCurrNode(srcDataEntity, false);
        Object currNodeId = srcDataEntity.get("currentnode");
        // 返回更新后的当前节点及其ID
        Map<String, Object> result = new HashMap<>(8);
        result.put("currNode", currNode);
        result.put("currNodeId", currNodeId);
        log.info(String.format("【签约生成合同回写】 -> 微服务接口执行结束 -> %1$s", srcDataEntity.getString("billno")));
        return result;
    }
    
	@Override
	public Map<String, Object> updateContractQty(Map<String, Object> map) {
		Map<String, Object> resultMap = new HashMap<>();
		// An empty request, or one without a "data" key, returns success=false with a message and
		// touches no data; an empty "data" map is refused the same way below.
		if (map.isEmpty() || !map.containsKey("data")) {
			resultMap.put("message", "illeagal parameter!");
			resultMap.put("success", false);
		} else {
			log.info("更新签约单分录数量参数：" + map);
			// Keys must be Long entry ids to match the query results; each value only needs a
			// toString that parses as a BigDecimal.
			Map<Long, Object> dataMap = (Map<Long, Object>) map.get("data");
			if (dataMap.isEmpty()) {
				resultMap.put("message", "illeagal parameter!");
				resultMap.put("success", false);
			} else {
				updateQty(dataMap, resultMap);
			}
		}
		return resultMap;
	}
    
    /**
     * 更新签约单分录数量
     * @param dataMap 分录ID与本次增加的订单数量
     * @param resultMap 返回结果
     * @return 更新结果
     */
    private boolean updateQty(Map<Long, Object> dataMap, Map<String, Object> resultMap) {
        // Works in two passes: it finds the contracts owning the requested entries, then loads and
        // saves those whole contracts. Any exception in either pass is caught below, so callers
        // see failure only through resultMap, never as a throw.
        try {
            // 查询合同分录
        	Set<Long> availablePks = new HashSet<>();
            // Returns one row per matching entry, so a contract with several requested entries
            // appears several times; the set keeps each contract id once.
            DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "src_contract", "id,entryentity.id entryid", 
            		new QFilter[] {new QFilter("entryentity.id","in",dataMap.keySet())}, "id");
            try {
	            while (dataSet.hasNext()) {
	            	Row row = dataSet.next();
	            	Long id = row.getLong("id");
	            	Long entryId = row.getLong("entryid");
	            	if (dataMap.containsKey(entryId)) {
	            		availablePks.add(id);
	            	}
	            }
            } finally {
            	// Closing in finally releases the dataset even if reading a row throws.
            	if (dataSet != null) {
            		dataSet.close();
            	}
			}
            // When no entry matches, nothing is updated and the call counts as a success.
            if(availablePks.isEmpty()) {
            	resultMap.put("success", true);
            	return true;
            }
            
            // Loading by contract id brings in every entry of each contract, so entries absent
            // from dataMap are skipped by the null check and keep their orderqty. Example:
            // orderqty 5 and a value of "3" become 8; a negative value lowers the total.
            DynamicObject[] contracts = BusinessDataServiceHelper.load("src_contract","entryentity.orderqty,entryentity.qty",
            		new QFilter[] {new QFilter("id", "in", availablePks)});
            for (DynamicObject contract : contracts) {
            	DynamicObjectCollection entryentity = contract.getDynamicObjectCollection("entryentity");
            	for (DynamicObject row : entryentity) {
            		Long entryPk = row.getLong("id");
            		Object dataObj = dataMap.get(entryPk);
            		if(dataObj != null) {
            			row.set("orderqty", row.getBigDecimal("orderqty").add(new BigDecimal(dataObj.toString())));
            		}
				}
			}
            
            // All contracts are saved in one call after every entry is adjusted; a failure here
            // reaches the catch with success=false and the exception message.
            SaveServiceHelper.save(contracts);
            resultMap.put("success", true);
            resultMap.put("message", ResManager.loadKDString("签约单数量已更新。",
            "ISrcContractBillServiceImpl_2", "scm-src-mservice", new Object[0]));
            return true;
        } catch (Exception e) {
            resultMap.put("success", false);
            resultMap.put("message", e.getMessage());
            log.error(ExceptionUtil.getStackTrace(e));
            return false;
        }
    }

    @Override
    public List<Long> qtyexcessList(Map<Long, BigDecimal> parammap) {
        log.info("订单关联数量校验请求参数："+parammap);
        // Example: an entry with qty 10 and orderqty 8 is reported for a request of 3, since 10 <
        // 11, but not for 2, since 10 equals 10. Requested ids with no matching entry return no
        // row and are never reported.
        List<Long> resultIds = new ArrayList<>();
        Set<Long> keySet = parammap.keySet();
        QFilter filter = new QFilter("entryentity.id", "in", keySet);
        DynamicObjectCollection entries = QueryServiceHelper.query("src_contract","id,entryentity.id entryid,entryentity.qty qty,entryentity.orderqty orderqty",filter.toArray());
        for (DynamicObject entry : entries) {
            BigDecimal qty = entry.getBigDecimal("qty");
            BigDecimal orderqty = entry.getBigDecimal("orderqty");
            if(qty.compareTo(orderqty.add(parammap.get(entry.getLong("entryid")))) < 0) {
                resultIds.add(entry.getLong("entryid"));
            }
        }
        return resultIds;
    }
}
