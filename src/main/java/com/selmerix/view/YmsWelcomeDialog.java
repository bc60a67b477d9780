/*
 * Shows a welcome overlay only the first time, remembered by a string in private
 * SharedPreferences. showIfFirstTime must run after the child views are inflated. It binds the
 * three images and their click listeners, then either shows this view and stores the shown marker
 * or hides it, and returns whether it showed.
 */
package com.selmerix.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selmerix.R;

public class YmsWelcomeDialog extends FrameLayout{

	Activity activity;
	
	public YmsWelcomeDialog(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	//flag
	private String prefsName = "show_yms_welcome_dialog";
	private String prefsKey = "show_yms_welcome_dialog_key";	
	
	/*	@param callActivity the hosting activity
	 * 	@return true if the dialog is shown for the first time
	 * */
	public final boolean showIfFirstTime(Activity callActivity)
	{
		//init widgets
		panelImage = (ImageView) findViewById(R.id.image_yms_welcome_dialog_panel);
		buttonImage
			= (ImageView) findViewById(R.id.image_yms_welcome_dialog_button);
			
		closeImage
			= (ImageView) findViewById(R.id.image_yms_welcome_dialog_close);
		
		//init Activity
		this.activity = callActivity;
		
		//init events
		this.setOnClickListener(new YmsDialogBackgroundClickListener(this));
		
		panelImage.setOnClickListener(new YmsPanelClickListener(this));
		
		closeImage.setOnClickListener(new YmsCloseClickListener(this));
		
		buttonImage.setOnClickListener(new YmsButtonClickListener(this));
		
		String result
				= activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
				.getString(prefsKey, "not found");
		
		boolean shouldShowYms = result == "not found";
		if (shouldShowYms){
			this.setVisibility(View.VISIBLE);
			//mark as shown
			SharedPreferences preferences =activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = preferences.edit();
			// Writes the marker synchronously with commit before the method returns.
			edit.putString(prefsKey, "done");
			edit.commit();
		}else{
			this.setVisibility(View.GONE);
		}
		return shouldShowYms;
	}
	
	private ImageView panelImage;
	private ImageView closeImage;
	private ImageView buttonImage;
	
}
