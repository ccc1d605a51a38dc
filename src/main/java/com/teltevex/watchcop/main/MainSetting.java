/*
 * Extends the shared settings screen with its own layout and an engineer-only user mapping entry.
 * When a station sid is known, the entry opens a password dialog and starts the user mapping
 * screen if the typed text matches. With no sid, the entry's row is hidden.
 */
package com.teltevex.watchcop.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.teltevex.necon.views.MDialogEditText;
import com.teltevex.watchcop.R;
import com.teltevex.watchcop.setting.NSOKUserMappingActivity;

public class MainSetting extends com.teltevex.necon.main.MainSetting{
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflates nsok_setting instead of the shared layout, then runs init so both the base
        // wiring and the extra wiring apply to it.
        View view = inflater.inflate(R.layout.nsok_setting, container, false);

        init(view);
        
        return view;
    }
      
    @Override
    protected void init(View view) {
        super.init(view);

        // With an empty sid the whole row is hidden instead of wired.
        if (!mSID.isEmpty()) {
	        Button userMappingSettingBtn = (Button)view.findViewById(R.id.nsok_setting_item_user_mapping);
	        userMappingSettingBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					String mTitle = getString(R.string.engineer_only_menu);
					String mDescription = getString(R.string.input_password);
					
					new MDialogEditText(getActivity())
					.setTitle(mTitle)
					.setDescription(mDescription)				
					.setOnClickOk(new MDialogEditText.IMDialogEditTextListener() {
								
					@Override
					public void onClickOk(String etPassword) {
							// Any other entry does nothing, and the dialog gives no feedback here.
							if(etPassword.equals("ENGINEER_PASSWORD_PLACEHOLDER")){
								Intent intent = new Intent(getActivity(), NSOKUserMappingActivity.class);
								startActivity(intent);
								}
							}
					}).show();
				}
	        });
        } else {
        	LinearLayout userMapping = (LinearLayout)view.findViewById(R.id.nsok_setting_item_user_mapping_layout);
        	userMapping.setVisibility(View.GONE);
        }
    }

}
