/*
 * Extends the BOTP relation graph for sourcing bills. Down-node data is returned unchanged when
 * isCtData(dataByBotp) holds. Otherwise a new down-node is built that keeps only the original row
 * id, and for a src_apply bill marked as a project it gains one child node per distinct project
 * found on purchase-list lines sourced from that apply. Up-node data always passes through
 * untouched.
 */
package kd.scm.src.service;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.relagraph.ExtRegisterInfo;
import kd.bos.workflow.relagraph.IBotpRelationGraphProviderExt;

/**
 * 寻源单据关联关系图扩展：为寻源申请补充关联的项目下查节点
 */
public class SrcBotpLinkService implements IBotpRelationGraphProviderExt {

	@SuppressWarnings("unchecked")
	@Override
	public <D> D getBillLinkDownNodes(String initBillEntityNumber, Long initBillPkId, String currentBillEntityNumber,
			Long currentBillPkId, ExtRegisterInfo registerInfo, D dataByBotp) {
		if (isCtData(dataByBotp)) {
			return dataByBotp;
		} else {
			BFRowLinkDownNode downNode = (BFRowLinkDownNode) dataByBotp;
			// 新建下查节点，仅沿用原节点的行ID
			BFRowLinkDownNode newDownNode = new BFRowLinkDownNode();
			// Children of the original node are not copied, so for any bill other than src_apply
			// the returned node has no children.
			newDownNode.setRowId(downNode.getRowId());
			// buildProjectData fills this child map in place; it is the same map the returned node
			// holds.
			Map<BFRowId, BFRowLinkDownNode> dataNodes = newDownNode.getTNodes();
			if ("src_apply".equals(currentBillEntityNumber)){
				buildProjectData(currentBillEntityNumber, currentBillPkId, dataNodes);
			}
			return (D) newDownNode;
		}

	}

	/**
	 * 处理项目
	 *
	 * @param currentBillEntityNumber
	 * @param currentBillPkId
	 * @param dataNodes
	 */
	private void buildProjectData(String currentBillEntityNumber, Long currentBillPkId,
			Map<BFRowId, BFRowLinkDownNode> dataNodes) {
		// Nothing is added unless the apply exists with isproject "1" or "2".
		QFilter applyFilter = new QFilter("id", "=", currentBillPkId);
		Set<String> projectType = new HashSet<>(2);
		projectType.add("1");
		projectType.add("2");
		applyFilter.and("isproject", "in", projectType);
		if (!QueryServiceHelper.exists(currentBillEntityNumber,applyFilter.toArray())){
			return;
		}
        // Purchase-list lines must come from this apply (sourcebillid compared as a string), with
        // reqsource "1", billtype "1" and a project set.
        QFilter filter = new QFilter("reqsource", "=", "1");
		filter.and("sourcebillid", "=", String.valueOf(currentBillPkId));
		filter.and("billtype", "=", "1");
		filter.and("project", ">", 0L);
		DynamicObjectCollection purlistObjs = QueryServiceHelper.query("src_purlistf7", "project,billtype,sourcebillid",
				filter.toArray());
		Set<Long> projectIdSet = new HashSet<>(8);
		for (DynamicObject purlistObj : purlistObjs) {
			Long projectId = purlistObj.getLong("project");
			if (projectId == 0L) {
				continue;
			}
			// A project named on several lines yields a single node, because add returns false for
			// repeats.
			if (!projectIdSet.add(projectId)) {
				continue;
			}
			if (null == dataNodes) {
				continue;
			}
			BFRowLinkDownNode linkDownNode = new BFRowLinkDownNode();
			BFRowId newBFRowId = new BFRowId();
			// Bill id and entry id are both the project id, and both table ids use the same fixed
			// constant.
			newBFRowId.setBillId(projectId);
			newBFRowId.setEntryId(projectId);
			newBFRowId.setMainTableId(1056515335294816256L);
			newBFRowId.setTableId(1056515335294816256L);
			linkDownNode.setRowId(newBFRowId);
			dataNodes.put(newBFRowId, linkDownNode);
		}
	}

	@Override
	public <U> U getBillLinkUpNodes(String initBillEntityNumber, Long initBillPkId, String currentBillEntityNumber,
			Long currentBillPkId, ExtRegisterInfo registerInfo, U dataByBotp) {
		// Up-nodes are handed back to BOTP unchanged.
		// 原样返回给botp
		return dataByBotp;
	}

}
