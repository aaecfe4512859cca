package com.renralia.joshige.suite.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MailtoLauncher {
	/**
	 *
	 * MailtoLauncher
	 *
	 * mailto: 形式のURLを呼び出す
	 */
	Context context = null;
	public MailtoLauncher(Context context){
		this.context = context;
	}
	public boolean isMailto(String url){
		return url.startsWith("mailto:");
	}
	public void openMailto(String url){
		if(url.startsWith("mailto:")){
			String mailto = url;
			String subject = "";
			String body = "";
			if(-1 != url.indexOf('?')){
				int qIndex = (url.indexOf('?'));
				mailto = url.substring(0, qIndex);
				String params = url.substring(qIndex+1);
				if(-1 != params.indexOf('&')){
					String[] paramsList = params.split("&");
					for(int c=0; c < paramsList.length; c++){
						if(paramsList[c].startsWith("subject=")){
							subject = Uri.decode(paramsList[c].substring("subject=".length()));
						}else if(paramsList[c].startsWith("body=")){
							body = Uri.decode(paramsList[c].substring("body=".length()));
						}
					}
				}else{
					if( params.startsWith("subject=") ){
						subject = Uri.decode(params.substring( "subject=".length() ));
					}else if( params.startsWith("body=") ){
						body = Uri.decode(params.substring( "body=".length() ));
					}
				}
			}
			Uri uri = Uri.parse(mailto);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			try{
				context.startActivity(intent);
			}catch(ActivityNotFoundException e){
			}
		}
	}
}
