/*
 * Builds the filters that many queries share. Each call returns a new filter, since and() changes
 * the filter it is called on.
 */
package kd.hrmp.hric.common.util;

import kd.bos.orm.query.QFilter;

public class QFilterUtils {
    public static QFilter getNumberEqFilter(String number) {
        return new QFilter("number", "=", number);
    }

    /**
     * Enabled records have enable "1".
     */
    public static QFilter getEnableQFilter() {
        return new QFilter("enable", "=", "1");
    }

    public static QFilter getNotOnlyHisVersionQFilter() {
        return new QFilter("onlyhisversion", "=", false);
    }
}
