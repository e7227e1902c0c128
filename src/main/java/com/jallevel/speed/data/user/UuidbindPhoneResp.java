/*
 * A reply type that adds no fields to BaseResp.
 */
package com.jallevel.speed.data.user;

import com.jallevel.speed.data.BaseResp;

/**
 * Declares nothing, so only BaseResp's own fields carry data.
 */
public class UuidbindPhoneResp extends BaseResp {

}
