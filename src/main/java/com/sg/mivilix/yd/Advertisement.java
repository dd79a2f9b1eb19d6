package com.sg.mivilix.yd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;

/**
 * Full-screen web page. Leaving it with the back key starts GMIDlet and closes this activity.
 */
public class Advertisement extends Activity 
{
    private WebView webview;
    public static String url="http://wapgame.189.cn/c/game/details/236102";
    public static boolean adExited=false;
    
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        webview = new WebView(this);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(url);
        setContentView(webview);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back walks through the page history first. The page is left only when there is no
        // history left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) 
        {
        	//skip back pages
            webview.goBack();
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // adExited is set to true only here, when the page is left.
            adExited = true;            
            Intent intent=new Intent(Advertisement.this,GMIDlet.class);
            startActivity(intent);
            finish();
            return  false;
        }
        else
        {
            // Other keys, such as volume, keep the page and go to the system.
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
