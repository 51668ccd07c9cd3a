package kd.scm.src.service;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 寻源签约合同微服务接口
 */
public interface ISrcContractBillService {

    /** 签约生成合同回写：返回当前节点 currNode 及其ID currNodeId */
    Map<String, Object> executeOperate(DynamicObject srcDataEntity, String operationKey);

    /** 按 data 中的分录ID增加订单数量：返回 success 与 message */
    Map<String, Object> updateContractQty(Map<String, Object> map);

    /** 订单关联数量校验：返回超出签约数量的分录ID */
    List<Long> qtyexcessList(Map<Long, BigDecimal> parammap);
}
