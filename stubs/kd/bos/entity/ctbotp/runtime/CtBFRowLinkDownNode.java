// Stands in for the host platform's down-node of the other relation data type.
package kd.bos.entity.ctbotp.runtime;

public class CtBFRowLinkDownNode {
}
