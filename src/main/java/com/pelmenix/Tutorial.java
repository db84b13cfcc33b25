/*
 * Shows a paged tutorial in a ViewPager with prev and next controls and a row of dots, locking
 * orientation by device type. Page 0 is an intro with "Start tour" and no dots. Later pages hide
 * the prev/next labels and light one dot, and the last page shows "Finish". Going back from the
 * first page or forward from the last closes the activity.
 */
package com.pelmenix;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenix.Helpers.AppReferences;
import com.pelmenix.widget.TutorialAdapter;

public class Tutorial extends BaseActivity{
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);
        if (AppReferences.isMobilePhone){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
        init();
    }

	protected void init(){
        final TextView prevText = (TextView) findViewById(R.id.prevText);
        final TextView nextText = (TextView) findViewById(R.id.nextText);
        View prev = findViewById(R.id.prev);
        View next = findViewById(R.id.next);
        final ViewGroup dots = (ViewGroup) findViewById(R.id.dots);
        // Hidden to match page 0, since the listener is attached after setCurrentItem(0) and does
        // not run for it.
        dots.setVisibility(View.INVISIBLE);
    	
        	final TutorialAdapter adapter = new TutorialAdapter();
            final ViewPager myPager = (ViewPager) findViewById(R.id.myfivepanelpager);
            myPager.setAdapter(adapter);
            myPager.setCurrentItem(0);
            
            myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
    			
    			@Override
    			public void onPageSelected(int position) {
    				if (position == 0){
    					prevText.setVisibility(View.VISIBLE);
    					nextText.setVisibility(View.VISIBLE);
    					nextText.setText("Start tour");
    					dots.setVisibility(View.INVISIBLE);
    				}else{
    					prevText.setVisibility(View.INVISIBLE);
    					nextText.setVisibility(View.INVISIBLE);
    					dots.setVisibility(View.VISIBLE);
    					// Dot child i stands for page i + 1: all are darkened, then one is lit,
    					// e.g. position 3 lights child 2.
    					for (int i = 0; i < dots.getChildCount(); i++){
    						((ImageView) dots.getChildAt(i)).setImageResource(R.drawable.page_number_dot_dark);
    					}
    					((ImageView) dots.getChildAt(position - 1)).setImageResource(R.drawable.page_number_dot_light);
    				}
    				// Checked after the branch above, so on the last page "Finish" overrides the
    				// hidden label; with a single page, position 0 also becomes "Finish".
    				if (position == adapter.getCount() - 1){
    					nextText.setVisibility(View.VISIBLE);
    					nextText.setText("Finish");
    				}
    			}
    			
    			@Override
    			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    				
    			}
    			
    			@Override
    			public void onPageScrollStateChanged(int state) {
    				
    			}
    		});
            
            prev.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int prevPage = myPager.getCurrentItem() - 1;
					// On page 0, going back finishes the activity instead of paging.
					if (prevPage < 0){
						finish();
					}
					myPager.setCurrentItem(prevPage);
				}
			});
            
            next.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int nextPage = myPager.getCurrentItem() + 1;
					// Past the last page, next finishes the activity.
					if (nextPage >= adapter.getCount()){
						finish();
					}
					myPager.setCurrentItem(nextPage);
				}
			});
	}

}
