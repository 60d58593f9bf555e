/*
 * Empty marker type with no state, so any instance is interchangeable with another.
 */
package com.privenex.boostify.events;

public class RestartAppEvent {

}
