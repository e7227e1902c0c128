/*
 * Adds no members, so all its content comes from BaseResp.
 */
package com.jallevel.speed.data.speed;

import com.jallevel.speed.data.BaseResp;

public class UpNetworkResp extends BaseResp {

}
