/*
 * A loading indicator whose bar point slides by the loader_slider animation. It starts GONE. start
 * shows it and runs the animation, while stop hides it and drops the animation so that the next
 * start or attach loads a fresh one. resetAnimation always reloads the animation and restarts it.
 */
package com.pelmenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.pelmenix.R;

public class DownloadUploadIndicator extends FrameLayout
{
	private Context mContext;
	private Animation mAnimation;
	private View mBarPoint;



	public DownloadUploadIndicator(Context context) {
		super(context);
		init(context);
	}

	public DownloadUploadIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DownloadUploadIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context ctx)
	{
		mContext = ctx;
		LayoutInflater.from(mContext).inflate(R.layout.download_upload_indicator, this);

		mBarPoint = findViewById(R.id.loading_bar_point);
		setVisibility(View.GONE);

		mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loader_slider);
	}

	@Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Posted, so it runs on the UI thread after attachment. It starts the animation even while
        // the view is still GONE, so a later start finds it already loaded.
        post(new Runnable() {
			public void run() {
				if(mAnimation == null)
				{
					mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loader_slider);
				}

				mBarPoint.startAnimation(mAnimation);
			}
		});
    }

	public void start()
	{
		setVisibility(View.VISIBLE);

		if(mAnimation == null)
		{
			mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loader_slider);
		}

		mBarPoint.startAnimation(mAnimation);
	}

	public void stop()
	{
		setVisibility(View.GONE);

		// Clearing the field does not cancel the animation already on mBarPoint; it only makes
		// start and onAttachedToWindow load a new one.
		mAnimation = null;
	}

	public void resetAnimation()
	{
		mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loader_slider);
		mBarPoint.startAnimation(mAnimation);
	}
}
