/*
 * Has no state: an instance carries meaning only through its type.
 */
package com.jallevel.speed.data.event;

public class OpenSpeedStatus {

    public OpenSpeedStatus(){

    }
}
