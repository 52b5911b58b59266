/*
 * On each app start, initializes the LGDataManager SDK with a configuration built from this
 * Application. On first launch it also reads the Play install referrer and reports any campaign
 * data as screen views. A "gaDataCheckPref" preference flag records that the referrer was read, so
 * the referrer query runs only until one OK response has been handled. The referrer client is held
 * in a field so the asynchronous setup callback can fetch the referrer and then close the
 * connection.
 */
package com.pridarix.mimeria.util;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.soldelor.lgDataManager.AttributeKey;
import com.soldelor.lgDataManager.Configuration;
import com.soldelor.lgDataManager.LGDataManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class Application extends android.app.Application {
	private long initialTime;
	@Override
	public void onCreate() {
		super.onCreate();


		// INITIALIZE SDK 설치
		final LGDataManager lgDataManager = LGDataManager.shared();

		Configuration configuration = new Configuration();
		configuration.setApp(this);
		configuration.setCtx(getApplicationContext());
		configuration.setDEBUG_LOG(false);
		configuration.setGoogleAnalytics("UA-XXXXXXXXX-X");         //GA Tracking ID
		lgDataManager.initSDK(configuration);

		lgDataManager.setPermission(false, 6);
		// Taken at startup and sent as HitTime on the referrer hits, so those hits carry the
		// launch time, not the callback time.
		initialTime = System.currentTimeMillis();

		SharedPreferences sp = getSharedPreferences("gaDataCheckPref",MODE_PRIVATE);
		// The default "N" means the referrer has not been handled yet; it becomes "Y" only in the
		// OK branch below.
		String checkKey = sp.getString("InstallReferrer","N");
		if(checkKey.equals("N")) {
		    //설치 referrer를 전달해주는 설치 referrer 클라이언트 인스턴스를 생성
            referrerClient = InstallReferrerClient.newBuilder(this).build();
            // The result arrives in a callback, so onCreate returns before any referrer data is
            // read.
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            //응답 OK => Referrer 정보 가져오기
                            ReferrerDetails response = null;
                            try {
                                response = referrerClient.getInstallReferrer();
                                String installReferrerUrl = response.getInstallReferrer();

                                // Referrer String Decode
                                try {
                                    // If decoding fails, the raw string is kept and parsed as it
                                    // is.
                                    installReferrerUrl = URLDecoder.decode(installReferrerUrl, "utf-8");
                                }catch (Exception e){
                                    // ignore Exception
                                }

                                //GoogleAdsWords Referrer 획득
                                if(installReferrerUrl.contains("gclid")){
                                    // The "?" prefix makes Uri read the referrer as a query
                                    // string: "utm_source=a&utm_medium=b" becomes
                                    // "?utm_source=a&utm_medium=b", so
                                    // getQueryParameter("utm_source") returns "a".
                                    Uri pageData = Uri.parse("?"+installReferrerUrl);

                                    // The contains check is only a substring match, so the
                                    // parameter is looked up again before the gclid hit is sent.
                                    if(pageData.getQueryParameter("gclid")!=null) {

                                        Map<Integer, String> googlePointValues = new HashMap<>();
                                        googlePointValues.put(AttributeKey.Title.rawValue , "PlayInstallReferrer");
                                        googlePointValues.put(AttributeKey.Location.rawValue , "http://www.shop.example/PlayInstallReferrer");
                                        googlePointValues.put(AttributeKey.HitTime.rawValue ,  Long.toString(initialTime));
                                        googlePointValues.put(AttributeKey.Google_Ads_Id.rawValue , pageData.getQueryParameter("gclid"));

                                        LGDataManager.shared().sendScreenView(googlePointValues);
                                    }
                                }
                                // This check is independent of the gclid block, so a referrer with
                                // both gclid and utm values sends two screen views.
                                if(installReferrerUrl.contains("utm")){
                                    Uri pageData = Uri.parse("?"+installReferrerUrl);

                                    //GA 전송 데이터 전체 준비
                                    Map<Integer, String> googlePointValues = new HashMap<>();
                                    googlePointValues.put(AttributeKey.Title.rawValue , "PlayInstallReferrer");
                                    googlePointValues.put(AttributeKey.Location.rawValue , "http://www.shop.example/PlayInstallReferrer");
                                    googlePointValues.put(AttributeKey.HitTime.rawValue ,  Long.toString(initialTime));

                                    // GA Value를 쓰는 KEY Value 모두에 대해서 체크
                                    if(pageData.getQueryParameter("utm_source")!=null){
                                        googlePointValues.put(AttributeKey.CampaignSource.rawValue , pageData.getQueryParameter("utm_source"));
                                    }
                                    if(pageData.getQueryParameter("utm_medium")!=null){
                                        googlePointValues.put(AttributeKey.CampaignMedium.rawValue , pageData.getQueryParameter("utm_medium"));
                                    }
                                    if(pageData.getQueryParameter("utm_campaign")!=null){
                                        googlePointValues.put(AttributeKey.CampaignName.rawValue , pageData.getQueryParameter("utm_campaign"));
                                    }
                                    if(pageData.getQueryParameter("utm_term")!=null){
                                        googlePointValues.put(AttributeKey.CampaignKeyword.rawValue , pageData.getQueryParameter("utm_term"));
                                    }
                                    if(pageData.getQueryParameter("utm_content")!=null){
                                        googlePointValues.put(AttributeKey.CampaignContent.rawValue , pageData.getQueryParameter("utm_content"));
                                    }

                                    LGDataManager.shared().sendScreenView(googlePointValues);
                                }

                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            //최초 한 번만 작동하도록 설정
                            SharedPreferences.Editor checkKEY = sp.edit();
                            checkKEY.putString("InstallReferrer","Y");
                            checkKEY.commit();
                            break;
                    }
                    // Runs for every response code, but only OK marks the referrer as handled, so
                    // other codes retry on the next launch.
                    referrerClient.endConnection();
                }
                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        }
    }

    private InstallReferrerClient referrerClient;
}
