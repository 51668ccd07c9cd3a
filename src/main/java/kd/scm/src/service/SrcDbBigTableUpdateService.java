/*
 * Upgrade hook that runs before SQL scripts and copies fnodename from each t_src_project row into
 * the zh_CN row of t_src_project_l with the same fid, always on the "scm" route. upgrade builds a
 * SELECT and a parameterised UPDATE from the field list, reads the source rows once and runs the
 * updates in batches. A failure becomes a KDBizException carrying the message.
 */
package kd.scm.src.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 数据库大表字段同步到多语言表(SRC)
 */
public class SrcDbBigTableUpdateService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(SrcDbBigTableUpdateService.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();

        // Level "warning" is set up front and left in place on success as well.
        result.setEl("warning");// 警告
        StringBuilder pProcessInfo = new StringBuilder();
        try {
            // 日志
            result.setLog("start upgrade mallgoods");

            List<String> filedList =new ArrayList<String>(1);
            filedList.add("fnodename");
            // The route is always "scm"; the dbKey argument is not used.
            this.upgrade("scm", filedList, "fid", "t_src_project", "t_src_project_l",pProcessInfo);

            result.setSuccess(true);
            return result;// 返回执行状态信息
        } catch (Exception e) {
            // upgrade never writes to pProcessInfo, so the error info here is just the exception
            // message.
            result.setErrorInfo(pProcessInfo.append(e.getMessage()).toString());
            result.setSuccess(false);// 执行失败
            throw new KDBizException(result.getErrorInfo());// 出错抛出异常
        }
    }

    /**
     * 
     * @param dbKey 数据库源
     * @param filedList 要更新的字段名
     * @param idFiledName 关联数据库表的字段名
     * @param srcTableName 数据源表名
     * @param tarTablename 拷贝到的新的表名
     * @param pProcessInfo 信息收集
     * @return
     */
    public boolean upgrade(String dbKey, List<String> filedList,
                           String idFiledName, String srcTableName,String tarTablename,
                           StringBuilder pProcessInfo) {

        // 查询到后进行数据迁移
        final int pageSize = 2000;
        // 从主表找到数据
        StringBuilder selectSql = new StringBuilder();
        selectSql.append("select ").append(idFiledName);
        for (String filed : filedList) {
            selectSql.append(", ").append(filed);
        }
        selectSql.append(" from  ").append(srcTableName);

        StringBuilder updateSql = new StringBuilder();
        // Parameters are ordered as the id, then each listed field, then the id again for the
        // where clause. With one field this reads "update t_src_project_l set fid = ? , fnodename
        // = ? where fid = ? and flocaleid = 'zh_CN'" with [fid, fnodename, fid]; the id is set to
        // its own value.
        updateSql.append("update ").append(tarTablename).append(" set ").append(idFiledName)
                .append(" = ? ");
        for (String filed : filedList) {
            updateSql.append(", ").append(filed).append(" = ? ");
        }
        // Only zh_CN rows are changed; a source id with no zh_CN row in the target changes
        // nothing.
        updateSql.append(" where  ").append(idFiledName).append(" = ? ").append("and flocaleid = 'zh_CN'");

        DataSet srcDs = this.getDataSet(dbKey, selectSql.toString());
        try {

            List<Object[]> allParamsList = new ArrayList(2048);
            while (srcDs.hasNext()) {

                Row row = srcDs.next();
                List<Object> paramsList = new ArrayList(filedList.size() + 2);

                // Values are taken by column name, so the names in filedList must match the
                // selected columns.
                paramsList.add(row.get(idFiledName));
                for (String filed : filedList) {
                    paramsList.add(row.get(filed));
                }
                paramsList.add(row.get(idFiledName));
                allParamsList.add(paramsList.toArray());
                // 分批执行，避免单批数据量过大
                if (allParamsList.size() > pageSize) {
                    this.updateBatch(dbKey, updateSql.toString(), allParamsList);
                    allParamsList.clear();
                }
            }
            if (allParamsList.size() > 0) {
                this.updateBatch(dbKey, updateSql.toString(), allParamsList);
            }
        } finally {
            // Closing in finally releases the dataset even when a batch update throws.
            if (srcDs != null) {
                srcDs.close();
            }
        }
        return true;
    }

    /**
     * 批量执行SQL
     * @param dbKey
     * @param updateSql
     * @param paramsList
     */
    private void updateBatch(String dbKey, String updateSql, List<Object[]> paramsList) {
        // 指定DBRoute
        DBRoute dbRoute = DBRoute.of(dbKey);
        DB.executeBatch(dbRoute, updateSql, paramsList);
    }

    /**
     * 查询数据集
     * @param dbKey
     * @param sql
     * @return
     */
    private DataSet getDataSet(String dbKey, String sql) {
        // 指定DBRoute
        DBRoute dbRoute = DBRoute.of(dbKey);
        return DB.queryDataSet(RequestContext.get().getTraceId(), dbRoute, sql);
    }

}
