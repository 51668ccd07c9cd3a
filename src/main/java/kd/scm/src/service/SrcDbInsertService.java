/*
 * Upgrade hook that makes sure each id in a set of SRC tables has a zh_CN row in its multilingual
 * table. For each source table and id column, upgrade reads the ids that already have a zh_CN row,
 * then inserts (id, new FPKID, 'zh_CN') for every other source id, in batches on the "scm" route.
 * The tables are handled in a fixed sequence, so the first failure stops the remaining ones and
 * becomes a KDBizException.
 */
package kd.scm.src.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 为缺少中文多语言行的数据补插多语言表记录(SRC)
 */
public class SrcDbInsertService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(SrcDbInsertService.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();

        result.setEl("warning");// 警告
        StringBuilder pProcessInfo = new StringBuilder();
        try {
            // 日志
            result.setLog("start upgrade srctable");   

             // Entry tables are keyed by fentryid or fdetailid and header tables by fid. The
             // second argument is never read by upgrade, and the route is always "scm" whatever
             // dbKey is passed.
             this.upgrade("scm", "src_index", "fentryid", "t_src_indexentry", "t_src_indexentry_l", pProcessInfo);
             this.upgrade("scm", "src_scheme", "fentryid", "t_src_schemeindex", "t_src_schemeindex_l", pProcessInfo);
             this.upgrade("scm", "src_schemerulef7", "fdetailid", "t_src_schemerule", "t_src_schemerule_l", pProcessInfo);
             this.upgrade("scm", "src_expert", "fentryid", "t_src_expertaptitude", "t_src_expertaptitude_l", pProcessInfo);
            
             this.upgrade("scm", "src_bizscheme", "fentryid", "t_src_bizschemeentry", "t_src_bizschemeentry_l", pProcessInfo);
            

             this.upgrade("scm", "src_index", "fid", "t_src_index", "t_src_index_l", pProcessInfo);
            	
             this.upgrade("scm", "src_expertgrade", "fid", "t_src_grade", "t_src_grade_l", pProcessInfo);
             this.upgrade("scm", "src_openscheme", "fid", "t_src_openscheme", "t_src_openscheme_l", pProcessInfo);

             this.upgrade("scm", "src_bizscheme", "fid", "t_src_bizscheme", "t_src_bizscheme_l", pProcessInfo);

             this.upgrade("scm", "src_bizitem", "fid", "t_src_bizitem", "t_src_bizitem_l", pProcessInfo);

            result.setSuccess(true);
            return result;// 返回执行状态信息
        } catch (Exception e) {
            // upgrade never writes to pProcessInfo, so the error info is just the exception
            // message.
            result.setErrorInfo(pProcessInfo.append(e.getMessage()).toString());
            result.setSuccess(false);// 执行失败
            throw new KDBizException(result.getErrorInfo());// 出错抛出异常
        }
    }

    /**
     * 
     * @param dbKey 数据库源
     * @param billname 单据标识
     * @param idFiledName 关联数据库表的字段名
     * @param srcTableName 数据源表名
     * @param tarTablename 拷贝到的新的表名
     * @param pProcessInfo 信息收集
     * @return
     */
    public boolean upgrade(String dbKey, String billname, String idFiledName, String srcTableName,String tarTablename,
                           StringBuilder pProcessInfo) {

        // 查询到后进行数据迁移
        final int pageSize = 2000;
        // 从主表找到数据
        StringBuilder selectSql = new StringBuilder();
        selectSql.append("select ").append(idFiledName); 
        selectSql.append(" from  ").append(srcTableName);

        StringBuilder insertSql = new StringBuilder();
        // The three parameters are bound in column order: id, generated FPKID, locale.
        insertSql.append("insert ").append(tarTablename).append(" ( ").append(idFiledName);
        insertSql.append(", FPKID ,FLOCALEID ");
        insertSql.append(" )");  
        insertSql.append(" values ( ?,?,? ");
        insertSql.append(" )");
        
        // 已存在中文行的ID，不再插入
        String selectFromTarSql = "select " + idFiledName + " from  " + tarTablename + " where flocaleid = 'zh_CN'";
        Set<Long> tarIds = new HashSet<>(16);
        DataSet tarDs = this.getDataSet(dbKey, selectFromTarSql);
        try {
        	while (tarDs.hasNext()) {	
        		 Row row = tarDs.next();
        		 long id = row.getLong(idFiledName);
        		 tarIds.add(id);
        		}
        } finally {
            if (tarDs != null) {
                tarDs.close();
            }
        }
        DataSet srcDs = this.getDataSet(dbKey, selectSql.toString());
        try {
        	 // The count runs on a copy so srcDs can still be iterated, and one id string is
        	 // generated per counted row, enough for every row that might be inserted.
        	 int count = srcDs.copy().count(idFiledName, true);
           String[] ids = ID.genStringIds(count);

            List<Object[]> allParamsList = new ArrayList(2048);
            int i = 0;
            while (srcDs.hasNext()) {
                Row row = srcDs.next();
                List<Object> paramsList = new ArrayList(3);
                long id = row.getLong(idFiledName);
                // Skipped rows do not advance i, so generated ids are used in order with no gaps.
                if(tarIds.contains(id)){
                	continue;
                }
                paramsList.add(id);
                // Example: with source ids 10, 11 and 12, and 11 already present, the rows
                // inserted are (10, ids[0], zh_CN) and (12, ids[1], zh_CN).
                paramsList.add(ids[i]);
                i++;
                paramsList.add("zh_CN");
                
                allParamsList.add(paramsList.toArray());
                // 分批执行，避免单批数据量过大
                if (allParamsList.size() > pageSize) {
                    this.insertBatch(dbKey, insertSql.toString(), allParamsList);
                    allParamsList.clear();
                }
            }
            if (allParamsList.size() > 0) {
                this.insertBatch(dbKey, insertSql.toString(), allParamsList);
            }
        } finally {
            if (srcDs != null) {
                // Closing in finally releases the source dataset even when an insert batch throws.
                srcDs.close();
            }
        }
        return true;
    }

    /**
     * 批量插入数据库
     * @param dbKey
     * @param insertSql
     * @param paramsList
     */
    private void insertBatch(String dbKey, String insertSql, List<Object[]> paramsList) {
        // 指定DBRoute
        DBRoute dbRoute = DBRoute.of(dbKey);
        DB.executeBatch(dbRoute, insertSql, paramsList);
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
