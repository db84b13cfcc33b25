/*
 * Popup with one email field; on save it passes the typed address to User.lostPassword. The field
 * takes focus as soon as the layout is inflated.
 */
package com.pelmenix.Popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.pelmenix.R;
import com.pelmenix.User.User;
import com.pelmenix.widget.Dialog;

public class ForgotPassword extends PopupLayout {
	
	private Context mContext;
	private EditText email;

	public ForgotPassword(Context context) {
		super(context);
		
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.forgot_password, this);
		
		email = (EditText) findViewById(R.id.email);
		email.requestFocus();
	}

	@Override
	public void save(final Dialog.Callback callback) {		
		// The address is passed as typed, without checks, and the dialog callback gets onSuccess
		// whether the request succeeds or fails.
		User.lostPassword(email.getText().toString(), new User.Callback() {

			@Override
			public void onFailure() {
				if (callback != null) callback.onSuccess();
			}

			@Override
			public void onSuccess() {
				if (callback != null) callback.onSuccess();
			}
			
		});
	}

}
