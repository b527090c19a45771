/*
 * Constants shared across the initialization center.
 */
package kd.hrmp.hric.common.constants;

public class AppConstants {
    /**
     * Upper bound on the sub items of one compose implementation item.
     */
    public static final int INT_TEN = 10;

    private AppConstants() {
    }
}
