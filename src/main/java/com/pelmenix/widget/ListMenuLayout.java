/*
 * Drives a two-pane sliding file-explorer menu: a stack of list adapters records the navigation
 * path, and its top adapter is what the visible list shows. Two ListViewHolder panes swap roles on
 * every push or pop. The incoming adapter is attached to the hidden pane, which slides in while
 * the visible one slides out. When the animation ends, the references are swapped and the old pane
 * is emptied. Refreshes fetch the current level from one of the file services, or fan out several
 * requests for the default menu and count their completions in a shared counter before the list is
 * rebuilt.
 */
package com.pelmenix.widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmenix.Animation.SimpleAnimationListener;
import com.pelmenix.Animations;
import com.pelmenix.Helpers.AppData;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.Menu.Devbox;
import com.pelmenix.Menu.MenuAdapter;
import com.pelmenix.Menu.Server;
import com.pelmenix.R;
import com.pelmenix.Services.BoxesService;
import com.pelmenix.Services.FilesService;
import com.pelmenix.Services.GithubService;
import com.pelmenix.Services.Services;
import com.pelmenix.User.User;
import com.pelmenix.Utilities.UnitConverter;
import com.pelmenix.leftMenu.File;
import com.pelmenix.leftMenu.FileFolder;
import com.pelmenix.leftMenu.Folder;
import com.pelmenix.leftMenu.GitList;
import com.pelmenix.leftMenu.MyListAdapter;
import com.pelmenix.leftMenu.Repo;
import com.pelmenix.menus.DefaultMenu;
import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Also acts as the pull-down listener of each PDTRListView it inflates, so pull-to-refresh
 * gestures on either pane arrive at onRefresh, onSwipeToRefresh and onCancelRefresh here.
 */
public class ListMenuLayout extends AnimatingRelativeLayout implements PDTRListView.PullDownListener {

	
	private String TAG = "FileExplorer";
	
	private Context mContext;
	private ViewGroup mMain;
	/**
	 * The pane that receives the incoming list during a slide; after switchSides it holds the pane
	 * that just slid out, which emptyNew then clears.
	 */
	private ListViewHolder newHolder;
	/**
	 * The pane on screen; it must stay in front of newHolder, which is why every slide ends by
	 * bringing it, the shadow and the footer to the front in that order.
	 */
	private ListViewHolder currentHolder;
	private ListViewHolder tempHolder; //For switching purposes
	private ListMenuFooter mFooter;
	private TextView mName;
	private ImageView mPrevious;
	private ImageView toggleScreen;
	private PDTRHeader mPDTRHeader;
	/**
	 * Navigation path of adapters; the top is the level on screen, and an empty stack means the
	 * default menu (defaultAdapter) is shown.
	 */
	private Stack<MyListAdapter> stack = new Stack<MyListAdapter>();
	
	/**
	 * Completion counter for refreshDefaultList; it is reset to 0 before the requests start and is
	 * compared against 6 in syncRefreshDefaultList.
	 */
	int sync = 0;
	
	private OnClickListener popListener;
	private OnClickListener initialListener;
	
	
	//View faded in while a pull-to-refresh is in progress
	private View refreshingHide;
	
	//Contains the list views that will be manipulated
	private MenuAdapter defaultAdapter;
	private PDTRListView newListView;
	private MyListAdapter newAdapter;
	private View list;
	private View newList;
	private PDTRListView currentListView;
	private Animator mAnimator;
	
	//Whether the refresh header is currently shown
	private boolean refreshing = false;
	
	
	//Layout params
	private ViewGroup.LayoutParams params;
	private RelativeLayout.LayoutParams shadowParams;
	
	//Shadow, views in and out
	private View shadow;
	/**
	 * Set by setMenuIcon as the inverse of its isMobile argument.
	 */
	private boolean isTablet;
	

	public ListMenuLayout(Context context) {
		super(context);
		init(context);
	}

	public ListMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ListMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Inflates the layout, looks up the fixed child views and creates the two interchangeable list
	 * views (list and newList) that the panes take turns holding. It also creates the default menu
	 * adapter and a divider strip attached to mMain.
	 */
	private void init(Context context) {
		this.mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.list_menu_main, this);

		mMain = (ViewGroup) findViewById(R.id.list_menu_main);
		newHolder = (ListViewHolder) findViewById(R.id.folder_menu_holder);
		currentHolder = (ListViewHolder) findViewById(R.id.folder_menu_holder_bottom);
		mFooter = (ListMenuFooter) findViewById(R.id.list_footer);
		mPDTRHeader = (PDTRHeader) findViewById(R.id.refreshing_text);
		refreshingHide = findViewById(R.id.refreshing_hide);
		
		// Stores the footer in a static field of ListMenuHelpers, so the same footer instance is
		// shared through that helper class.
		ListMenuHelpers.listMenuFooter = mFooter;

		//This must be called to have the bottom view of the holder at the top
		currentHolder.bringToFront();

		// Back-button handler used while the stack is not empty; clicks are ignored while
		// ListMenuHelpers.blockFileExplorer is set.
		popListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ListMenuHelpers.blockFileExplorer)
					popAdapter();
			}
		};

		mName = (TextView) findViewById(R.id.holder_name);
		mPrevious = (ImageView) findViewById(R.id.back_button);
		toggleScreen = (ImageView) findViewById(R.id.close_menu);
		
		mPrevious.setOnClickListener(stack.empty() ? initialListener : popListener);
		defaultAdapter = new MenuAdapter(mContext, new DefaultMenu(mContext).getItems());

		// One params object is reused for every list added to either pane, and both fill their
		// holder.
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		list = LayoutInflater.from(mContext).inflate(R.layout.list_menu_inflate, null);
		newList = LayoutInflater.from(mContext).inflate(R.layout.list_menu_inflate, null);
		shadow = new View(mContext);
		// Divider 4 dp tall, aligned to the parent bottom and lifted 48 dp above it; it is
		// detached when the footer hides and re-added when the footer shows.
		shadowParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, UnitConverter.withContext(mContext).dp2px(4).intValue());
		shadowParams.bottomMargin = UnitConverter.withContext(mContext).dp2px(48);
		shadowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		shadow.setBackgroundResource(R.color.menus_divider);
		
		mMain.addView(shadow, shadowParams);
	}

	/**
	 * Listener used by the back button when the stack is empty and by the close icon on mobile;
	 * setMenuIcon reads it, so it must be set before setMenuIcon is called.
	 */
	public void setInitialListener(OnClickListener oc) {
		initialListener = oc;
	}
	
	/**
	 * On mobile the close icon is wired to initialListener; otherwise the icon is hidden with
	 * GONE, so it takes no layout space.
	 */
	public void setMenuIcon(boolean isMobile) {
		isTablet = !isMobile;
		if (isMobile) {
			toggleScreen.setOnClickListener(initialListener);
		} else {
			toggleScreen.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Returns whichever of the two inflated lists is not attached yet. For example, when
	 * currentHolder holds list, newList has no parent and is returned; after a slide swaps and
	 * empties the panes, list is free and newList is in use, so list is returned.
	 */
	private View getView() {
		// Determine which list_menu_holder we are currently in to distribute adapters properly
		return (newList.getParent() == null) ? newList : list;
	}

	private void emptyNew() {
		newHolder.removeAllViews();
	}

	private void emptyCurrent() {
		currentHolder.removeAllViews();
	}

	/**
	 * Adds a list only to an empty pane, so calling it twice does not add a second child; the
	 * pull-down listener is set on each fresh attach.
	 */
	private void inflateNew() {
		if (newHolder.getChildCount() == 0) {
			newHolder.addView(getView(), params);
			newListView = (PDTRListView) newHolder.findViewById(R.id.list_menu);
			newListView.setPullDownListener(this);
		}
	}

	/**
	 * Attaches the incoming list if needed, then points both it and the footer at the same
	 * adapter.
	 */
	private void inflateNewWithAdapter(ListAdapter ad) {
		inflateNew();
		newListView.setAdapter(ad);
		mFooter.setCurrentList(ad);
	}

	/**
	 * Unlike inflateNew, this always adds list; open() relies on it after close() has emptied both
	 * panes.
	 */
	private void inflateCurrent() {
		if (currentHolder.getChildCount() == 0) {
			currentHolder.addView(list, params);
			currentListView = (PDTRListView) currentHolder.findViewById(R.id.list_menu);
			currentListView.setPullDownListener(this);
		}

	}

	/**
	 * Shows the stack top, or the default menu when the stack is empty.
	 */
	private void setCurrentAdapter(){
		currentListView.setAdapter(stack.empty() ? defaultAdapter : stack.peek());
	}
	
	/**
	 * Forward animation: the current pane leaves to the left while the new one enters from the
	 * right. The role swap only happens in the end callback, so the panes keep their roles until
	 * the slide completes.
	 */
	private void slideLeft() {
		currentHolder.slideOutToLeft(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// After the swap, newHolder is the pane that just slid out; emptying it detaches
				// its list so getView can reuse that list next time.
				switchSides();
				emptyNew();
				currentHolder.bringToFront();
				shadow.bringToFront();
				mFooter.bringToFront();

			}
		});
		newHolder.slideInFromRight();
	}

	/**
	 * Backward animation, mirroring slideLeft; after the swap it also closes the most recently
	 * opened folder or server.
	 */
	private void slideRight() {
		currentHolder.slideOutToRight(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				switchSides();
				emptyNew();
				currentHolder.bringToFront();
				shadow.bringToFront();
				mFooter.bringToFront();
				// Runs only after the slide has finished, so the level being left is closed once
				// it is off screen.
				popOpenedFolder();
			}
		});
		newHolder.slideInFromLeft();
	}

	/**
	 * Swaps the two pane references through tempHolder; no views move, only which pane counts as
	 * current.
	 */
	private void switchSides() {
		tempHolder = currentHolder;
		currentHolder = newHolder;
		newHolder = tempHolder;
	}

	/**
	 * Navigates one level deeper by pushing ad, showing it in the hidden pane and sliding it in
	 * from the right. The back button switches to popListener with the back icon. Unless the
	 * opened server ID is -4, the footer's top menu is shown.
	 */
	public void pushAdapter(MyListAdapter ad) {
		//This is needed for when you press back and then forwards quickly
		hardComplete();
		
		mName.setText(ad.getName());
		mPrevious.setOnClickListener(popListener);
		mPrevious.setImageDrawable(mContext.getResources().getDrawable(R.drawable.back_icon));
		if (!stack.empty())
			stack.peek().emptyAll();
		// The push happens before inflateNewWithAdapter, so the stack top and the incoming pane
		// already agree when the slide starts.
		stack.push(ad);
		inflateNewWithAdapter(ad);
		slideLeft();
		//SlideLeft footer
		if(ListMenuHelpers.getOpenedServerID() != -4 ){			
			mFooter.showTopMenu();
			// Only need to slide if it isn't visible
			if(!mFooter.isVisible()){
				mFooter.show(true);
				// Re-adds the divider 300 ms later; the parent check avoids adding a view that
				// already has a parent, which Android rejects with an exception.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						if (shadow.getParent() == null)
							mMain.addView(shadow, shadowParams);
					}
				}, 300);
			}			
		}		
	}

	/**
	 * Navigates one level back. It pops the top, then shows either the new top or, if the stack
	 * became empty, a fresh default menu, and finally slides right. Does nothing when the stack is
	 * already empty.
	 */
	public void popAdapter() {
		//This is needed for when you press back and then forwards quickly
		hardComplete();
		boolean showDefault = false;
		if (!stack.empty()) {
			//First we need to remove current adapter from the stack
			stack.pop();
			//If we have an empty stack, we need to show the default navigator
			if (stack.empty()) {
				showDefault = true;
				mPrevious.setImageDrawable(mContext.getResources().getDrawable(R.drawable.settings));
				mPrevious.setOnClickListener(initialListener);
			}
			//Otherwise just get the current adapter
			else {
				// Kept in the field newAdapter because the showDefault check below reads it in a
				// separate branch.
				newAdapter = stack.peek();
			}
			//If we decided to show the default navigator, display it
			if (showDefault) {
				//Mark bundles as 'closed', i.e. not loaded
				for(Devbox d : AppData.devboxList)
					d.countDown();
				// Returning to the root: the default adapter is reattached and resetLeft is called
				// on it. The footer is hidden and the divider removed unless the opened server ID
				// is -4.
				inflateNewWithAdapter(defaultAdapter);
				defaultAdapter.resetLeft();
				mName.setText(mContext.getString(R.string.file_explorer));
				if(ListMenuHelpers.getOpenedServerID() != -4 ){
					mFooter.showTopMenu();
					mFooter.hide(true);
					if (shadow.getParent() != null)
						mMain.removeView(shadow);
				}
			}
			//Or get the adapter we need to return to
			else {
				// Returning to an inner level: its name is restored and the footer is shown again
				// if it was hidden, using the same delayed divider re-add as pushAdapter.
				inflateNewWithAdapter(newAdapter);
				mName.setText(newAdapter.getName());
				if(ListMenuHelpers.getOpenedServerID() != -4 ){
					mFooter.showTopMenu();
					// Only need to slide if it isn't visible
					if(!mFooter.isVisible()){
						mFooter.show(true);
						postDelayed(new Runnable() {
							@Override
							public void run() {
								if (shadow.getParent() == null)
									mMain.addView(shadow, shadowParams);
							}
						}, 300);
					}			
				}		
			}
			// Starts the animation last, after the incoming pane already holds the right adapter.
			slideRight();
		}
	}

	/**
	 * Closes one level of opened content. If any folders are open, only the most recent one is
	 * popped and closed. Once none remain, the opened server is closed and cleared, and the
	 * default list is reset.
	 */
	public void popOpenedFolder() {
		if (ListMenuHelpers.openedFolderList.empty()) {
			if (ListMenuHelpers.openedServer != null) {
				//Close the opened server
				ListMenuHelpers.openedServer.close();
				//Detach the server from ListMenuHelpers
				ListMenuHelpers.openedServer = null;
				//Reset all of the devboxes to 'unloaded'
				defaultAdapter.resetList();
			}
		} else {
			// Only one folder is closed per call, matching one popAdapter per back step.
			ListMenuHelpers.openedFolderList.pop().close();
		}
	}

	/**
	 * Shows the menu again and rebuilds the visible pane from the current stack, so the previous
	 * navigation level survives a close()/open() cycle. The back button, its icon, the footer and
	 * the divider are all chosen from whether the stack is empty.
	 */
	public void open() {
		setVisibility(View.VISIBLE);
		inflateCurrent();
		setCurrentAdapter();
		mPrevious.setOnClickListener(stack.empty() ? initialListener : popListener);
		mPrevious.setImageDrawable(stack.empty() ? mContext.getResources().getDrawable(R.drawable.settings) : mContext.getResources().getDrawable(R.drawable.back_icon));
		// The footer animates in only when inside a level and the opened server ID is not -4;
		// otherwise it is hidden with false passed to hide and the divider is removed.
		if(!stack.empty() && ListMenuHelpers.getOpenedServerID() != -4){
			mFooter.show(true);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (shadow.getParent() == null)
						mMain.addView(shadow, shadowParams);
				}
			}, 300);
		}
		else{
			mFooter.hide(false);
			if (shadow.getParent() != null)
				mMain.removeView(shadow);
		}		
	}

	/**
	 * Detaches both lists but keeps the stack, so open() can restore the same level.
	 */
	public void close() {
		emptyNew();
		emptyCurrent();
	}

	public void startCloseAnimation() {

	}

	public ListMenuFooter getFooter() {
		return mFooter;
	}


	/**
	 * Returns false at the root so the caller can handle back itself. Otherwise it clicks the back
	 * button, which routes through popListener and its blockFileExplorer check.
	 */
	public boolean goBack() {
		if (stack.empty()) 
			return false;
		// Clicking the view rather than calling popAdapter reuses whatever listener the button
		// currently has.
		mPrevious.performClick();
		return true;
	}
	
	/**
	 * Redraws whichever adapter is on screen: the default menu at the root, otherwise the stack
	 * top.
	 */
	public void  relayoutCurrentList() {
		if (stack.size() == 0)
			defaultAdapter.notifyDataSetChanged();
		else
			stack.peek().notifyDataSetChanged();
	}

	/**
	 * Removal applies only to the top level; at the root it does nothing.
	 */
	public void removeItem(Object it) {
		if (stack.size() != 0)
			stack.peek().removeItem(it);
	}

	/**
	 * Adds a copy of a copied file or folder to the level on screen, then starts the paste on that
	 * copy. Anything that is neither a File nor a Folder is ignored, as is any call at the root.
	 */
	public void addItem(FileFolder ff) {

		if (stack.size() != 0) {
			if (ff instanceof File) {
				File oldFile = (File) ff;
				// The copy constructor gives the list its own instance, so the pasted entry is
				// separate from the source item.
				File newFile = new File(oldFile);
				stack.peek().addItem(newFile);
				stack.peek().refreshItems();
				// The item is already listed and refreshed before paste() starts on it.
				newFile.paste();
			}
			else if (ff instanceof Folder) {
				Folder oldFolder = (Folder) ff;
				Folder newFolder = new Folder(oldFolder);
				stack.peek().addItem(newFolder);
				stack.peek().refreshItems();
				newFolder.paste();
			}
		}
	}
	
	/**
	 * Calls removeDeleted and refreshItems on every adapter except the top one. For example, with
	 * 3 adapters only indices 0 and 1 are updated.
	 */
	public void removeDeleted() {
		try {
			if (stack != null && stack.size() > 0) {
				// The bound is stack.size() - 1, which excludes the top adapter.
				for (int i = 0; i < stack.size() - 1; i++) {
					stack.get(i).removeDeleted();
					stack.get(i).refreshItems();
				}
			}
		} catch (Exception e){
			
		}
	}

	/**
	 * Like addItem, but for a move: besides the level on screen, the level directly below it is
	 * refreshed too.
	 */
	public void cutPasteItem(FileFolder ff) {

		if (stack.size() != 0) {
			if (ff instanceof File) {
				File oldFile = (File) ff;
				File newFile = new File(oldFile);
				stack.peek().addItem(newFile);
				stack.peek().refreshItems();
				// With 3 levels this refreshes index 1, the parent of the level on screen; with a
				// single level there is no parent and this step is skipped.
				if (stack.size() > 1)
					stack.get(stack.size() - 2).refreshItems();
				// cutPaste receives the original item as well, whereas addItem's paste takes no
				// argument.
				newFile.cutPaste(ff);
			}
			else if (ff instanceof Folder) {
				Folder oldFolder = (Folder) ff;
				Folder newFolder = new Folder(oldFolder);
				stack.peek().addItem(newFolder);
				stack.peek().refreshItems();
				if (stack.size() > 1)
					stack.get(stack.size() - 2).refreshItems();
				newFolder.cutPaste(ff);
			}
		}
	}

	/**
	 * Each shorter overload forwards to the three-argument version, filling the missing callback,
	 * adapter or name with null.
	 */
	public void refreshCurrentList() {
		refreshCurrentList(null, null, null);
	}

	public void refreshCurrentList(final Dialog.Callback callback, final String name) {
		refreshCurrentList(callback, null, name);
	}

	public void refreshCurrentList(final Dialog.Callback callback) {
		refreshCurrentList(callback, null, null);
	}

	public void refreshCurrentList(final Dialog.Callback callback, final MyListAdapter adapter) {
		refreshCurrentList(callback, adapter, null);
	}

	/**
	 * Reloads the level on screen. At the root it rebuilds the default menu. With opened server ID
	 * -4 it either lists repositories (no folder open), succeeds at once on a Repo, or lists a
	 * GitList's files. Every other case fetches the current path from FilesService. Results go to
	 * adapter when given; in the FilesService branch they fall back to the stack top.
	 */
	public void refreshCurrentList(final Dialog.Callback callback, final MyListAdapter adapter, final String name) {
		if (stack.size() == 0) {
			refreshDefaultList(callback);
		} else {
			// Only the cases that end in return leave this block; any other case drops through to
			// the FilesService request below.
			if(ListMenuHelpers.getOpenedServerID() == -4){
				//If opened path is empty, take list from nav github method
				if(ListMenuHelpers.openedFolderList.empty()){
					GithubService.getInstance().repos(new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONArray arr) {
							ArrayList<FileFolder> list = null;
							try {
								list = GithubService.processRepos(arr);
							} catch (JSONException e) {
								// A parse error is routed through this handler's own onFailure, so
								// the callback sees a failure before the error is logged.
								onFailure(e,"Error deserializing filelist");
								Crashlytics.log(arr.toString());
								Crashlytics.logException(new Throwable("Error while deserializing repos (listMenuLayout)"));
								e.printStackTrace();
								return;
							}
							
							if (callback != null)
								callback.onSuccess();
							if (adapter != null)
								adapter.refreshItems(list);
						}

						@Override
						public void onFailure(Throwable e, String body) {
							if (callback != null)
								callback.onFailure();
						}
					});
					return;
				}
				//Get files as user manually navigates
				else {
					// A repository's own level has nothing to reload.
					if(ListMenuHelpers.openedFolderList.peek() instanceof Repo) {
						if (callback != null)
							callback.onSuccess();
						return;
					}
					else if(ListMenuHelpers.openedFolderList.peek() instanceof GitList){
						// GitList carries the repository and sha used for the request.
						final GitList gitList = (GitList) ListMenuHelpers.openedFolderList.peek();
						GithubService.getInstance().listFiles(gitList.repo, gitList.sha, new JsonHttpResponseHandler() {
						
							@Override
							public void onSuccess(JSONArray arr) {
								ArrayList<FileFolder> list = null;
								try {
									list = GithubService.processFiles(arr, gitList.repo);
								} catch (JSONException e) {
									onFailure(e,"Failed processing files!");
									Crashlytics.log(arr.toString());
									Crashlytics.logException(new Throwable("Error while deserializing git files (listMenuLayout)"));
									e.printStackTrace();
									return;
								}
								// In this branch the callback fires before the adapter is
								// refreshed; the FilesService branch below does the reverse.
								if (callback != null)
									callback.onSuccess();
								if (adapter != null)
									adapter.refreshItems(list);
							}
							
							@Override
							public void onFailure(Throwable e, String body) {
								if (callback != null)
									callback.onFailure();
							}	
						});
						return;
					}
				}
			}
			// Fetches the current path of the opened server; the name is passed on to
			// proccessArray with the opened folder's shared flag.
			FilesService.getInstance().getFileList(ListMenuHelpers.getCurrentPath(),  ListMenuHelpers.getOpenedServerID(), new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(final JSONArray arr) {
					ArrayList<FileFolder> list = null;
					try {
						// On parse failure the method returns early, so neither adapter is
						// touched.
						list = FilesService.proccessArray(arr, name, ListMenuHelpers.isOpenedFolderShared());
					} catch (JSONException e) {
						onFailure(e, "Error deserializing filelist");
						Crashlytics.log(arr.toString());
						Crashlytics.logException(new Throwable("Error while deserializing filelist (listMenuLayout)"));
						e.printStackTrace();
						return;
					}
					
					// An explicit adapter takes priority; without one, the items go to the stack
					// top if there is one.
					if (adapter != null)
						adapter.refreshItems(list);
					else
						if (stack.size() > 0)
							if(stack.peek() != null)
								stack.peek().refreshItems(list);
					if (callback != null)
						callback.onSuccess();
				}

				@Override
				public void onFailure(Throwable e, String body) {
					if (callback != null)
						callback.onFailure();
				}

			});
		}
	}

	/**
	 * Rebuilds the default menu by starting six independent requests: user data, FTP servers,
	 * shared items, Dropbox, Google Drive and boxes. Each completion calls syncRefreshDefaultList,
	 * and the menu is rebuilt once six completions have been counted. The requests run
	 * concurrently, so their order of completion is not fixed.
	 */
	public void refreshDefaultList(final Dialog.Callback callback) {
		// Reset before any request starts, so completions from this batch are counted from zero.
		sync = 0;
		User.getUserData(new User.Callback() {

			@Override
			public void onSuccess() {
				syncRefreshDefaultList(callback);
			}

			@Override
			public void onFailure() {
				syncRefreshDefaultList(callback);
			}
			
		});
		FilesService.getInstance().getFtpServers(new JsonHttpResponseHandler() {
			// Load Default menu
			@Override
			public void onSuccess(JSONArray arr) {

				// Process Lists
				if (arr != null) {
					AppData.ftpList.clear();
					// The list is replaced with a newly parsed one, so the clear() above only
					// affects the previous list object.
					AppData.ftpList = Services.getGson().fromJson(arr.toString(), new TypeToken<ArrayList<Server>>() {
					}.getType());
					syncRefreshDefaultList(callback);
				}
			}

			@Override
			public void onFailure(Throwable e, String body) {
				syncRefreshDefaultList(callback);
			}
		});
		FilesService.getInstance().getSharedWithMe(new JsonHttpResponseHandler() {
			// Load Default menu
			@Override
			public void onSuccess(JSONArray arr) {
				// Process Lists
				if (arr != null) {
					AppData.shareList.clear();
					AppData.shareList = Services.getGson().fromJson(arr.toString(), new TypeToken<ArrayList<Server>>() {
					}.getType());
					syncRefreshDefaultList(callback);
				}
				
			}

			@Override
			public void onFailure(Throwable e, String body) {
				syncRefreshDefaultList(callback);
			}
		});
		final FilesService serv = FilesService.getInstance();
		
		serv.checkDropbox(new FileFolder.Callback() {
			@Override
			public void onSuccess() {
				syncRefreshDefaultList(callback);
			}

			@Override
			public void onFailure() {
				syncRefreshDefaultList(callback);
			}
		});
		serv.checkGDrive(
				new FileFolder.Callback() {
					@Override
					public void onSuccess() {
						syncRefreshDefaultList(callback);
					}
					
					@Override
					public void onFailure() {
						syncRefreshDefaultList(callback);
					}
				});
		BoxesService.getInstance().getBoxList(new JsonHttpResponseHandler() {
			// Load Default menu
			@Override
			public void onSuccess(JSONArray arr) {
				// Process Lists
				if (arr != null) {
					AppData.devboxList.clear();
					AppData.devboxList = Services.getGson().fromJson(arr.toString(), new TypeToken<ArrayList<Devbox>>() {}.getType());
					syncRefreshDefaultList(callback);
				}
			}

			@Override
			public void onFailure(Throwable e, String body) {
				syncRefreshDefaultList(callback);
			}
		});

	}

	/**
	 * Counts one completion per call; for example, after five calls sync is 5 and nothing happens,
	 * and the sixth raises it to 6, which ends the refresh indicator, notifies the callback and
	 * rebuilds the menu.
	 */
	private void syncRefreshDefaultList(Dialog.Callback callback) {
		sync++;
		// Wait for user data, FTP list, shared list, Dropbox, Google Drive and boxes
		if (sync >= 6) {
			onCancelRefresh();
			if (callback != null)
				callback.onSuccess();
			refreshDefault();
		}
	}

	
	/**
	 * Ends any pull-refresh on both panes and installs a newly built default adapter on the
	 * visible pane. If there is no visible pane yet, the existing adapter is only reset.
	 */
	public void refreshDefault() {
		if (newListView != null)
			newListView.onRefreshComplete();
		if (currentListView != null) {
			currentListView.onRefreshComplete();
			// The assignment replaces the defaultAdapter field as well, so later pops and
			// refreshes use the rebuilt menu.
			currentListView.setAdapter(
					(defaultAdapter = new MenuAdapter(mContext, new DefaultMenu(mContext).getItems()))
				);
		}
		defaultAdapter.resetList();
		
	}

	/**
	 * Asks both panes to recompute their required width; a pane that was never inflated is
	 * skipped.
	 */
	public void recalculate(){
		if (newListView != null)
			newListView.calculateRequiredWidth();
		if (currentListView != null)
			currentListView.calculateRequiredWidth();
	}
	
	/**
	 * Ends any pull-to-refresh still running on either pane before the panes are swapped.
	 */
	private void hardComplete() {
		if (newListView != null)
			newListView.onRefreshComplete();
		if (currentListView != null)
			currentListView.onRefreshComplete();
	}
	
	/**
	 * Pull-to-refresh entry point. It switches the header text to the refreshing message, then
	 * reloads the level on screen into its own adapter (null at the root). Both outcomes hide the
	 * header and end refreshing on both panes.
	 */
	@Override
	public void onRefresh() {
		sync = 0;
		refreshing();
		
		MyListAdapter adapt = null;
		if(stack.size() != 0)
			adapt = stack.peek();
		
		// Capturing the adapter now ties the response to the level that was pulled, even if the
		// stack changes while the request is in flight.
		refreshCurrentList(new Dialog.Callback(){

			@Override
			public void onSuccess() {
				onCancelRefresh();
				if (newListView != null)
					newListView.onRefreshComplete();
				if (currentListView != null)
					currentListView.onRefreshComplete();
				if(getFooter() != null)
					getFooter().showTopMenu();	
				if(stack != null && stack.size() > 0) {
					// Only on success are the selected items of the level on screen cleared, since
					// the reloaded list replaces those items.
					stack.peek().checkedItems.clear();
				}
			}

			@Override
			public void onFailure() {
				onCancelRefresh();
				if (newListView != null)
					newListView.onRefreshComplete();
				if (currentListView != null)
					currentListView.onRefreshComplete();
				if(getFooter() != null)
					getFooter().showTopMenu();
			}
		
		}, adapt);
	}

	@Override
	public void onSwipeToRefresh() {
		swipeToRefresh();
	}

	@Override
	public void onCancelRefresh() {
		removeRefreshing();
	}
	
	/**
	 * The refreshing flag makes repeated swipe callbacks a no-op until removeRefreshing clears it.
	 * The header appears and refreshingHide fades to full alpha over 200 ms.
	 */
	private void swipeToRefresh() {
		if (!refreshing) {
			refreshing = true;
			mPDTRHeader.show();
			mPDTRHeader.setText(mContext.getString(R.string.swipe_to_refresh));
			// Cancelling the previous animator keeps two alpha animations from running on
			// refreshingHide at once.
			if (mAnimator != null)
				mAnimator.cancel();
			mAnimator = Animations.AnimateAlpha(refreshingHide, 1, mContext, 200);
		}
	}

	private void refreshing() {
		mPDTRHeader.setText(mContext.getString(R.string.refreshing));
	}
	
	/**
	 * Mirror of swipeToRefresh: it hides the header and fades refreshingHide back to alpha 0 over
	 * 120 ms, only if a refresh was showing.
	 */
	private void removeRefreshing() {
		if (refreshing) {
			mPDTRHeader.hide();
			refreshing = false;
			if (mAnimator != null)
				mAnimator.cancel();
			mAnimator = Animations.AnimateAlpha(refreshingHide, 0, mContext, 120);
		}
	}


	
	/**
	 * Redraws the default menu at the root when it exists; in every other case it redraws the
	 * stack top.
	 */
	public void notifyDataChange(){
		if(stack != null){

			if(stack.size() == 0 && defaultAdapter != null){
				defaultAdapter.notifyDataSetChanged();
			}
			else {
				stack.peek().notifyDataSetChanged();
			}
		}
	}
}
