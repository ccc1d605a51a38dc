/*
 * Fills the voice screen's start page and sends its two buttons back to the host, which must be an
 * STTActivity because getActivity is cast to it.
 */
package com.teltevex.necon.speechrecognition;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltevex.necon.R;

/**
 * The voice screen's start page: the remotes that voice commands reach, the button that starts
 * the recognizer and the one that shows the help.
 */
public class STTRemoconUpdateFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.stt_remocon_update, container, false);
		final STTActivity act = (STTActivity) getActivity();
		StringBuilder names = new StringBuilder();
		// Element 1 of each remote entry is written one per line, building the list of names.
		for (Object[] remocon : act.remoconInfo())
			names.append(remocon[1]).append('\n');
		((TextView) view.findViewById(R.id.stt_remocon_list)).setText(names);
		view.findViewById(R.id.stt_remocon_speech).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The speech button selects FRAGMENT_NULL on the host rather than a page of its
				// own, while the help button below selects FRAGMENT_SPEECH_HELP.
				act.selectFragment(STTActivity.FRAGMENT_NULL);
			}
		});
		view.findViewById(R.id.stt_remocon_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.selectFragment(STTActivity.FRAGMENT_SPEECH_HELP);
			}
		});
		return view;
	}
}
