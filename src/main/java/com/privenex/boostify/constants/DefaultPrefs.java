/*
 * Default values for scrolling, widget transparency, volume-button acceleration, shake widget and
 * server auto-start preferences, held as interface constants.
 */
package com.privenex.boostify.constants;

public interface DefaultPrefs {


    int SCROLL_ACCELERATION = 27;
    int VERTICAL_SCROLLING_SPEED = 75;
    int HORIZONTAL_SCROLLING_SPEED = 40;
    int SCROLL_DECELERATION =  70;
    int WIDGET_TRANSPARENCY = 90;
    boolean INVERT_DIRECTION  = false;
    boolean SCROLL_ACCELERATION_BY_VOLUME_BUTTONS  = false;
    boolean ONE_SHAKE_WIDGET  = false;
    boolean AUTOSTART_SERVER_ON_APP_OPENING  = false;

}
