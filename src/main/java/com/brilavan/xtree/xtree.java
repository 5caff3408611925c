/*
 * Hosts a native game loaded from the "Xtree" library and connects it to Android services: display
 * size, menu key, ads, analytics, files and email. Java sends data to native through the
 * dispatchNativeData overloads, each tagged with a string key. onCall takes string commands, with
 * or without a byte payload, and returns whether it handled them. The field mLastImagePath links
 * the two commands: make_screen_shoot stores a path, and sendEmail needs that path, so a
 * screenshot must succeed before an email can be sent. The banner popup is created when the window
 * attaches and torn down in onDestroy.
 */
package com.brilavan.xtree;

import android.app.NativeActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class xtree extends NativeActivity {
	private AdView adView;
	SurfaceHolder mHolder;
	PopupWindow popUp = null;
	LinearLayout layout, mainLayout;
	LinearLayout.LayoutParams params;
	TextView tv;
	Button but;
	boolean click = true;
	private static final String TAG = "XtreeActivity";
	int mWidth, mHeight;
	/**
	 * Absolute path of the last JPEG that make_screen_shoot wrote, or null if there is none or the
	 * last write failed.
	 */
	String mLastImagePath;
	
	static {
        // Runs when the class loads, so the library is bound before onCreate calls any native
        // method.
        System.loadLibrary("Xtree");
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		Log.i(TAG, "onCreate instance = " + this);
        super.onCreate(savedInstanceState);
        // Called before the dispatchNativeData calls below, so native receives its environment
        // before the first event.
        storeEnv();
        
        Display display = getWindowManager().getDefaultDisplay();
        
        DisplayMetrics metrics = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(metrics); 
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
        Log.i(TAG, "xdpi :"+metrics.xdpi);
        Log.i(TAG, "ydpi :"+metrics.ydpi);
        if(metrics.xdpi != metrics.ydpi)
        {
        	Log.i(TAG, "metrics.xdpi != metrics.ydpi : ");
        }
        
        // These values replace the metrics-based ones above, so native receives the Display's own
        // width and height.
        mWidth = display.getWidth();
        mHeight = display.getHeight();
        
        Log.i(TAG, "display width: " + mWidth);
        Log.i(TAG, "display height: " + mHeight);
        // The int autoboxes to Integer and selects the "int" overload, while xdpi is a float that
        // boxes to Float and selects the "float" overload.
        dispatchNativeData("platform:display_width", mWidth);
    	dispatchNativeData("platform:display_height", mHeight);
    	dispatchNativeData("platform:display_dpi", metrics.xdpi);
    }
	
	@Override
    public void onStart()
	{
		Log.i(TAG, "onStart");
		Log.i(TAG, "flurry start");
		// This session stays open until onStop ends it, so each visible period counts as one
		// session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
	}
	
	@Override
    public void onRestart()
	{
		Log.i(TAG, "onRestart");
		super.onRestart();
	}
	
	
	@Override
    public void onResume()
	{
		Log.i(TAG, "onResume");
		super.onResume();
	}
	
	@Override
    public void onPause()
	{
		Log.i(TAG, "onPause");
		super.onPause();
	}
	
	@Override
    public void onStop()
	{
		Log.i(TAG, "onStop");
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Runs every time the window attaches; onDestroy undoes it through removeAds.
		showAds();
		appRater.app_launched(this);
	}
	
	@Override
    public void onDestroy()
	{
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		removeAds();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.i(TAG, "!!!!!!!!! surfaceChanged " + width + " " + height);
		super.surfaceChanged(holder, format, width, height);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		 mHolder=holder;
		 Log.i(TAG, "!!!!!!!!! surfaceCreated");
		super.surfaceCreated(holder);
	}
	
	public void removeAds()
	{
		// The null checks let removeAds run even when showAds never ran, and clearing popUp makes
		// a second call skip the dismiss.
		if(popUp!= null)
		{
			popUp.dismiss();
			popUp = null;
		}
		if(adView != null)
		{
			adView.destroy();
		}
	}
	
	public void showAds() 
	{
		FlurryAgent.logEvent("Show ad call");
		popUp = new PopupWindow(this);
		layout = new LinearLayout(this);		
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		popUp.setBackgroundDrawable(new BitmapDrawable());
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");				
		layout.addView(adView);
		popUp.setContentView(layout);
		popUp.showAtLocation(layout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		int px = AdSize.BANNER.getWidthInPixels(this);
		int py = AdSize.BANNER.getHeightInPixels(this);
		Log.i(TAG, "adSize px: " + px);
		Log.i(TAG, "adSize py: " + py);
		// Moves the popup to 0,0 and sizes it to the banner in device pixels; for example, a
		// 320x50 dp banner at density 2 gives 640x100.
		popUp.update(0,0,px, py);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
	}
	
	public boolean sendEmail()
	{
		boolean res = false;
		Log.i(TAG, "Send email...");
		FlurryAgent.logEvent("Send email call");
		
		// Without a screenshot path there is nothing to attach, so the method returns false.
		if(mLastImagePath != null && mLastImagePath.length() != 0)
		{
			res = true;
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			
			String uri = "http://play.google.com/store/apps/details?id=com.brilavan.xtree";
			SpannableStringBuilder sb = new SpannableStringBuilder();
			sb.append("Merry Christmas!\nCreate in Super Christmas Tree: ");
			int start = sb.length();
			sb.append(uri);
			int end = sb.length();
			// The span covers exactly the link: start is the prefix length, and end is start plus
			// the length of uri.
			sb.setSpan(new URLSpan(uri), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Merry Christmas!");
			emailIntent.putExtra(Intent.EXTRA_TEXT,  sb);
			
			Uri myUri = Uri.parse("file://"+mLastImagePath);
			emailIntent.putExtra(Intent.EXTRA_STREAM, myUri); 
			// This replaces the earlier type, so the intent carries "image/jpeg".
			emailIntent.setType("image/jpeg");
			
			// The method returns true once the chooser starts, whether or not a message is
			// actually sent.
			startActivity(Intent.createChooser(emailIntent, "Sending..."));
		}
		else
		{
			Log.i(TAG, "Send email error");
		}
		return res;
	}
	 
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) 
	{
		// Menu and Back are consumed; any other key returns false, which reports it as not
		// handled.
		boolean res = true;
		Log.i(TAG, "onKeyDown keycode: "+keyCode);
		
		if(keyCode == KeyEvent.KEYCODE_MENU)
		 {
			 dispatchNativeData("platform:menu_pressed", 0);
		 }
		 else if(keyCode == KeyEvent.KEYCODE_BACK)
		 {
			 this.finish();
		 }
		else
		{
			res = false;
		}
		return res;
	}
	
	boolean make_screen_shoot(byte[] data) 
	{
		try{
	    // createTempFile picks a unique "xtree…jpg" name in the app's external files directory, so
	    // each screenshot gets a new file.
	    File file = File.createTempFile("xtree", ".jpg", getExternalFilesDir(null));
	    file.setWritable(true);
	    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
	    try {
		    bos.write(data, 0, data.length);
	    } finally {
		    bos.close();
	    }
		// Adds a copy to the media gallery; the returned URL is only logged.
		String url = MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), "My Christmass tree", "My Christmass tree");
		// The path is set only after the write and the gallery insert have both finished without
		// an exception.
		mLastImagePath = file.getAbsolutePath();
		Log.i(TAG, "make_screen_shoot: "+url);
		return true;
		}
		catch(IOException e) 
		{
			// No path is kept, so a later email does not attach an older screenshot.
			mLastImagePath = null;
			e.printStackTrace();
	    }
		return false;
	}
	
	public boolean saveScene(byte[] byteArray) {

		try {
			// The fixed name means each save overwrites the file that "xtree:load_scene" reads.
			File file = new File(getExternalFilesDir(null), "scene.txt");
			file.setWritable(true);
		    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		    try {
			    bos.write(byteArray, 0, byteArray.length);
		    } finally {
			    bos.close();
		    }
		    Log.i(TAG, "saveScene complete");
		    return true;
		}catch(IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean onCall(String msg) 
	{
		Log.i(TAG, "onCall: " + msg);
		boolean res = false;
		// compareTo returning 0 means an exact string match; a null msg would throw here.
		if(msg.compareTo("xtree:load_scene") == 0)
		{
			File file = new File(getExternalFilesDir(null), "scene.txt");
			try {
				file.setReadable(true);
				// The buffer is sized to the file length; if the file is missing, FileInputStream
				// throws FileNotFoundException, which is caught and gives false.
				int bufferLength = (int)file.length();
				byte[] bytearray = new byte[bufferLength];
				BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
				int readed;
				try {
					readed = bis.read(bytearray, 0, bufferLength);
				} finally {
					bis.close();
				}
				// One read call must fill the buffer; if it returns fewer bytes, the count is
				// logged and nothing is sent to native.
				if(readed != bufferLength)
				{
					Log.i(TAG, "Load_scene error read, readed:"+readed + " filesize: "+bufferLength);
				}
				else
				{
					Log.i(TAG, "readScene complete");
					dispatchNativeData("xtree:receive_scene", bytearray);
					res = true;
				}
			}catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		else if(msg.compareTo("xtree:send_email") == 0)
		{
			res = sendEmail();
		}
		return res;
	}
	
	public boolean onCall(String msg, byte[] byteArray) 
	{
		Log.i(TAG, "onCall: " + msg);
		Log.i(TAG, "onCall size: " + byteArray.length);
		// True only when the message was recognized and its file was written. Write errors are
		// caught inside the helpers.
		boolean res;
		// Only these two keys are handled; any other message returns false without writing
		// anything.
		if(msg.compareTo("platform:make_screen_shoot") == 0)
		{
			res = make_screen_shoot(byteArray);
		}
		else if(msg.compareTo("xtree:save_scene") == 0)
		{
			res = saveScene(byteArray);
		}
		else
		{
			res = false;
		}
		
		return res;
	}
	
	/**
	 * Each overload passes a type tag ("int" or "float") so native knows how to unbox the value;
	 * the byte array overload uses a separate entry point instead.
	 */
	public void dispatchNativeData(String funcName, Integer data)
	{
		nativeOnEvent(funcName, data, "int");
	}
	
	public void dispatchNativeData(String funcName, Float data)
	{
		nativeOnEvent(funcName, data, "float");
	}
	
	public void dispatchNativeData(String funcName, byte[] data)
	{
		nativeOnEventArray(funcName, data);
	}
	
	public native void storeEnv();
	public native void nativeOnEvent(String funcName, Object data, String type);
	public native void nativeOnEventArray(String funcName, Object data);
}
