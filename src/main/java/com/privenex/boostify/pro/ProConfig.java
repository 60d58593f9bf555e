/*
 * Holds the in-app product identifier for the permanent pro upgrade.
 */
package com.privenex.boostify.pro;

final public class ProConfig {

    public static final String SKU_PRO = "com.privenex.boostify.permanent.pro";

}
