/*
 * Builds the share form for one menu item and sends it to the server. init inflates the views and
 * sets defaults. It then layers on either draft values left by a failed save, or local item values
 * when there is no share ID, or stored share data fetched by ID and applied on the UI thread. save
 * turns the form into postShare arguments, with emails as a JSON array string. On success it
 * refreshes the user's share list before calling back. On failure it copies the form into the
 * item's draft fields and reopens the dialog so init can restore them.
 */
package com.pelmenix.Popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmenix.BaseActivity;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Helpers.ListMenuHelpers;
import com.pelmenix.Menu.BasicMenuItem;
import com.pelmenix.Menu.MenuType;
import com.pelmenix.Menu.Server;
import com.pelmenix.R;
import com.pelmenix.Services.FilesService;
import com.pelmenix.User.User;
import com.pelmenix.Utilities.Utils;
import com.pelmenix.leftMenu.FileFolder;
import com.pelmenix.widget.Dialog;
import com.pelmenix.widget.OverlayLayout;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharePopup extends PopupLayout
{
	private Context mContext;
	private View popup;
	private LinearLayout mainHolder;
	private EditText shareName;
	private EditText email;
	private EditText expiresOn;
	private ListPopupItem read;
	private ListPopupItem write;
	private ListPopupItem delete;
	private ListPopupItem create;
	private ListPopupItem notify;
	private ListPopupItem forceCheckout;
	private ListPopupItem expiresNever;
	private EditText comment;
	private TextView currentChmod;
	private int mWidth;
	private TextView server;
	private TextView path;
	/**
	 * Server id taken from fetched share data or a restored draft; save falls back to it when the
	 * item's own id is 0 or -5.
	 */
	private int serverID;
	private BasicMenuItem mItem;
	/**
	 * Progress view shown while the form is being filled; hidden by whichever branch of init
	 * supplies the values.
	 */
	private View loader;
	
	public SharePopup(Context context, BasicMenuItem item)
	{
		super(context);
		init(context, item);
	}
	/**
	 * The context must be a BaseActivity, because the popup width is read from its screen helper
	 * further down.
	 */
	public void init(Context context, BasicMenuItem item)
	{
		mContext = context;
		mItem = item;
		LayoutInflater.from(mContext).inflate(R.layout.share_popup, this);
		loader = findViewById(R.id.loader);
		// Visible from the start; for a stored share it stays up until the fetch succeeds.
		loader.setVisibility(View.VISIBLE);
		
		ImageView icon = (ImageView)findViewById(R.id.file_icon);
		icon.setImageResource(item.getIconID(context));
		
		TextView title = (TextView)findViewById(R.id.file_title);
		title.setText(item.getShareTitle());
		
		mainHolder = (LinearLayout)findViewById(R.id.main_linear);
		popup = findViewById(R.id.share_popup);
		currentChmod = (TextView)findViewById(R.id.file_chmod);
		// A Server item gets a fixed permission string; any other item must be a FileFolder, or
		// the cast fails.
		if(mItem instanceof Server)
			currentChmod.setText("d rwx rwx rwx");
		else
			currentChmod.setText(Utils.makeChmodText((FileFolder)mItem));
		
		server = (TextView)findViewById(R.id.server_name);
		path = (TextView)findViewById(R.id.path);
		shareName = (EditText)findViewById(R.id.share_name);
		comment = (EditText)findViewById(R.id.comment);
		email = (EditText)findViewById(R.id.email);
		expiresOn = (EditText)findViewById(R.id.expires_on);
		read = (ListPopupItem)findViewById(R.id.read);
		write = (ListPopupItem)findViewById(R.id.write);
		delete = (ListPopupItem)findViewById(R.id.delete);
		create = (ListPopupItem)findViewById(R.id.create);
		forceCheckout = (ListPopupItem)findViewById(R.id.force_checkout);
		notify = (ListPopupItem)findViewById(R.id.notify);
		expiresNever = (ListPopupItem)findViewById(R.id.expires);
		// Checking 'never' hides the date field and unchecking shows it, so a date is only entered
		// when an end is wanted.
		expiresNever.addListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(expiresNever.isChecked())
					expiresOn.setVisibility(View.GONE);
				else
					expiresOn.setVisibility(View.VISIBLE);
			}
		});
		// New shares start with read, write, delete and create granted, notification on and no
		// expiry; force checkout keeps its layout state. Drafts or fetched data may override these
		// below.
		read.setChecked(true);
		write.setChecked(true);
		delete.setChecked(true);
		create.setChecked(true);
		notify.setChecked(true);
		expiresNever.setChecked(true);
		reset(((BaseActivity)mContext).mScreen.calculateWidthDP());
		
		// Falls back to the item's name when the item has no share title.
		if(title.getText() == null || "".equals(title.getText()))
			title.setText(mItem.getName());
		
		// Restore values kept from a previously failed share attempt
		if(mItem.draftShareName != null || mItem.draftEmail != null || mItem.draftExpiresOn != null || mItem.draftComment != null)
		{
			// One non-null draft text is enough to restore every draft field, checkbox states
			// included; save's failure handler sets all of them together.
			read.setChecked(mItem.draftRead);
			write.setChecked(mItem.draftWrite);
			create.setChecked(mItem.draftCreate);
			delete.setChecked(mItem.draftDelete);
			notify.setChecked(mItem.draftNotify);
			forceCheckout.setChecked(mItem.draftForceCheckout);
			expiresNever.setChecked(mItem.draftExpiresNever);
			comment.setText(mItem.draftComment);
			expiresOn.setText(mItem.draftExpiresOn);
			email.setText(mItem.draftEmail);
			shareName.setText(mItem.draftShareName);
			loader.setVisibility(View.GONE);
			
			// Server
			path.setText(mItem.getPath());
			server.setText(mItem.draftServer);
			serverID = mItem.draftServerID;
		}
		
		// Share ID 0 means nothing is stored remotely, so the form is filled from the item and the
		// currently opened server; otherwise the stored share is fetched.
		if(mItem.getShareID() == 0)
		{
			loader.setVisibility(View.GONE);
			
			// Server
			path.setText(mItem.getPath());
			shareName.setText(mItem.getName());
			if(ListMenuHelpers.openedServer != null)
			{
				server.setText(ListMenuHelpers.openedServer.getName());
			}
			else if(mItem instanceof Server)
			{
				server.setText(mItem.getName());
				
			}
		}
		else
		{
			FilesService.getInstance().getShareData(mItem.getShareID(), new JsonHttpResponseHandler(){
				  @Override
				  public void onSuccess(JSONObject response) 
				  {
					  loader.setVisibility(View.GONE);
					  // Field updates are posted so they run on the view's UI thread rather than
					  // in the network callback.
					  post(new Runnable() {
						@Override
						public void run() {
						  // Comment
						  String scomment = response.optString("comment");
						  if(scomment != null)
							  comment.setText(scomment);
						  
						  String spath = response.optString("path");
						  if(spath != null)
							  path.setText(spath);
						  
						  String title = response.optString("title");
						  if(title != null)
							  shareName.setText(title);
						  
						  JSONObject serverData = response.optJSONObject("server");
						  if(serverData != null)
						  {
							  String sserver = serverData.optString("name");
							  if(sserver != null)
								  server.setText(sserver);
							  
							  serverID = serverData.optInt("id");
						  }
						  
						  // A permission counts as granted only when its value is 1; a missing key
						  // reads as 0 and clears the box.
						  JSONObject permission = response.optJSONObject("permissions");
						  if(permission != null)
						  {
							  int screate = permission.optInt("create");
							  create.setChecked(screate == 1);
							  
							  int sdelecte = permission.optInt("delete");
							  delete.setChecked(sdelecte == 1);
							  
							  int sforce = permission.optInt("force");
							  forceCheckout.setChecked(sforce == 1);
							  
							  int sread = permission.optInt("read");
							  read.setChecked(sread == 1);
							  
							  int swrite= permission.optInt("write");
							  write.setChecked(swrite == 1);
						  }
						  
						  JSONArray users = response.optJSONArray("users");
						  if(users != null)
						  {
							  String semails = "";
							  
							  // Emails are joined with ', ' and the trailing separator is cut,
							  // e.g. a@x and b@x give 'a@x, b@x, ' then 'a@x, b@x'; save splits on
							  // the same separator.
							  for(int i = 0 ; i < users.length(); i++)
							  {
								  JSONObject user = users.optJSONObject(i);
								  if(user != null)
								  {
									  String semail = user.optString("email");
									  semails += semail + ", ";
								  }
							  }
							  if(semails.lastIndexOf(", ") > 0)
								  semails = semails.substring(0, semails.lastIndexOf(", "));
							  
							  email.setText(semails);
						  }
						  
						  String sexpire = response.optString("expire");
						  // '0000-00-00' is taken as no expiry and ticks 'never'; any other value
						  // is shown as the end date.
						  if("0000-00-00".equals(sexpire))
						  {
							  expiresNever.setChecked(true);
							  expiresOn.setVisibility(View.GONE);
						  }
						  else
						  {
							  expiresOn.setText(sexpire);
							  expiresNever.setChecked(false);
							  expiresOn.setVisibility(View.VISIBLE);
						  }
						  }});
				  }
				  @Override
				  public void onFailure(Throwable e, String errorResponce)
				  {
					  try
					  {
						  // On a failed fetch, the active modal is closed unless it is an error
						  // dialog. The casts assume an OverlayLayout wrapping a Dialog, and any
						  // exception from them is ignored.
						  if(AppReferences.getBaseActivity().mActiveModal != null && ((Dialog)((OverlayLayout) AppReferences.getBaseActivity().mActiveModal).getChildAt(0)).getSelf().getType() != Dialog.PopupType.ERROR)
							  ((Dialog)((OverlayLayout) AppReferences.getBaseActivity().mActiveModal).getChildAt(0)).close();
					  } catch(Exception e2){}
				  }
			});
		}
	}
	/**
	 * Relayouts at once only if the popup already has a parent with layout params; otherwise
	 * onAttachedToWindow does it.
	 */
	public void reset(int width)
	{
		mWidth = width;
		if(((View)popup.getParent()).getLayoutParams() != null)
			resetScreen();
	}
	private void resetScreen()
	{
		// Fixes the popup to the popup_width dimension and stacks mainHolder's first two children
		// at full width, dropping the second's left margin; mainHolder needs at least two
		// children.
		popup.getLayoutParams().width = mContext.getResources().getDimensionPixelSize(R.dimen.popup_width);

		mainHolder.setOrientation(LinearLayout.VERTICAL);
		((ViewGroup.MarginLayoutParams)mainHolder.getChildAt(1).getLayoutParams()).leftMargin = 0;
		mainHolder.getChildAt(0).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		mainHolder.getChildAt(1).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
	}
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		resetScreen();
	}
	@Override
	public void save(final Dialog.Callback callback)
	{
		String semails = email.getText().toString();
		// An empty field gives an empty array, since splitting an empty string would yield one
		// empty entry.
		String[] emails = semails.length() == 0 ? new String[0] : semails.split(", ");
		semails = "[";
		for(int i = 0; i < emails.length; i++)
		{
			// Each address is escaped and quoted, e.g. a@x, b"c becomes ["a@x", "b\"c"].
			// Backslashes are escaped before quotes so the backslashes added for quotes are not
			// doubled.
			semails += "\"" + emails[i].replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
			if(i < emails.length - 1)
				semails += ", ";
		}
		semails += "]";
		// Fall back to the server id loaded with the share data
		int serverId = mItem.getServerID();
		// -5 is replaced only when a fetched id exists, while 0 is always replaced. For example,
		// item id 0 with fetched id 12 sends 12, and item id -5 with no fetched id keeps -5.
		if(serverId == -5 && serverID != 0)
			serverId = serverID;
		if(serverId == 0)
			serverId = serverID;
		String spath = path.getText().toString();
		String stitle = shareName.getText().toString();
		String scomment = comment.getText().toString();
		// Permissions are sent as the strings '1' or '0', and notify as the int 1 or 0.
		String sread = getStringFromBool(read.isChecked());
		String swrite = getStringFromBool(write.isChecked());
		String screate = getStringFromBool(create.isChecked());
		String sdelete = getStringFromBool(delete.isChecked());
		String sforce = getStringFromBool(forceCheckout.isChecked());
		int snotify = getIntFromBool(notify.isChecked());
		
		int type;
		// Type 1 marks a file; every other menu type sends 0.
		if(mItem.menuType == MenuType.Type.FILE)
			type = 1;
		else
			type = 0;
		// An empty date is what the server takes for never expiring.
		String sexpire = expiresNever.isChecked() ? "" : expiresOn.getText().toString();
		// The failure handler needs an effectively final copy, because serverId is reassigned
		// above.
		final int finalServerId = serverId;
		
		FilesService.getInstance().postShare(semails, serverId, spath, stitle, scomment, sread, swrite, screate, sdelete, sforce, snotify, type, sexpire, new JsonHttpResponseHandler(){
			  @Override
			  public void onSuccess(JSONObject response) 
			  {
					// The user's share list is refreshed before the callback, which gets onSuccess
					// whether that refresh succeeds or fails.
					User.getMyShares(new User.Callback() {
						@Override
						public void onSuccess()
						{
							if(callback != null)
								callback.onSuccess();
						}
						@Override
						public void onFailure()
						{
							if(callback != null)
								callback.onSuccess();
						}
					}, true);
			  }
			  @Override
			  public void onFailure(Throwable e, String errorResponce)
			  {
				  // The whole form goes into the item's draft fields, the callback closes this
				  // dialog, and the share dialog reopens for the same item so init restores these
				  // values.
				  mItem.draftWrite = write.isChecked();
				  mItem.draftCreate = create.isChecked();
				  mItem.draftRead = read.isChecked();
				  mItem.draftDelete = delete.isChecked();
				  mItem.draftNotify = notify.isChecked();
				  mItem.draftForceCheckout = forceCheckout.isChecked();
				  mItem.draftExpiresNever = expiresNever.isChecked();
				  mItem.draftShareName = shareName.getText().toString();
				  mItem.draftComment = comment.getText().toString();
				  mItem.draftEmail = email.getText().toString();
				  mItem.draftExpiresOn = expiresOn.getText().toString();
				  mItem.draftServer = server.getText().toString();
				  mItem.draftServerID = finalServerId;
				  if(callback != null)
					  callback.onSuccess();
				  AppReferences.getBaseActivity().showShareDialog(mItem, null);
			  }
		});
	}
	/**
	 * Maps true to 1 and false to 0, the form the notify flag is sent in.
	 */
	private int getIntFromBool(boolean bool)
	{
		if(bool)
			return 1;
		else
			return 0;
	}
	private String getStringFromBool(boolean bool)
	{
		if(bool)
			return "1";
		else
			return "0";
	}
}
