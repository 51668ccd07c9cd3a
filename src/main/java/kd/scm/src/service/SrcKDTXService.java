/*
 * Eventual-consistency step of a distributed transaction: for the event "srcProjectAuditAuto" it
 * passes dataHandleArgs to PurDataHandleService.doPurDataHandle in the scm/pbd business service.
 * Any other event does nothing, and the result is always null.
 */
package kd.scm.src.service;

import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 寻源分布式事务最终一致性服务
 *
 */
public class SrcKDTXService extends EventualConsistencyService {


    @Override
    public DtxResponse execute(Object param, Object lastReturn) throws Exception {
        // param must be a CommonParam or the cast throws; errors from the service call propagate
        // to the transaction framework.
        CommonParam commonParam = (CommonParam)param;
        String event =commonParam.getString("event");
        if ("srcProjectAuditAuto".equals(event)) {//寻源立项自动审核处理
            String dataHandleArgs = commonParam.getString("dataHandleArgs");
            DispatchServiceHelper.invokeBizService("scm", "pbd", "PurDataHandleService",
                    "doPurDataHandle", new Object[] {dataHandleArgs});
        } 
        return null;
    }
}
