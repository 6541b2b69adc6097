/*
 * Broadcast receiver that records an install referrer once, reports the install through
 * TATracking, and then passes the same intent to other receivers listed in its own manifest
 * metadata. The first referrer is saved with InternalStorage, so a later broadcast finds it stored
 * and returns before tracking or forwarding. The application ID and develop-mode flag are read
 * from application metadata. Develop mode switches on the shared FEATURES.SUPPORT_DEVLOPMODE flag,
 * which CpManager uses to choose how much to log.
 */
package com.evtato.tagcp;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.evtato.tagcp.common.BUILDS;
import com.evtato.tagcp.common.DeviceAppInfo;
import com.evtato.tagcp.common.FEATURES;
import com.evtato.tagcp.common.InternalStorage;
import com.evtato.tagcp.common.LOG;
import com.evtato.tracking.TATracking;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.debug(">> onReceive");
        LOG.debug("++ TACCP Library VERSION         : " + BUILDS.VERSION);
        LOG.debug("++ TACCP Library DATE            : " + BUILDS.BUILD_DATE);
        // Stays "" only when the intent has no extras, and that empty string passes the null check
        // below, so it is saved and tracked; getString returns null when the key is absent, which
        // skips all later work.
        String referrer = "";
        Bundle bundle = intent.getExtras();
        if (bundle != null){

            referrer = bundle.getString("referrer");
        }
        LOG.debug("++ referrer == " + referrer);

        // A stored non-empty referrer means the install was already handled, so repeated
        // broadcasts do nothing, forwarding included.
        String referrerValue = InternalStorage.getReferrer(context);
        if ( !TextUtils.isEmpty(referrerValue) ) {
            LOG.debug("++ referrer value exist");
            LOG.debug("-- return");
            return ;
        }

        if ( referrer != null ) {
            try {
                // Save failures are only logged; tracking and forwarding still go ahead.
                InternalStorage.setReferrer(context, referrer);
                LOG.debug("++ referrer data save complete in cache");
            }
            catch (FileNotFoundException e) {
                LOG.debug("++ referrer data save failed - FileNotFoundException");
                e.printStackTrace();
            }
            catch (IOException e) {
                LOG.debug("++ referrer data save failed - IOException");
                e.printStackTrace();
            }

            String contentsId = null;
            String adid	= DeviceAppInfo.getAndroidId(context);
            boolean developMode = false;

            ApplicationInfo appInfo;
            try {
                appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo.metaData!=null) {
                    contentsId = appInfo.metaData.getString("com.evtato.tagcp.sdk.ApplicationId");
                    // getBoolean yields false when the key is missing, and this code only sets the
                    // shared flag to true, never back to false.
                    developMode = appInfo.metaData.getBoolean("com.evtato.tagcp.sdk.DevelopMode");

                    LOG.debug("++ contentsId : " + contentsId);
                    LOG.debug("++ developMode : " + developMode);

                    if(developMode)
                        FEATURES.SUPPORT_DEVLOPMODE = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Without this package's own info, the install is neither tracked nor forwarded.
                LOG.debug("-- return");
                return ;
            }

            LOG.debug("++ FEATURES.SUPPORT_DEVLOPMODE : " + FEATURES.SUPPORT_DEVLOPMODE);

            // contentsId stays null when the application has no metadata.
            TATracking.traceInstall(contentsId, referrer, null, adid);

            // A failure on one forward target exits the loop, so later forward keys are skipped;
            // every failure is only logged.
            try {
                PackageManager pm = context.getPackageManager();
                // Looks up this receiver's own manifest entry by class name to read its metadata.
                ActivityInfo ai = pm.getReceiverInfo(new ComponentName(context, "com.evtato.tagcp.InstallReferrerReceiver"), PackageManager.GET_META_DATA);
                Bundle receiverBundle = ai.metaData;
                if (receiverBundle != null) {
                    Set<String> receiverKeyIterator = receiverBundle.keySet();

                    for (Iterator<String> i = receiverKeyIterator.iterator(); i.hasNext();) {
                        String receiverKey = i.next();
                        LOG.debug("++ otherReceiver : " + receiverKey);

                        // Only keys starting with "forward" are used. Each value must name a
                        // BroadcastReceiver class with an accessible no-argument constructor, and
                        // that receiver gets the same context and intent.
                        if (receiverKey.startsWith("forward")) {
                            String otherReceiver = receiverBundle.getString(receiverKey);
                            BroadcastReceiver additionalReceiver = (BroadcastReceiver) Class.forName(otherReceiver).newInstance();
                            additionalReceiver.onReceive(context, intent);
                            LOG.debug("++ Forward [" + otherReceiver + "] forward referrer string to another receiver");
                        }
                        else {
                            LOG.debug("-- continue");
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                LOG.debug("++ _Forward referrer data save failed - NameNotFoundException");
                e.printStackTrace();
            } catch (InstantiationException e) {
                LOG.debug("++ _Forward referrer data save failed - InstantiationException");
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                LOG.debug("++ _Forward referrer data save failed - IllegalAccessException");
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                LOG.debug("++ _Forward referrer data save failed - ClassNotFoundException");
                e.printStackTrace();
            }
        }
    }
}
