/*
 * Handles a tap on a left-menu row and decides what opening it means. onClick hides preferences,
 * then sends add-type rows to the matching activity dialog or login, server rows through
 * clickForServer, and everything else to performClick. performClick marks the item as opening,
 * spins its loader and opens a server, repo, file or folder asynchronously; most open callbacks
 * clear ListMenuHelpers.blockFileExplorer, and failures go through executed to stop the loader.
 * The context must be a MainScreen, and in some branches a BaseActivity, because it is cast
 * without a check.
 */
package com.pelmenix.widget;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.pelmenix.BaseActivity;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.FileManipulation;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.MainScreen;
import com.pelmenix.Menu.BasicItemLayout;
import com.pelmenix.Menu.BasicMenuItem;
import com.pelmenix.Menu.Devbox;
import com.pelmenix.Menu.MenuType;
import com.pelmenix.Menu.Server;
import com.pelmenix.R;
import com.pelmenix.Services.BoxesService;
import com.pelmenix.Utilities.Utils;
import com.pelmenix.leftMenu.File;
import com.pelmenix.leftMenu.FileFolder;
import com.pelmenix.leftMenu.Folder;
import com.pelmenix.leftMenu.Repo;
import com.pelmenix.notifications.NotificationCenter;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class OnMenuItemClickListener implements OnClickListener{
	
	private Context mContext;
	private View mClickedView;
	
	public OnMenuItemClickListener(Context context) {
		this.mContext = context;
	}

	@Override
	public void onClick(View v) {
		((MainScreen)mContext).hidePrefs();
		// Kept for performClick, which records it as ListMenuHelpers.openingServerView when a
		// server opens.
		this.mClickedView = v;

		final BasicItemLayout clicked = (BasicItemLayout)v;
		
		// First check if we should hide left/right part of item
		if (clicked.hasLeftOrRight()) {
			clicked.hideLeftOrRight();
			return;
		}
		
		final BasicMenuItem item = clicked.getItem();
		
		// A row whose open is still in flight ignores further taps until the flag is cleared, as
		// executed does.
		if (item.opening) {
			return;
		}
		
		if (item.menuType == MenuType.Type.ADD_FTP) { // If clicked on "Add FTP item"
			((BaseActivity) mContext).showFTPDialog();
		} else if (item.menuType == MenuType.Type.ADD_GITHUB) { // If clicked on "Add Github item"
			((BaseActivity) mContext).showNoResourceError(item.icon, item.title, null);
		} else if (item.menuType == MenuType.Type.ADD_DROPBOX) { // If clicked on "Add Dropbox item"
			((MainScreen)mContext).loginDB((MenuItemLayout)v);
		} else if (item.menuType == MenuType.Type.ADD_GDRIVE) { // If clicked on "Add Google Drive item"
			((MainScreen)mContext).pickUserAccount((MenuItemLayout)v);
		} else if (item.menuType == MenuType.Type.ADD_DEVBOX) { // If clicked on "Add Devbox item"
			((BaseActivity) mContext).showAddDevboxDialog();
		} else {
			if (item instanceof Server) {
				clickForServer((Server)item);
			} else {
				performClick(item);
			}
			
		}
	}
	
	/**
	 * Routes by server ID. For -2 the row opens only when the user's limits report a premium
	 * sandbox; otherwise an error with the sandbox icon is shown. A positive ID on an FTP row
	 * without a saved password first asks for the password. Every other ID, including -3, -4, zero
	 * and other negatives, opens at once.
	 */
	private void clickForServer(final Server item) {
		if (item.getServerID() == -3) {
			performClick(item);
		} else if (item.getServerID() == -4) {
			performClick(item);
		} else if (item.getServerID() == -2) {
			if (!AppReferences.getUser().getLimits().hasPremiumSandbox())
				AppReferences.getBaseActivity().showNoResourceError(R.drawable.sandbox, item.title, null);
			else
				performClick(item);
		} else if (item.getServerID() > 0) { // Clicked other server
			if (!item.getSavedPass() && item.menuType == MenuType.Type.FTP) {
				
				AppReferences.getBaseActivity().showFtpPassword(item, new Dialog.Callback() {
					@Override
					public void onSuccess() {
						performClick(item);
					}
					
					@Override
					public void onFailure() {
						// On failure the row is reset through executed instead of being opened.
						executed(item);
					}
				});
			} else {
				performClick(item);
			}
		} else {
			performClick(item);
		}
	}
	
	/**
	 * Opens an item that is not yet open; for an item already open, only a File gets refocused.
	 * Inactive items skip the lock check, the button and the spinner, but are still opened.
	 */
	private void performClick(final BasicMenuItem item) {
		
		if (!item.isOpened) {
			if (!item.inactive) {
				if (ListMenuHelpers.blockFileExplorer) {
					return;
				}
				
				if(item.layout != null) {
					item.layout.showButton(true);
				}
				
				// Rows other than FILE, SERVER and FTP set the explorer lock, so other rows stop
				// opening and OnMovementListener ignores touches until an open callback clears it.
				if (item.menuType != MenuType.Type.FILE && item.menuType != MenuType.Type.SERVER && item.menuType != MenuType.Type.FTP) {
					ListMenuHelpers.blockFileExplorer = true;	
				}
				
				item.opening = true;
				
				if(item.layout != null)
					item.layout.startRotation();
			}
			
			if (item instanceof Server) {
				// A devbox that is not started is only started here; its files are not listed, and
				// a devbox in any other non-started state is let go at once if the tap took it.
				if (item instanceof Devbox && ((Devbox)item).getState() != Devbox.State.DevboxState_Started) {
					// For a stopped devbox only the start request is sent. Both response handlers
					// are empty, so the row keeps spinning and the explorer lock is not cleared
					// here.
					if (((Devbox)item).getState() == Devbox.State.DevboxState_Stopped) {
						NotificationCenter.startFastMode();
						
						item.layout.hideLeft();
						item.layout.startRotation();
						
						BoxesService.getInstance().startBox(((Devbox)item).getBoxToken(), new JsonHttpResponseHandler() {
							
							@Override
							public void onSuccess(JSONObject response) {
															
							}
							
							@Override
							public void onFailure(Throwable error, String content) {
								
							}
						});
					} else if (!item.inactive) {
						ListMenuHelpers.blockFileExplorer = false;
						executed(item);
					}
				} else {
					// Only one server opens at a time: a different server that is still opening is
					// closed and its row loses its loader before this one takes its place.
					if(ListMenuHelpers.openingServerItem != null && ListMenuHelpers.openingServerItem != item) {
			        	ListMenuHelpers.openingServerItem.close();
			        }
			        
			        if(ListMenuHelpers.openingServerView != null && ListMenuHelpers.openingServerView != mClickedView) {
			        	ListMenuHelpers.openingServerView.removeLoader();
			        }

			        ListMenuHelpers.openingServerItem = (Server)item;
			        ListMenuHelpers.openingServerView = (MenuItemLayout)mClickedView;
			        
			        ((Server)item).getFileList(new Folder.OpenFolder() {

						@Override
						public void onSuccess(ArrayList list) {
							item.callSuccess(list, ((Server)item).getName());
							ListMenuHelpers.blockFileExplorer = false;
						}
						
						@Override
						public void onFailure() {
							ListMenuHelpers.blockFileExplorer = false;
				        	executed(item);
						}
						
					});
				}
		        
			} else if (item instanceof Repo) {
				((Repo) item).open(new Folder.OpenFolder() {
					
					@Override
					public void onSuccess(ArrayList list) {
						item.callSuccess(list, ((Repo)item).getName());
						ListMenuHelpers.blockFileExplorer = false;
					}
					
					@Override
					public void onFailure() {
						ListMenuHelpers.blockFileExplorer = false;
						executed(item);
					}
				});
			} else if (item instanceof File) {
				// A file whose extension Utils.canBeOpened rejects shows an error and is reset
				// without opening.
				if (!Utils.canBeOpened(((File)item).getFileExtension())) {
					AppReferences.getBaseActivity().showError("File can not be opened!");
					executed(item);
				} else {
					((File)item).setParentServer(ListMenuHelpers.openedServer);
					((File)item).open(new FileFolder.Callback() {
						
						@Override
						public void onSuccess() {
							item.callSuccess(null, ((File)item).getName());
							ListMenuHelpers.blockFileExplorer = false;
						}
						
						@Override
						public void onFailure() {
							ListMenuHelpers.blockFileExplorer = false;
							executed(item);
						}
					});
				}
				
			} else if (item instanceof Folder) {
				((Folder)item).open(new Folder.OpenFolder() {
		        	
					@Override
					public void onSuccess(ArrayList list) {
						item.callSuccess(list, ((Folder)item).getName());
						ListMenuHelpers.blockFileExplorer = false;
					}
					
					@Override
					public void onFailure() {
						ListMenuHelpers.blockFileExplorer = false;
						executed(item);
					}
				});
			} 
		}
		else {
			if (item instanceof File) {
				FileManipulation.fileGotFocused((File)item);
			}
		}
	}
	
	/**
	 * Stops the row's loader and clears opening, so the row takes taps again; isOpened is set to
	 * true before item.close() is called.
	 */
	private void executed(BasicMenuItem item) {
		if (item.layout != null) {
			item.layout.removeLoader();
		}
		
		item.opening = false;
		item.isOpened = true;
		
		item.close();
	}
	

}
