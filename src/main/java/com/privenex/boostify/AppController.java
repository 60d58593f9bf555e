/*
 * Adds ad access and a permission check to the upgrade-access contract.
 */
package com.privenex.boostify;

import com.privenex.boostify.ad.AdHelper;

public interface AppController extends ProController {
    AdHelper adHelper();
    boolean checkConstraints();
}
