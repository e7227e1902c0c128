/*
 * Declares no members, so it carries exactly what BaseResp defines.
 */
package com.jallevel.speed.data.speed;

import com.jallevel.speed.data.BaseResp;

public class OrderQualificationResp extends BaseResp {
}
