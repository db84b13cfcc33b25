/*
 * A modal dialog view that is built in one of three layouts, chosen by constructor: a web page, a
 * list, or a form with ok and cancel buttons. Each path inflates its layout, finds its views, runs
 * a setup for its type and binds click listeners, then hides itself and calls show. A form setup
 * may add a PopupLayout into popupHolder and set width and widthPopup, which are applied only
 * later in onAttachedToWindow, once layout params exist. Ok runs the form's save when a form
 * exists and passes its result to Callback, while cancel and escape close at once. Closing goes
 * through closePopup, close and remove, and ends in BaseActivity.removeModalView.
 */
package com.pelmenix.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmenix.Animation.SimpleAnimationListener;
import com.pelmenix.BaseActivity;
import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Menu.BasicMenuItem;
import com.pelmenix.Popup.AddFilePopup;
import com.pelmenix.Popup.ChmodPopup;
import com.pelmenix.Popup.DeletePopup;
import com.pelmenix.Popup.DevboxPopup;
import com.pelmenix.Popup.ForgotPassword;
import com.pelmenix.Popup.FtpPopup;
import com.pelmenix.Popup.GoToLine;
import com.pelmenix.Popup.GoToWebPopup;
import com.pelmenix.Popup.ListPopup;
import com.pelmenix.Popup.PopupLayout;
import com.pelmenix.Popup.SharePopup;
import com.pelmenix.R;
import com.pelmenix.User.User;
import com.pelmenix.Utilities.Utils;
import com.pelmenix.leftMenu.Folder;

import java.util.List;

public class Dialog extends AnimatingRelativeLayout {
    private View mEsc;
    private TextView mBtnCancel;
    private TextView mBtnOk;
    private TextView mDialogName;
    private ImageView mDialogIcon;
    private ListPopup mListPopup;
    private View mCancelOkHolder;
    private View mDistancer;
    private FlipingLinearLayout mOkFliper;
    private ViewGroup popupHolder;
    private PopupLayout popup; 
    private ScrollView scroller;
    /**
     * Each init path overwrites this with a dimension resource. onAttachedToWindow applies it only
     * when the dialog is neither fullWidth nor webPopup.
     */
    private int width = 400;
    /**
     * Only values above zero take effect in onAttachedToWindow, so the negative default means no
     * override. Setups set it to a fixed dimension, or to the screen's short side in pixels when
     * that side is under 600dp.
     */
    private int widthPopup = -3;
    
    /**
     * Set only by the web path when the screen's short side is under 600dp. It makes the dialog
     * match its parent's height and wrap its content's width.
     */
    private boolean webPopup = false;
    private boolean fullWidth = false;
    
    /**
     * Set by the first ok tap and never reset, so save or close runs at most once for each dialog,
     * even if ok is tapped repeatedly.
     */
    private boolean clickedOk = false; 
    
    private View mWebHolder;
    
    private PopupType mType;
    /**
     * Set once closing starts, and the click listener drops every tap while it is true. close
     * clears it again when the out animation ends.
     */
    private boolean mAnimating = false;
    /**
     * Cleared by the error, message and no-resource setups, so their ok button closes without
     * flipping to its bottom view.
     */
    private boolean mDoFlip = true;

    /**
     * Lets the anonymous listeners and runnables below reach the dialog, since this inside them
     * names the inner object.
     */
    final Dialog self = this;
    private Context mContext;
    
    private Callback callback;
    
    
    /**
     * Builds a list dialog. The list type picks mode, encoding or shares content.
     */
    public Dialog(Context context, ListPopup.ListPopupType type) {
        super(context);
        init(context, type);
    }
    /**
     * UPLOAD goes to initUpload, which ignores item, name, image, error and callback, so callback
     * stays null for upload dialogs and no result is passed on.
     */
    public Dialog(Context context, PopupType type, BasicMenuItem item, String name, int image, String error, Callback callback) {
        super(context);
        if(type == PopupType.UPLOAD)
            initUpload(context);
        else
            init(context, type, item, name, image, error, callback);
    }
    
    /**
     * Web-page dialog. With fullWidth false, links containing "pelmenix" open in an external
     * viewer and a style block is injected after each load.
     */
    public Dialog(Context context, String link, String title, int iconImage,  boolean fullWidth){
        // Parameters are passed straight to the web init.
        super(context);
        init(context, link, title, iconImage, fullWidth);
    }
    
    /**
     * Builds the web dialog. There are no ok or cancel buttons, and only the escape view closes
     * it.
     */
    private void init(final Context context, final String link, final String title, int iconImage, final boolean fullWidth){
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.web_dialog, this);
        
        mEsc = this.findViewById(R.id.escape);
        mDialogName = (TextView) findViewById(R.id.dialog_name);
        mDialogIcon = (ImageView) findViewById(R.id.dialog_icon);
        mDialogIcon.setImageResource(iconImage);
        mDialogName.setText(title);
        
        mWebHolder = findViewById(R.id.webHolder);
        
        final View loader = findViewById(R.id.loader);
        final WebView webView = (WebView) findViewById(R.id.webView);
        
        // Dark background so the view does not flash white before the page and its injected style
        // appear.
        webView.setBackgroundColor(Color.parseColor("#3c3835"));
        
        // JavaScript is needed for the javascript: URL that onPageFinished loads to inject the
        // style block.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(link);
        
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling refuses the load, so a page whose certificate fails is not shown.
                handler.cancel();
            }  
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the URL was handled here, and false lets it
                // continue with the URL itself.
                boolean result = false;
                if(url.contains("pelmenix") && !fullWidth) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // A link that no installed app opens is left alone.
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    result = true;
                }
                else {
                    // Every other URL, and every URL in full-width mode, loads in this same
                    // WebView.
                    view.loadUrl(url);
                }
                return result;
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                // Appends a style element to the html element's inner HTML, hiding h1 and setting
                // text and link colours and padding. This runs after each page finishes loading.
                if(!fullWidth)
                    webView.loadUrl("javascript:document.getElementsByTagName('html')[0].innerHTML+='<style>h1{display: none} body{backgroud-color: #3c3735; color: #ffffff; font-family: Arial; padding: 10px} a{color: #ed982B; text-decoration: none;}</style>';");
                // getHandler is null while the view is detached, and then the loader is left
                // showing.
                if(self.getHandler() != null){
                    // After 50 ms the loader is hidden and the WebView shown, so the injected
                    // style can apply first.
                    self.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loader.setVisibility(INVISIBLE);
                            webView.setVisibility(VISIBLE);
                        }
                    }, 50);
                }
            }
        });
        
        // Narrow screens, under 600dp on the short side, use the full-height, wrap-width web
        // layout in onAttachedToWindow.
        if(AppReferences.getBaseActivity().mScreen.getRealShortWidthDP() < 600)
            webPopup = true;
        
        if(fullWidth)
            this.fullWidth = true;
        
        // Only used when neither fullWidth nor webPopup holds.
        width = mContext.getResources().getDimensionPixelSize(R.dimen.popup_width);
        
        setupEventListeners(true);
        
        setVisibility(INVISIBLE);
        show(true);
    }


    public Dialog getSelf(){
        return this;
    }
    
    public PopupType getType(){
        return mType;
    }
    
    /**
     * Builds the list dialog. ListPopup gets a reference back to this dialog through setPopup.
     */
    private void init(final Context context, ListPopup.ListPopupType type){
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.list_dialog, this);

        mEsc = this.findViewById(R.id.escape);
        mListPopup = (ListPopup)findViewById(R.id.list);
        mDialogName = (TextView) findViewById(R.id.dialog_name);
        mDialogIcon = (ImageView) findViewById(R.id.dialog_icon);
        
        mListPopup.setPopup(this);
        
        final View loader = findViewById(R.id.loader);
        
        width = mContext.getResources().getDimensionPixelSize(R.dimen.popup_width);
        
        // Each case sets the title, icon and list content.
        switch(type){
            case MODE:
                setupMode();
            break;
            case ENCODING:
                setupEncoding();
            break;
            case SHARES:
                loader.setVisibility(VISIBLE);
                mDialogName.setText(mContext.getString(R.string.my_shares));
                mDialogIcon.setImageResource(R.drawable.share);
                // Cached shares are reused when present. Otherwise they are fetched, and a failed
                // fetch closes the dialog.
                if(AppData.mySharesList == null ||AppData.mySharesList.size() == 0){
                    User.getMyShares(new User.Callback() {
                        @Override
                        public void onSuccess() {
                            // Runs after User.getMyShares succeeds, when AppData.mySharesList has
                            // been filled; the loader is hidden only then.
                            setupMyShares(AppData.mySharesList);
                            loader.setVisibility(GONE);
                        }
                        @Override
                        public void onFailure() {
                            close();
                        }
                    }, true);
                }
                else{
                    setupMyShares(AppData.mySharesList);
                    loader.setVisibility(GONE);
                }
            break;
        }
        
        // The list layout has no ok or cancel buttons, so only escape is bound.
        setupEventListeners(true);
        
        setVisibility(INVISIBLE);
        show(true);
    }
    
    /**
     * Builds the form dialog. callback and mType are stored before the switch, because setupDevbox
     * and setupFTP read mType and the click listener reads both.
     */
    private void init(final Context context, PopupType type, BasicMenuItem item, String name, int image, String error, Callback callback){
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.dialog, this);
        this.callback = callback;
        mType = type;
        mBtnCancel = (TextView) this.findViewById(R.id.cancel);
        mBtnOk = (TextView) this.findViewById(R.id.ok);
        
        mEsc = this.findViewById(R.id.escape);
        mDialogName = (TextView) findViewById(R.id.dialog_name);
        mDialogIcon = (ImageView) findViewById(R.id.dialog_icon);

        mCancelOkHolder = this.findViewById(R.id.cancel_ok_holder);

        mOkFliper = (FlipingLinearLayout) findViewById(R.id.okFliper);
        
        mDistancer = this.findViewById(R.id.okCancelDistancer);
        
        // The container that form setups add their PopupLayout into. ERROR and MESSAGE add
        // nothing, so popup stays null and ok just closes.
        popupHolder = (ViewGroup) findViewById(R.id.popup_holder);
        width = mContext.getResources().getDimensionPixelSize(R.dimen.popup_width);

        // The type decides which setup fills the title, icon, button texts and popup, and whether
        // widthPopup changes.
        switch(type){
        case CHMOD:
            setupChmod(item);
            break;
        case SAVE_AS: case CLONE: case RENAME: case FTP_PASSWORD:
            setupSaveCloneRenameFTP(item, type);
            break;
        case ADD_FTP: case EDIT_FTP:
            setupFTP(item);
            break;
        case ADD_DEVBOX:
            setupDevbox();
            break;
        case ADD_FILE: case ADD_FOLDER:
            setupAdd(type);
            break;
        case GO_TO_LINE:
            setupGoToLine();
            break;
        case CLOSE:
            setupClose(item, type);
            break;
        case DELETE:
            setupDelete(name, image);
            break;
        case DELETE_SHARE:
            setupDeleteShare(name, image);
            break;
        case ERROR:
            setupError(name);
            break;
        case MESSAGE:
            showMessage(name);
            break;
        case LOST_PASSWORD:
            setupLostPassword();
            break;
        case NO_RESOURCE_ERROR:
            setupNoResourceError(image, name, error);
            break;
        case SHARE:
            setupShare(item);
            break;
        // These types are built elsewhere. UPLOAD in particular is routed to initUpload by the
        // constructor and does not reach this switch.
        case UPLOAD: case ENCODING: case MODE: case WEB_PAGE:
            //Nothing
            break;
            
        }
        
        // Binds escape, cancel and ok, because this layout provides all three.
        setupEventListeners();
        
        setVisibility(INVISIBLE);
        // Text-entry dialogs call show with an extra 250 argument, while all other types use the
        // plain call.
        if(type == PopupType.ADD_FOLDER || type == PopupType.ADD_FILE || type == PopupType.SAVE_AS){
            show(true, 250);
        }
        else{
            show(true);
        }
    }
    
    
    /**
     * Builds the upload dialog. Its PopupLayout is already in the inflated layout and is found by
     * id, not added to a holder, so popupHolder and mDistancer stay null here.
     */
    public void initUpload(final Context context){
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.upload_popup, this);
        
        mType = PopupType.UPLOAD;
        
        mBtnCancel = (TextView) this.findViewById(R.id.cancel);
        mBtnOk = (TextView) this.findViewById(R.id.ok);
        
        mEsc = this.findViewById(R.id.escape);
        mDialogName = (TextView) findViewById(R.id.dialog_name);
        mDialogIcon = (ImageView) findViewById(R.id.dialog_icon);

        mCancelOkHolder = this.findViewById(R.id.cancel_ok_holder);

        mOkFliper = (FlipingLinearLayout) findViewById(R.id.okFliper);
        
        popup = (PopupLayout) this.findViewById(R.id.upload_popup_list);
        
        mDialogName.setText(mContext.getString(R.string.upload));
        mDialogIcon.setImageResource(R.drawable.upload);
        
        // Both fields get the same width, so the widthPopup override in onAttachedToWindow applies
        // and also resizes the upload list.
        width = mContext.getResources().getDimensionPixelSize(R.dimen.ftp_popup_width);
        widthPopup = mContext.getResources().getDimensionPixelSize(R.dimen.ftp_popup_width);
        
        setupEventListeners();
        
        setVisibility(INVISIBLE);
        show(true);
    }

    private void setupEventListeners(){
        setupEventListeners(false);
    }
    
    /**
     * Closes after 150 ms with no extra screen toggle.
     */
    public void close(){
        close(false, 150);
    }
    
    /**
     * Waits delay ms, starts the out animation, and only when that animation ends asks
     * BaseActivity to remove this view. mAnimating is cleared there.
     */
    public void close(final boolean toogleScreen, int delay){
        self.postDelayed(new Runnable() {
            public void run() {
                remove(true, new SimpleAnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        mAnimating = false;
                        ((BaseActivity) mContext).removeModalView(self);
                    }
                });
            }
        }, delay);
    }
                
    /**
     * With withoutOkCancel true only the escape view gets a listener. The web and list layouts are
     * bound through this path, and mBtnCancel and mOkFliper are never looked up for them, so
     * calling it with false there would dereference null.
     */
    private void setupEventListeners(boolean withoutOkCancel){
        // One listener serves escape, cancel and ok, and tells them apart by comparing v.
        OnClickListener clickListener = new OnClickListener(){
            public void onClick(View v) {
                if (mAnimating) {
                    return;
                }
                // The ok tap is on the flipper view, not on mBtnOk.
                if (v == mOkFliper) {
                    if (clickedOk) return;
                    clickedOk = true;
                    // After 200 ms the flipper shows its bottom view, which gives feedback while
                    // save is running.
                    if(mDoFlip)
                        self.postDelayed(new Runnable() {
                            public void run() {
                                mOkFliper.showBottomView();
                            }
                        }, 200);
                    // When a form popup is present, closing waits for its save result. The
                    // callback outcome then mirrors the save outcome, not the button. A dialog
                    // that cancel or escape closed meanwhile is not closed again.
                    if (popup != null) {
                        popup.save(new Callback() {
                            @Override
                            public void onSuccess() {
                                // isShown guards against the dialog already being closed or
                                // detached. mAnimating is set after closePopup, so closePopup
                                // itself is not skipped.
                                if (!mAnimating && isShown()) closePopup();
                                mAnimating = true;
                                if(callback != null) callback.onSuccess();
                            }
                            @Override
                            public void onFailure() {
                                if (!mAnimating && isShown()) closePopup();
                                mAnimating = true;
                                if(callback != null) callback.onFailure();
                            }
                        });
                    }
                    else{
                        // With no form there is nothing to save, so ok only closes and the
                        // callback is not called.
                        closePopup();
                    }
                }
                else if(v == mBtnCancel){
                    // For CLOSE the cancel button reads "don't save", and choosing it reports
                    // success to the callback before closing.
                    if(callback != null && mType == PopupType.CLOSE) callback.onSuccess();
                    closePopup();
                    // Set after closePopup so later taps are dropped while the close delay and
                    // animation run.
                    mAnimating = true;
                }else{
                    // The escape view. It closes without calling the callback.
                    closePopup();
                    mAnimating = true;
                }
            }
        };
        
        // Escape is bound on every layout. Cancel and ok are bound only when the layout provides
        // them.
        mEsc.setOnClickListener(clickListener);
        if (!withoutOkCancel){
            mBtnCancel.setOnClickListener(clickListener);
            mOkFliper.setOnClickListener(clickListener);
        }
    }
    
    /**
     * Sizes are set here because layout params exist only once the view is attached. Later blocks
     * overwrite earlier ones, and the widthPopup block runs last and wins.
     */
    @Override
    protected void onAttachedToWindow() {
        // Narrow web dialog: full height, and on phones the form popup also fills the height.
        if(this.webPopup){
            getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            if(popup != null && (AppReferences.getBaseActivity().mScreen.isMobilePhone())){
                popup.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
        else{
            getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // On phones the list is given a fixed pixel height equal to the screen's available
            // height.
            if(mListPopup != null && (AppReferences.getBaseActivity().mScreen.isMobilePhone())){
                mListPopup.getLayoutParams().height = AppReferences.getBaseActivity().mScreen.getAvailableHeightPX();
            }
        }
        
        // Full width fills the parent both ways, and the web holder grows with it.
        if(fullWidth){
            getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            
            if(mWebHolder != null)
                mWebHolder.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        else if(!this.webPopup){
            // For example, a chmod dialog on a tablet gets width equal to chmod_popup_width here,
            // and the widthPopup block then sets the same value again.
            getLayoutParams().width = width;
        }
        else{
            getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        
        if(mCancelOkHolder !=null)
            mCancelOkHolder.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

        // For example, an add-file dialog on a 360dp phone has widthPopup set to the short side in
        // pixels. That value replaces width here and is copied to the button holder, the popup and
        // its first child.
        if(this.widthPopup>0){
            getLayoutParams().width = widthPopup;
            
            if(scroller != null)
                scroller.getLayoutParams().width = widthPopup;
            if(mCancelOkHolder !=null)
                mCancelOkHolder.getLayoutParams().width = widthPopup;
            if(popup != null){
                popup.getLayoutParams().width = widthPopup;
                if(popup.getChildAt(0) != null)
                    popup.getChildAt(0).getLayoutParams().width = widthPopup;
            }
        }
    }

    /**
     * Chmod sets both widths to its own dimension, so its width holds on every screen size.
     */
    private void setupChmod(BasicMenuItem item){
        popupHolder.addView(popup = new ChmodPopup(mContext, item, this));
        
        mDialogName.setText(mContext.getString(R.string.change_permissions));
        mDialogIcon.setImageResource(R.drawable.lock_icon);
        
        width = mContext.getResources().getDimensionPixelSize(R.dimen.chmod_popup_width);
        widthPopup = mContext.getResources().getDimensionPixelSize(R.dimen.chmod_popup_width);
    }
    
    /**
     * The same AddFilePopup form serves files and folders, and the type selects the title and
     * icon.
     */
    private void setupAdd(PopupType type){
        popupHolder.addView(popup = new AddFilePopup(mContext, type));
        if(type == PopupType.ADD_FOLDER){
            mDialogName.setText(mContext.getString(R.string.add_new_folder));
            mDialogIcon.setImageResource(R.drawable.folder_icon);
        }
        else if(type == PopupType.ADD_FILE){
            mDialogName.setText(mContext.getString(R.string.add_new_file));
            mDialogIcon.setImageResource(R.drawable.icon_default_active);
        }
        
        // On screens under 600dp on the short side, the dialog spans the whole short side.
        if(AppReferences.getBaseActivity().mScreen.getRealShortWidthDP() < 600){
            widthPopup = AppReferences.getBaseActivity().mScreen.getRealShortWidthPX();
        }
    }
    
    /**
     * The ok button text is reused as the dialog's action label.
     */
    private void setupGoToLine(){
        popupHolder.addView(popup = new GoToLine(mContext));
        mDialogName.setText(mContext.getString(R.string.go_to_line));
        mDialogIcon.setImageResource(R.drawable.goto_line);
        mBtnOk.setText(mContext.getString(R.string.go_to_line));
        
        if(AppReferences.getBaseActivity().mScreen.getRealShortWidthDP() < 600){
            widthPopup = AppReferences.getBaseActivity().mScreen.getRealShortWidthPX();
        }
    }
    
    /**
     * The four types share one AddFilePopup. Only FTP_PASSWORD changes the button texts, to cancel
     * and confirm.
     */
    private void setupSaveCloneRenameFTP(BasicMenuItem item, PopupType type){
        popupHolder.addView(popup = new AddFilePopup(mContext, type, item));
            if(type == PopupType.SAVE_AS){
                mDialogName.setText(mContext.getString(R.string.save_as));
                mDialogIcon.setImageResource(R.drawable.save_as);
            }
            else if(type == PopupType.CLONE){
                mDialogName.setText(mContext.getString(R.string.clone));
                mDialogIcon.setImageResource(R.drawable.clone);
            }
            else if(type == PopupType.RENAME){
                mDialogName.setText(mContext.getString(R.string.rename));
                mDialogIcon.setImageResource(R.drawable.rename);
            }
            else if(type == PopupType.FTP_PASSWORD){
                mDialogName.setText(mContext.getString(R.string.ftp_password));
                mDialogIcon.setImageResource(R.drawable.lock_icon);
                mBtnCancel.setText(mContext.getString(R.string.cancel));
                mBtnOk.setText(mContext.getString(R.string.confirm));
            }
            
            if(AppReferences.getBaseActivity().mScreen.getRealShortWidthDP() < 600){
                widthPopup = AppReferences.getBaseActivity().mScreen.getRealShortWidthPX();
            }
    }
    
    /**
     * Cancel becomes "don't save" and ok becomes "save". The click listener reports success for
     * the cancel path of this type.
     */
    private void setupClose(BasicMenuItem item, PopupType type){
        popupHolder.addView(popup = new AddFilePopup(mContext, type, item));
        mDialogName.setText(mContext.getString(R.string.close_file));
        mDialogIcon.setImageResource(R.drawable.save);
        mBtnCancel.setText(mContext.getString(R.string.dont_save));
        mBtnOk.setText(mContext.getString(R.string.save));
        
        if(AppReferences.getBaseActivity().mScreen.getRealShortWidthDP() < 600){
            widthPopup = AppReferences.getBaseActivity().mScreen.getRealShortWidthPX();
        }
    }
    
    /**
     * Relies on mType, which init assigns before its switch. The button bar and the gap between
     * buttons get the chmod_file colour.
     */
    private void setupDevbox(){
        popupHolder.addView(popup = new DevboxPopup(mContext, mType));
        mDialogName.setText(mContext.getString(R.string.add_devbox));
        mDialogIcon.setImageResource(R.drawable.devbox1);
        
        width = mContext.getResources().getDimensionPixelSize(R.dimen.ftp_popup_width);
        widthPopup = mContext.getResources().getDimensionPixelSize(R.dimen.ftp_popup_width);
        
        mCancelOkHolder.setBackgroundResource(R.color.chmod_file);
        mDistancer.setBackgroundResource(R.color.chmod_file);
    }
    /**
     * Same widths and colours as the devbox dialog, and passes the item for editing.
     */
    private void setupFTP(BasicMenuItem item){
        popupHolder.addView(popup = new FtpPopup(mContext, item, mType));
        mDialogName.setText(mContext.getString(R.string.setup_ftp));
        mDialogIcon.setImageResource(R.drawable.ftp);
        
        width = mContext.getResources().getDimensionPixelSize(R.dimen.ftp_popup_width);
        widthPopup = mContext.getResources().getDimensionPixelSize(R.dimen.ftp_popup_width);
        
        mCancelOkHolder.setBackgroundResource(R.color.chmod_file);
        mDistancer.setBackgroundResource(R.color.chmod_file);
    }

    /**
     * No flip on ok. The additional-info text is set only when error is not null and name is not
     * empty.
     */
    private void setupNoResourceError(int image, String name, String error){
        mDoFlip = false;
        popupHolder.addView(popup = new GoToWebPopup(mContext));
        if(error != null && !"".equals(name)) ((TextView)findViewById(R.id.additionalInfo)).setText(error);
        mDialogName.setText(name);
        mDialogIcon.setImageResource(image);
        mBtnCancel.setText(mContext.getString(R.string.dismiss));
        mBtnOk.setText(mContext.getString(R.string.go_to_web));
        
        if(AppReferences.getBaseActivity().mScreen.getRealShortWidthDP() < 600){
            widthPopup = AppReferences.getBaseActivity().mScreen.getRealShortWidthPX();
        }
    }
    
    /**
     * A null or empty name falls back to the generic error text. INVISIBLE keeps the cancel
     * button's space, unlike GONE, so ok stays in place.
     */
    private void setupError(String name){
        mDoFlip = false;
        if(name != null && !"".equals(name))
            mDialogName.setText(name);
        else
            mDialogName.setText(mContext.getResources().getText(R.string.generic_error));
        
        mDialogIcon.setImageResource(R.drawable.error_icon);
        mBtnCancel.setVisibility(INVISIBLE);
        mBtnOk.setText(mContext.getString(R.string.dismiss));
        
        if(AppReferences.getBaseActivity().mScreen.getRealShortWidthDP() < 600){
            widthPopup = AppReferences.getBaseActivity().mScreen.getRealShortWidthPX();
        }
    }
    
    /**
     * Same as the error dialog, but its fallback title is the generic message text.
     */
    private void showMessage(String name){
        mDoFlip = false;
        if(name != null && !"".equals(name))
            mDialogName.setText(name);
        else
            mDialogName.setText(mContext.getResources().getText(R.string.generic_message));
        
        mDialogIcon.setImageResource(R.drawable.error_icon);
        mBtnCancel.setVisibility(INVISIBLE);
        mBtnOk.setText(mContext.getString(R.string.dismiss));
        
        if(AppReferences.getBaseActivity().mScreen.getRealShortWidthDP() < 600){
            widthPopup = AppReferences.getBaseActivity().mScreen.getRealShortWidthPX();
        }
    }
    
    /**
     * Sets title and icon before adding the ForgotPassword form, and ok reads "send".
     */
    private void setupLostPassword(){
        mDialogName.setText(mContext.getString(R.string.enter_email));
        mDialogIcon.setImageResource(R.drawable.lock_icon);
        popupHolder.addView(popup = new ForgotPassword(mContext));
        mBtnOk.setText(mContext.getString(R.string.send));
        
        if(AppReferences.getBaseActivity().mScreen.getRealShortWidthDP() < 600){
            widthPopup = AppReferences.getBaseActivity().mScreen.getRealShortWidthPX();
        }
    }

    /**
     * No width override, so the dialog keeps popup_width on every screen size.
     */
    private void setupShare(BasicMenuItem item){
        popupHolder.addView(popup = new SharePopup(mContext, item));
        mDialogName.setText(mContext.getString(R.string.share));
        mDialogIcon.setImageResource(R.drawable.share);
    }

    /**
     * Sets the list to encodings, then after 50 ms selects the current file's encoding.
     */
    private void setupEncoding(){
        mListPopup.setType(ListPopup.ListPopupType.ENCODING);

        mDialogName.setText(mContext.getString(R.string.encoding));
        mDialogIcon.setImageResource(R.drawable.encoding);
        
        postDelayed(new Runnable() {
            public void run() {
                // Maps the current web view file's encoding to its index in the list.
                // notifyDataSetChanged refreshes the list before setSelection moves to that index.
                int position = Utils.Mode.getPositionOfEncoding(AppReferences.getCurrentWebView().getFile().getEncoding());
                ((ArrayAdapter<String>) mListPopup.getAdapter()).notifyDataSetChanged();
                mListPopup.setSelection(position);
            }
        }, 50);
    }
    
    /**
     * Same pattern as encoding, selecting the current web view's mode name.
     */
    private void setupMode(){
        mListPopup.setType(ListPopup.ListPopupType.MODE);

        mDialogName.setText(mContext.getString(R.string.setup_mode));
        mDialogIcon.setImageResource(R.drawable.mode);
        
        postDelayed(new Runnable() {
            public void run() {
                int position = Utils.Mode.getPositionOfMode(AppReferences.getCurrentWebView().getModeName());
                ((ArrayAdapter<String>) mListPopup.getAdapter()).notifyDataSetChanged();
                mListPopup.setSelection(position);
            }
        }, 50);
    }
    
    /**
     * items comes from AppData.mySharesList, either cached or just fetched.
     */
    private void setupMyShares(List<Folder> items){
        mListPopup.setType(ListPopup.ListPopupType.SHARES, items);
    }

    private void setupDelete(String name, int iconImage){
        // These server-type icons switch the wording to "remove server" and pass true to
        // DeletePopup. Any other icon means a plain delete.
        if(iconImage == R.drawable.ftp || iconImage == R.drawable.share_icon || iconImage == R.drawable.drive || iconImage == R.drawable.dropbox || iconImage == R.drawable.devbox1){
            popupHolder.addView(popup = new DeletePopup(mContext, name, iconImage, true));
            mDialogName.setText(mContext.getString(R.string.remove) +" server?");
            mBtnOk.setText(mContext.getString(R.string.remove));
        }
        else{
            popupHolder.addView(popup = new DeletePopup(mContext, name, iconImage, false));
            mDialogName.setText(mContext.getString(R.string.delete) +"?");
            mBtnOk.setText(mContext.getString(R.string.delete));
        }
        
        mDialogIcon.setImageResource(R.drawable.delete);
        
        if(AppReferences.getBaseActivity().mScreen.getRealShortWidthDP() < 600){
            widthPopup = AppReferences.getBaseActivity().mScreen.getRealShortWidthPX();
        }
    }
    
    /**
     * Always uses the remove wording and passes true, as the server case does.
     */
    private void setupDeleteShare(String name, int iconImage){
        popupHolder.addView(popup = new DeletePopup(mContext, name, iconImage, true));
        mDialogName.setText(mContext.getString(R.string.remove) +" share?");
        mDialogIcon.setImageResource(R.drawable.delete);
        mBtnOk.setText(mContext.getString(R.string.remove));
        if(AppReferences.getBaseActivity().mScreen.getRealShortWidthDP() < 600){
            widthPopup = AppReferences.getBaseActivity().mScreen.getRealShortWidthPX();
        }
    }
    
    /**
     * Casts mContext to Activity, so the dialog must be built with an Activity context. Nothing
     * happens when no view has focus.
     */
    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (((Activity)mContext).getCurrentFocus() != null){
            imm.hideSoftInputFromWindow(((Activity)mContext).getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Hides with animation only when visible. Unlike close, it does not remove the view from the
     * activity.
     */
    public void remove(){
        if(isVisible()){
            hide(true);
        }
    }
    
    public void remove(boolean withAnimation){
        remove(withAnimation, null);
    }
    
    /**
     * The listener is attached right after the animation starts and replaces any earlier listener
     * on mOutAnimation. Without animation, the view is removed from the activity at once.
     */
    public void remove(boolean withAnimation, SimpleAnimationListener listener){
        if (withAnimation){
            startAnimation(mOutAnimation);
            if (listener != null) {
                mOutAnimation.setAnimationListener(listener);
            }
        }
        else {
            ((BaseActivity) mContext).removeModalView(this.self);
        }
    }
    
    private void closePopup(){
        closePopup(false);
    }
    
    /**
     * The parent must be an OverlayLayout, or the cast throws. If the keyboard is open it is
     * hidden first, and closing waits 550 ms instead of 250.
     */
    private void closePopup(boolean toggleScreen){
        ((OverlayLayout) self.getParent()).removeBackground();
        if(AppReferences.getBaseActivity().keyboardOpened){
            hideSoftKeyboard();
            close(false, 550);
        }
        else{
            close(toggleScreen, 250);
        }
    }
    
    /**
     * Form types are handled in init; UPLOAD, ENCODING, MODE and WEB_PAGE are built by other
     * paths.
     */
    public enum PopupType{CHMOD, ADD_FTP, EDIT_FTP, ADD_DEVBOX, ADD_FILE, SAVE_AS, CLOSE, RENAME, CLONE, GO_TO_LINE, DELETE, 
        ADD_FOLDER, FTP_PASSWORD, ERROR, MESSAGE, LOST_PASSWORD, NO_RESOURCE_ERROR, SHARE, DELETE_SHARE, ENCODING, 
        MODE, WEB_PAGE, UPLOAD};
    
    /**
     * Gets the result of the form's save on ok, and onSuccess on the CLOSE cancel path.
     */
    public interface Callback{
        public void onSuccess();
        public void onFailure();
    }

    /**
     * Asks for a new layout pass, for example after the dialog's content changes size.
     */
    public void refresh() {
        requestLayout();
    }
    
}
