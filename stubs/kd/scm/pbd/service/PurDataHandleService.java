// Stands in for the purchase base-data app's service: logs each args string and keeps it.
package kd.scm.pbd.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class PurDataHandleService {

    /** The args strings handed in, in order. */
    public static final List<String> HANDLED = new CopyOnWriteArrayList<>();

    private static final Log log = LogFactory.getLog(PurDataHandleService.class);

    public void doPurDataHandle(String args) {
        log.info("doPurDataHandle: " + args);
        HANDLED.add(args);
    }
}
