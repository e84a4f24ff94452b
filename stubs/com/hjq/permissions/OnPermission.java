/*
 * Stand-in for XXPermissions' com.hjq.permissions.OnPermission: the answer to a request.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {

    /** Some or, when all is true, every permission asked for is granted. */
    void hasPermission(List<String> granted, boolean all);

    /** Some are denied; never means Android will not ask for them again. */
    void noPermission(List<String> denied, boolean never);
}
