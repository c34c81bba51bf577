/*
 * Subclasses JCommonService unchanged, giving the SDK's common service a class here.
 */
package com.fenvirel.msgpush.service;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {

}
