// Stands in for the host platform's relation-graph up-node.
package kd.bos.entity.botp.runtime;

public class BFRowLinkUpNode {
}
