/*
 * Form for adding or editing an FTP or SFTP server entry. Construction inflates the layout and
 * wires the toggle boxes. It then applies defaults when no item is given, or copies the given
 * Server into the fields. The FTP/SFTP pair and the password/RSA pair each behave like radio
 * buttons: the selected box is made unclickable, and picking the other box flips both. save calls
 * the files service to add a server when the popup type is ADD_FTP, or to edit mItem otherwise,
 * and reopens the matching dialog if the request fails.
 */
package com.pelmenix.Popup;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.pelmenix.Animations;
import com.pelmenix.ChmodBox;
import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.Menu.BasicMenuItem;
import com.pelmenix.Menu.Server;
import com.pelmenix.R;
import com.pelmenix.Services.FilesService;
import com.pelmenix.widget.Dialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class FtpPopup extends PopupLayout {

	/**
	 * Two-state boxes read through getIsClicked; ftp/sftp and passwordAuth/rsaKeyAuth are kept as
	 * exclusive pairs by the click handler.
	 */
	private ChmodBox ftp, sftp, rsaKeyAuth, passwordAuth, rememberPassword;
	private View authType, rememberPass;
	private EditText serverName, hostname, port, username, password, timeout, initdir, rsa_key;

	private Context mContext;
	/**
	 * The server being edited; null when none was passed, in which case the fields start from
	 * defaults.
	 */
	private Server mItem;
	private Dialog.PopupType mType;

	public FtpPopup(Context context, BasicMenuItem item, Dialog.PopupType type) {
		super(context);
		this.mType = type;
		
		init(context, item);
	}

	private void init(Context context, BasicMenuItem item) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.ftp_popup, this);

		// The cast requires item to be a Server or null.
		mItem = (Server) item;
		
		serverName = (EditText)findViewById(R.id.server_name);
		hostname = (EditText)findViewById(R.id.hostname);
		username = (EditText)findViewById(R.id.username);
		password = (EditText)findViewById(R.id.password);
		initdir = (EditText)findViewById(R.id.initial_dir);
		timeout = (EditText)findViewById(R.id.timeout);
		port = (EditText)findViewById(R.id.port);
		
		rememberPassword = (ChmodBox) findViewById(R.id.remember_password);
		ftp = (ChmodBox)findViewById(R.id.ftp_type);
		sftp = (ChmodBox)findViewById(R.id.sftp_type);
		
		passwordAuth = (ChmodBox)findViewById(R.id.password_auth);
		rsaKeyAuth = (ChmodBox)findViewById(R.id.rsa_auth);
		authType = findViewById(R.id.auth_type_holder);
		
		rsa_key = (EditText)findViewById(R.id.rsa_key);
		rememberPass = findViewById(R.id.rememember_pass);
		
		// Both secret fields use password input so their text is masked; the typeface is reset
		// because the password input type otherwise switches the field to a monospace font.
		rsa_key.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		rsa_key.setTypeface(Typeface.DEFAULT);    	 
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		password.setTypeface(Typeface.DEFAULT);
		
		prepareClickListeners();	
		
		if (mItem == null) {
			emptyInit();
		} else {
			init();
		}
	}
	
	private void prepareClickListeners() {
		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picking FTP sets port 21, dims the auth group and shows the remember-password
				// row. Picking SFTP sets port 22 and hides that row again if RSA is chosen. Any
				// port the user typed is overwritten on each switch.
				switch(v.getId()) {
					case R.id.ftp_type:
						port.setText("21");
						ftp.setIsClicked(true);
						sftp.setIsClicked(!ftp.getIsClicked());
						ftp.setClickable(false);
						sftp.setClickable(true);
						enableAuthType(false);
						enableRSAkey(false);					
					break;
					case R.id.sftp_type:
						port.setText("22"); 
						sftp.setIsClicked(true);
						ftp.setIsClicked(!sftp.getIsClicked());
						ftp.setClickable(true);
						sftp.setClickable(false);
						enableAuthType(true);
						if (rsaKeyAuth.getIsClicked()) {
							enableRSAkey(true);
						}
					break;
					// The auth boxes only take clicks while SFTP is selected, since
					// enableAuthType(false) makes both of them unclickable.
					case R.id.password_auth:
						passwordAuth.setIsClicked(true);
						rsaKeyAuth.setIsClicked(!passwordAuth.getIsClicked());
						rsaKeyAuth.setClickable(true);
						passwordAuth.setClickable(false);
						enableRSAkey(false);
					break;
					case R.id.rsa_auth:
						rsaKeyAuth.setIsClicked(true);
						passwordAuth.setIsClicked(!rsaKeyAuth.getIsClicked());
						rsaKeyAuth.setClickable(false);
						passwordAuth.setClickable(true);
						enableRSAkey(true);
					break;
				}				
			}			
		};
		rsaKeyAuth.setOnClickListener(clickListener);
		passwordAuth.setOnClickListener(clickListener);
		ftp.setOnClickListener(clickListener);
		sftp.setOnClickListener(clickListener);
	}
	
	/**
	 * Defaults for a new entry: FTP with password auth, both locked as the current choices, the
	 * auth group dimmed and the port left empty.
	 */
	private void emptyInit() {
		ftp.setIsClicked(true);
		ftp.setClickable(false);
		
		passwordAuth.setIsClicked(true);
		passwordAuth.setClickable(false);
		
		enableAuthType(false);
	}
	
	/**
	 * When enabled, only the unselected auth box becomes clickable. When disabled, neither is, and
	 * the group fades to half opacity over 250 ms.
	 */
	private void enableAuthType(boolean enabled) {
		if (enabled) {
			passwordAuth.setClickable(!passwordAuth.getIsClicked());
			rsaKeyAuth.setClickable(!rsaKeyAuth.getIsClicked());
			Animations.AnimateAlpha(authType, 1, mContext, 250);
		} else {
			passwordAuth.setClickable(false);
			rsaKeyAuth.setClickable(false);
			Animations.AnimateAlpha(authType, 0.5f, mContext, 250);
		}
	}
	
	/**
	 * With RSA chosen the remember-password row fades out; only its alpha changes, so it keeps its
	 * place in the layout.
	 */
	private void enableRSAkey(boolean isSelected) {
		if (isSelected) {
			Animations.AnimateAlpha(rememberPass, 0f, mContext, 250);
		} else {
			Animations.AnimateAlpha(rememberPass, 1f, mContext, 250);
		}
	}

	/**
	 * Copies mItem into the form. Type 1 means FTP and any other value SFTP; auth 1 means password
	 * and any other value RSA, matching getType and getAuthType.
	 */
	private void init() {
		serverName.setText(mItem.getName());
		hostname.setText(mItem.getHostname());
		username.setText(mItem.getUsername());		
		initdir.setText(mItem.getInitialdir());
		timeout.setText("" + mItem.getTimeout());
		port.setText("" + mItem.getPort());
		
		if (mItem.getSavedPass()) {
			rememberPassword.setIsClicked(true);
		}
		
		if (mItem.getType() == 1) {
			ftp.setIsClicked(true);
			sftp.setIsClicked(false);
			ftp.setClickable(false);
			enableAuthType(false);
		} else {
			ftp.setIsClicked(false);
			sftp.setIsClicked(true);
			sftp.setClickable(false);
			enableAuthType(true);
		}
		 
		if (mItem.getAuth() == 1) {
			passwordAuth.setIsClicked(true);
			rsaKeyAuth.setIsClicked(false);
			enableRSAkey(false);
		} else {
			passwordAuth.setIsClicked(false);
			rsaKeyAuth.setIsClicked(true);
			enableRSAkey(true);
		}
	}

	/**
	 * Codes sent to the service: auth 1 for password and 2 for RSA key, type 1 for FTP and 2 for
	 * SFTP, remember-password 1 or 0.
	 */
	private int getAuthType() {
		return passwordAuth.getIsClicked() ? 1 : 2;
	}
	
	private int getType() {
		return ftp.getIsClicked() ? 1 : 2;
	}
	
	private int getRememberPass() {
		return rememberPassword.getIsClicked() ? 1 : 0;
	}
	
	@Override
	public void save(final Dialog.Callback callback) {
		// Any popup type other than ADD_FTP is handled as an edit of mItem, which must then be
		// non-null.
		if (mType == Dialog.PopupType.ADD_FTP) {
			// This local Server copies the form without the password or RSA key, and is read only
			// to reopen the add dialog with the same input if the request fails.
			final Server item = new Server();
			if (serverName.getText() != null) {
				item.setName(serverName.getText().toString());
			} else {
				item.setName("");
			}
			if (hostname.getText() != null) {
				item.setHostname(hostname.getText().toString());
			} else {
				item.setHostname("");
			}
			if (username.getText() != null) {
				item.setUsername(username.getText().toString());
			} else {
				item.setUsername("");
			}			
			if (initdir.getText() != null) {
				item.setInitialDir(initdir.getText().toString());
			} else {
				item.setInitialDir("");
			}
			item.setSavedPass(rememberPassword.getIsClicked());
			item.setAuth(getAuthType());
			item.setType(getType());
			int timeoutValue = 0;
			int portValue = 0;
			// Text that does not parse leaves 0. Parsing as a long and then casting keeps the low
			// 32 bits, so 4294967317 becomes 21.
			try {
				timeoutValue = (int)Long.parseLong(timeout.getText().toString());
			} catch (Exception e) {}
			try {
				portValue = (int)Long.parseLong(port.getText().toString());
			} catch (Exception e) {}
			item.setTimeout(timeoutValue);
			item.setPort(portValue);
			
			// The password and RSA key are both sent whichever auth type is selected.
			FilesService.getInstance().addFtpServer(serverName.getText().toString(), hostname.getText().toString(), username.getText().toString(), password.getText().toString(), initdir.getText().toString(), getRememberPass(), timeoutValue, portValue, getType(), getAuthType(), rsa_key.getText().toString(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					// On success the file list is reloaded, and the caller hears success whichever
					// way that reload ends.
					AppReferences.getFileExplorer().refreshCurrentList(new Dialog.Callback() {
						@Override
						public void onSuccess() {
							 if (callback != null) {
								callback.onSuccess();
							 }
						}

						@Override
						public void onFailure() {
							 if (callback != null) {
								 callback.onSuccess();
							 }
						}
					});
				}
				
				@Override
				public void onFailure(Throwable e, String errorResponse) {
					if (callback != null) callback.onFailure();
					AppReferences.getBaseActivity().showAddFTPDialog(item);
				}
			});
		} else {
			int timeoutValue = 0;
			int portValue = 0;
			try {
				timeoutValue = (int)Long.parseLong(timeout.getText().toString());
			} catch (Exception e) {}
			try {
				portValue = (int)Long.parseLong(port.getText().toString());
			} catch (Exception e) {}
			// Final copies let the response handler write the parsed numbers back to mItem.
			final int finalTimeoutInt = timeoutValue;
			final int finalPortInt = portValue;
			FilesService.getInstance().editFtpServer(serverName.getText().toString(), mItem.getServerID(), hostname.getText().toString(), username.getText().toString(), password.getText().toString(), initdir.getText().toString(), getRememberPass(), timeoutValue, portValue, getType(), getAuthType(), rsa_key.getText().toString(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					// mItem is only updated after the server accepts the edit, and the list is
					// laid out again rather than reloaded.
					if (serverName.getText() != null) {
						mItem.setName(serverName.getText().toString());
					} else {
						mItem.setName("");
					}
					if (hostname.getText() != null) {
						mItem.setHostname(hostname.getText().toString());
					} else {
						mItem.setHostname("");
					}
					if (username.getText() != null) {
						mItem.setUsername(username.getText().toString());
					} else {
						mItem.setUsername("");
					}			
					if (initdir.getText() != null) {
						mItem.setInitialDir(initdir.getText().toString());
					} else {
						mItem.setInitialDir("");
					}
					mItem.setSavedPass(rememberPassword.getIsClicked());
					mItem.setAuth(getAuthType());
					mItem.setType(getType());
					mItem.setTimeout(finalTimeoutInt);
					mItem.setPort(finalPortInt);					
					AppReferences.getFileExplorer().relayoutCurrentList();
					if (callback != null) callback.onSuccess();
				}
				
				@Override
				public void onFailure(Throwable e, String errorResponse) {					
					if (callback != null) callback.onFailure();
					// mItem was left unchanged on failure, so the reopened edit dialog shows the
					// values from before this save.
					AppReferences.getBaseActivity().showEditFTPDialog(mItem);
				}
			});
		}
	}
}
