// Stands in for the host platform's relation-graph down-node: a row id and its child nodes.
package kd.bos.entity.botp.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

public class BFRowLinkDownNode {

    private BFRowId rowId;
    private final Map<BFRowId, BFRowLinkDownNode> tNodes = new LinkedHashMap<>();

    public BFRowId getRowId() {
        return rowId;
    }

    public void setRowId(BFRowId rowId) {
        this.rowId = rowId;
    }

    public Map<BFRowId, BFRowLinkDownNode> getTNodes() {
        return tNodes;
    }
}
