/*
 * Lets a class expose its ActionParamsDialog listener registry.
 */
package com.privenex.boostify.prefs;

public interface ActionParamsInterface {

   ActionParamsDialog listeners();
}
