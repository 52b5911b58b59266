/*
 * Fetches the advertising ID on an AsyncTask and keeps it in a static field shared by all
 * instances. getAdid reads that field.
 */
package com.pridarix.mimeria.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class adidCreateAsync {

    private static String adid = null;

    @SuppressLint("StaticFieldLeak")
    public adidCreateAsync(final Context context) {
        // Starts a fetch only while no ID is stored; a failed fetch leaves the field null, so the
        // next instance tries again.
        if(adid == null) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected  Void doInBackground(Void... voids){
                    try{
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        if(!adInfo.isLimitAdTrackingEnabled()) {
                            adid = adInfo.getId();
                        } else {
                            // "N" is stored when the user has limited ad tracking, in place of the
                            // real ID.
                            adid = "N";
                        }

                        CPLogger.log("adid" , adid);
                    }catch (Exception e) {
                        CPLogger.log("adidClassE" , "error");
                        Log.e("adidClassE" , e.toString());
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute(); 
        }
    }

    /**
     * Returns null until the background task has stored a value, so a call made just after
     * construction can see null.
     */
    public String getAdid(){
        return adid;
    }
}
