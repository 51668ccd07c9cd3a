// Stands in for the host platform's row id of the other relation data type.
package kd.bos.entity.ctbotp.runtime;

public class CtBFRowId {
}
