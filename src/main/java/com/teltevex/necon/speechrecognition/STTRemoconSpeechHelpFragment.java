package com.teltevex.necon.speechrecognition;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltevex.necon.R;

/**
 * The voice screen's help page: how commands are worded; its button goes back to the start page.
 */
public class STTRemoconSpeechHelpFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.stt_remocon_speech_help, container, false);
		view.findViewById(R.id.stt_remocon_help_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((STTActivity) getActivity()).selectFragment(STTActivity.FRAGMENT_REMOCON_UPDATE);
			}
		});
		return view;
	}
}
