// Stands in for the host platform's distributed-transaction step response.
package kd.bos.kdtx.common.invoke;

public class DtxResponse {
}
