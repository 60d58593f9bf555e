package com.privenex.boostify;

import com.privenex.boostify.pro.Upgrader;

/**
 * Gives access to the activity's shared Upgrader for the upgrade flow.
 */
public interface ProController {
    Upgrader upgrader();
}
