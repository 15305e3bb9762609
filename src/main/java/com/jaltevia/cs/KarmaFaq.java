/*
 * Implements the customer-service provider with web pages instead of an SDK. Each FAQ entry point
 * builds a URL from ChannelUtil's FAQ base, the app id and the language, then hands it with the
 * DataBean to KarmaFaqActivity through showFaq. The public methods only decide which page to open,
 * and the init, login and conversation methods do nothing.
 */
package com.jaltevia.cs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import base.CSProviderBase;

import com.jaltevia.bean.DataBean;
import com.jaltevia.core.ChannelUtil;
import com.jaltevia.core.PrefsUtil;
import com.jaltevia.core.LogUtils;

public class KarmaFaq extends CSProviderBase{
public static final String classKarmaFaq="com.jaltevia.cs.KarmaFaq";
/**
 * Manifest meta-data keys that hold the announcement section id and the payment-failure page id.
 */
private final String ANNOUCE_ID_STR = "KARMAFAQ_ANNOUCEMENTID";
private final String PAYFAIL_ID_STR ="KARMAFAQ_PAYFAILID";
private final String TAG = "KarmaFaq";


	@Override
	public void initApplication(Context gameContext, String language, Application application) {
		

	}

	@Override
	public void initCSSDK(Activity gameActivity, String language) {
	}

	@Override
	public void login(Activity gameActivity) {
	}
	
	/**
	 * Packs the bean under userInfo and the URL under webviewUrl, the two extras that
	 * KarmaFaqActivity.readExtras reads back. A null activity opens nothing, and a failed start is
	 * only logged.
	 */
	private void showFaq(Activity gameActivity,String webViewUrl,DataBean dataBean){
		if (gameActivity==null) {
			return;
		}
        try {
        	Intent intent=new Intent();
        	intent.setClass(gameActivity,KarmaFaqActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("userInfo", dataBean);
			bundle.putString("webviewUrl", webViewUrl);
			intent.putExtras(bundle);
			gameActivity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.logError(TAG+"-showFaq()" + e.toString());
        }
	}
	
	@Override
	public void showAllFaqs(Activity gameActivity, DataBean dataBean) {
		LogUtils.logErrorWithTag(TAG, "showAllFaqs called");
		String faqUrl=ChannelUtil.getFaqUrl();
		String language=ChannelUtil.getLanguage();
		String webViewUrl=null;
		// A base ending in a slash gets the app id as the next path segment; otherwise the app id
		// is left out. With base X/, app id A and language en, the URL is
		// X/A/allSections.html?lang=en, while base X gives X/allSections.html?lang=en.
		if(faqUrl.endsWith("/")){
			webViewUrl=faqUrl+ChannelUtil.getAppId(gameActivity)+"/allSections.html?lang="+language;
		}else{
			webViewUrl=faqUrl+"/allSections.html?lang="+language;
		}
		showFaq(gameActivity, webViewUrl,dataBean);
	}

	@Override
	public void showConversation(Activity gameActivity, DataBean dataBean) {
	}

	/**
	 scene: 1为公告
	 公告id从AndroidManifest的meta-data读取
	 */
	@Override
	public void showFaqSection(Activity gameActivity, int scene, DataBean dataBean) {
		String sectionId=null;
		if (scene==1) {
			Object announceIdObj=PrefsUtil.getMetaDataValue(gameActivity, ANNOUCE_ID_STR);
			if (announceIdObj==null) {
				LogUtils.logErrorWithTag(TAG, "AndroidManifest not found "+ANNOUCE_ID_STR);
			}else{
				sectionId=String.valueOf(announceIdObj);
			}
		}
		
		// sectionId stays null for any scene other than 1, or when the meta-data is missing, and
		// then no page opens.
		if (sectionId!=null) {
			String faqUrl=ChannelUtil.getFaqUrl();
			String language=ChannelUtil.getLanguage();
			String webViewUrl=null;
			if(faqUrl.endsWith("/")){
				webViewUrl=faqUrl+ChannelUtil.getAppId(gameActivity)+"/"+sectionId+"/oneSection.html?lang="+language;
			}else{
				webViewUrl=faqUrl+"/"+sectionId+"/oneSection.html?lang="+language;
			}
			showFaq(gameActivity, webViewUrl,dataBean);
		}
	}

	/**
	 * 当前只有支付问题(id为2)会打开指定的页面
	 * 页面id从AndroidManifest的meta-data读取
	 */
	@Override
	public void showSingleFaq(Activity gameActivity, String singleFaqId, DataBean dataBean) {
		LogUtils.logErrorWithTag(TAG, "showSingleFaq!!!!!!!");
		String sectionId=null;
		// singleFaqId must be non-null, since equals is called on it. Ids other than "2" leave
		// sectionId null and open nothing. The page is sectionId.html directly under the base,
		// without the oneSection.html name used by showFaqSection.
		if (singleFaqId.equals(String.valueOf(2))) {
			Object announceIdObj=PrefsUtil.getMetaDataValue(gameActivity, PAYFAIL_ID_STR);
			if (announceIdObj==null) {
				LogUtils.logErrorWithTag(TAG, "AndroidManifest not found "+PAYFAIL_ID_STR);
			}else{
				sectionId=String.valueOf(announceIdObj);
			}
		}
		if (sectionId!=null) {
			String faqUrl=ChannelUtil.getFaqUrl();
			String language=ChannelUtil.getLanguage();
			String webViewUrl=null;
			if(faqUrl.endsWith("/")){
				webViewUrl=faqUrl+ChannelUtil.getAppId(gameActivity)+"/"+sectionId+".html?lang="+language;
			}else{
				webViewUrl=faqUrl+"/"+sectionId+".html?lang="+language;
			}
			showFaq(gameActivity, webViewUrl,dataBean);
		}
	}


}
