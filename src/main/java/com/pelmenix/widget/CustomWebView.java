/*
 * A WebView that hosts a page for one File, with JavaScript on and a Java object exposed to the
 * page as JSInterface. The page is driven by calling its script functions setMode, enableWordWrap
 * and enableAutocompletion through callFunction. callFunction reaches into the WebView's internal
 * core by reflection to send the script as a URL message, and falls back to loadUrl when that
 * fails. Only the constructor taking a File runs init, which sets up the in animation, settings,
 * focus, click and key listeners, and reads the mode from the file. The view starts INVISIBLE, and
 * show animates it in after pushing the current mode to the page.
 */
package com.pelmenix.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelmenix.Animation.SimpleAnimationListener;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.MainScreen;
import com.pelmenix.R;
import com.pelmenix.Utilities.Utils;
import com.pelmenix.leftMenu.File;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CustomWebView extends WebView {
	private Context mContext;
	private File mFile;
	private String mMode;

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;

	}

	/**
	 * mContext is set after init, which works from the context argument instead.
	 */
	public CustomWebView(Context context, File file){
		super(context);
		init(context, file);
		mContext = context;
	}

	public File getFile(){
		return mFile;
	}

	public void setFile(File f){
		mFile = f;
	}

	private void init(Context context, File file){
		initAnimations(context);
		mFile = file;
		setVisibility(INVISIBLE);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		setBackgroundColor(context.getResources().getColor(R.color.list_menu_background));
		getSettings().setUseWideViewPort(true);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		getSettings().setJavaScriptEnabled(true);
		setInitialScale(1);
		requestFocus(View.FOCUS_DOWN | View.FOCUS_LEFT);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		addJavascriptInterface(AppReferences.getJsInterface(), "JSInterface");
		// mFile must already be assigned at this point, because the mode is read from it.
		mMode = mFile.getFileMode();

		//when the user focuses on this webview, the tabs should be closed
		setOnFocusChangeListener(new OnFocusChangeListener() {
		    @Override
		    public void onFocusChange(View v, boolean hasFocus) {
		        // Only gaining focus closes the tabs; losing focus does nothing.
		        if(hasFocus  && AppReferences.getTabController()!=null){
		        	AppReferences.getTabController().closeTabs();
		        }
		    }
		});

		// A tap closes any open tabs and then calls toggleScreen(0) on the base activity, which
		// must be a MainScreen or the cast throws ClassCastException.
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AppReferences.getTabController() != null) {
					AppReferences.getTabController().closeTabs();
				}
				((MainScreen)AppReferences.getBaseActivity()).toggleScreen(0);
			}
		});

		resetOnKeyListener();
	}

	public String getMode() {
		return mMode;
	}

	public String getModeName() {
		// The name is looked up once and cached. setMode(mode, modeName) overwrites both the mode
		// and the cached name, so the two stay in step.
		if ( mModeName == null) {
			mModeName = lookupModeName();
		}
		return mModeName;
	}

	public String lookupModeName() {
		return Utils.Mode.getModeNameFromType(mMode);
	}

	private String mModeName = null;
	/**
	 * Passes the current mode to the page's setMode function.
	 */
	public void setMode(){
		// The mode is placed between single quotes, so a mode of js becomes
		// javascript:setMode('js').
		this.callFunction("javascript:setMode('" + mMode + "')");
	}

	public void setMode(String mode, String modeName ){

		mMode = mode;
		mModeName = modeName;


		setMode();
	}


	public void alternateWrapLines(boolean activateWL) {
		wrapLines = activateWL;
		// The flag goes into the script as a boolean literal, such as enableWordWrap(false), and
		// is kept in wrapLines for callers to read.
		this.callFunction("javascript:enableWordWrap("+wrapLines+")");
	}

	public void alternateAutocomplete(boolean activateAC){
		autocomplete=activateAC;
		this.callFunction("javascript:enableAutocompletion("+autocomplete+")");
	}

	public boolean autocomplete=true;
	public boolean wrapLines=true;


	// Contains default in animation
	Animation mInAnimation;

	private void initAnimations(Context context) {
		mInAnimation = AnimationUtils.loadAnimation(context, R.anim.web_in);
	}

	public Animation show(SimpleAnimationListener listener) {
		// Returns null when already visible. Otherwise it returns the in animation before it has
		// started, since the animation and the switch to VISIBLE run 100 ms later on the posted
		// task. The listener is set first so that it catches the animation's start and end.
		if(isVisible()) {
			return null;
		} else {
			mInAnimation.setAnimationListener(listener);

			// The mode is sent to the page before the view becomes visible.
			setMode();


			postDelayed(new Runnable() {
				public void run() {

					startAnimation(mInAnimation);
					CustomWebView.this.setVisibility(VISIBLE);

				}
			}, 100);

			return mInAnimation;
		}
	}

	public boolean isVisible() {
		return (getVisibility() == VISIBLE);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
		return new InputConnectionAccomodatingLatinIMETypeNullIssues(this,false);
	}

	public void callFunction(String function) {
		try {
			Object mWebViewCore = null;
			Field f = null;
			// On versions after ICE_CREAM_SANDWICH_MR1 the core sits behind the WebView's
			// mProvider field; on older ones it is a field of WebView itself. getSuperclass
			// reaches WebView only while this class extends it directly.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				f = this.getClass().getSuperclass().getDeclaredField("mProvider");
				f.setAccessible(true);
				Object mProvider = f.get(this);
				f = mProvider.getClass().getDeclaredField("mWebViewCore");
				f.setAccessible(true);
				mWebViewCore = f.get(mProvider);
			}
			else {
				f = this.getClass().getSuperclass().getDeclaredField("mWebViewCore");
				f.setAccessible(true);
				mWebViewCore = f.get(this);
			}

			Constructor<?> con = null;
			Class<?> cl = null;
			// Searches the core's nested classes for GetUrlData by its full name and keeps its
			// no-argument constructor.
			for (Class<?> clazz : mWebViewCore.getClass().getDeclaredClasses()) {
				if ("android.webkit.WebViewCore$GetUrlData".equals(clazz.getName())) {
					con = clazz.getDeclaredConstructor();
					cl = clazz;
					break;
				}
			}

			// If GetUrlData is not found, the script is loaded as a URL, as in the catch block.
			if (con != null && cl != null) {
				con.setAccessible(true);
				// A GetUrlData is built with the script as its mUrl and passed to the core's
				// sendMessage together with the code 100.
				Object instance = con.newInstance();
				f = cl.getDeclaredField("mUrl");
				f.setAccessible(true);
				f.set(instance, function);
				Method m = mWebViewCore.getClass().getDeclaredMethod("sendMessage", new Class[] { int.class, Object.class });
				m.setAccessible(true);
				m.invoke(mWebViewCore, 100, instance);
			} else {
				loadUrl(function);
			}
		} catch(Exception e) {
			loadUrl(function);
		}
	}

	public void resetOnKeyListener(){

		this.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if(event.getAction()==KeyEvent.ACTION_MULTIPLE){
					if(keyCode==KeyEvent.KEYCODE_UNKNOWN){
						String chars = event.getCharacters();
						if(chars!=null){
							int len = chars.length();
							if(len>=1){
								char lastChar = chars.charAt(len-1);
								if(lastChar!=' ' && Character.isLetter(lastChar)){
									int subLastChar = Character.toUpperCase(lastChar) - 'A';
									int keyCodeR = subLastChar + KeyEvent.KEYCODE_A;

								}
							}
						}
					}
				}
				else{
					if(event.getAction()==KeyEvent.ACTION_DOWN){

					}
				}
				// Returning false leaves every key event to the WebView's default handling.
				return false;
			}
		});
		this.onCreateInputConnection(new EditorInfo());
	}



}
