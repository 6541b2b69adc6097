/*
 * Stand-in for the Naver login SDK's result handler. The first commit already holds this handler as
 * com.evtato.tagcp.CpHandler (run(boolean) gets msg.what == 1), so it adds nothing to it.
 */
package com.nhn.android.naverlogin;

import com.evtato.tagcp.CpHandler;

public abstract class OAuthLoginHandler extends CpHandler {
}
