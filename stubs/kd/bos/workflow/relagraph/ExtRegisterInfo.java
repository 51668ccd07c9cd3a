// Stands in for the host platform's registration of a relation-graph extension.
package kd.bos.workflow.relagraph;

public class ExtRegisterInfo {
}
