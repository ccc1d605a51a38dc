/*
 * Lets the lock screen switch between TV, set-top box and air-conditioner remote pads, and
 * remembers the choice. onCreateView restores the saved choice by checking its radio button. The
 * listeners are already attached, so that check runs onCheckedChanged, which saves the choice and
 * calls setFragemnt. setFragemnt loads the pad's stored JSON for the selected lock through
 * GetSelectedRemoteData and places a RemoconPad or RemoconPad2Air in the remocon_fragment
 * container.
 */
package com.teltevex.necon.lockspeech;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.teltevex.necon.R;
import com.teltevex.necon.remocon.RemoconPad2Air;
import com.teltevex.necon.remocon.RemoconPad;
import com.google.gson.Gson;

public class LockSpeechRemocon extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private String mUID;
    private String mLockSelectedSID;
    private RadioButton rbTv, rbSettop, rbAir;

    /**
     * Values saved under necon_lock_remocon; they differ from the pad type codes passed to
     * setFragemnt.
     */
    private final int LOCK_REMOCON_IDX_TV = 1;
    private final int LOCK_REMOCON_IDX_SETTOP = 2;
    private final int LOCK_REMOCON_IDX_AIR = 3;

    private int remoconIdx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mUID = ((LockSpeech)getActivity()).getGlobalApp().prefs().get("uid");
        mLockSelectedSID = ((LockSpeech)getActivity()).getGlobalApp().prefs().get("necon_lock_selected_sid");

        View v = inflater.inflate(R.layout.hcn_lock_speech_remocon, container, false);

        rbTv = (RadioButton) v.findViewById(R.id.rb_remocon_tv);
        rbSettop = (RadioButton) v.findViewById(R.id.rb_remocon_settop);
        rbAir = (RadioButton) v.findViewById(R.id.rb_remocon_air);

        // Defaults to the TV pad when nothing is saved; a value outside 1 to 3 checks no button
        // and loads no pad.
        remoconIdx = ((LockSpeech)getActivity()).getGlobalApp().prefs().get("necon_lock_remocon", 1);

        // Listeners are attached before the restoring setChecked below, so that call loads the
        // pad.
        rbTv.setOnCheckedChangeListener(this);
        rbSettop.setOnCheckedChangeListener(this);
        rbAir.setOnCheckedChangeListener(this);

        if( LOCK_REMOCON_IDX_TV == remoconIdx ) {
            rbTv.setChecked(true);
        } else if( LOCK_REMOCON_IDX_SETTOP == remoconIdx ) {
            rbSettop.setChecked(true);
        } else if( LOCK_REMOCON_IDX_AIR == remoconIdx ) {
            rbAir.setChecked(true);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Uncheck events are ignored; only the newly checked button drives the switch.
        if( true == b ) {
            // pad types: 1 = TV, 5 = set-top box, 2 = air conditioner
            if( rbTv == compoundButton ) {
                setFragemnt(1);
                remoconIdx = LOCK_REMOCON_IDX_TV;
                ((LockSpeech)getActivity()).getGlobalApp().prefs().put("necon_lock_remocon", LOCK_REMOCON_IDX_TV);
            } else if ( rbSettop == compoundButton ) {
                setFragemnt(5);
                remoconIdx = LOCK_REMOCON_IDX_SETTOP;
                ((LockSpeech)getActivity()).getGlobalApp().prefs().put("necon_lock_remocon", LOCK_REMOCON_IDX_SETTOP);
            } else if ( rbAir == compoundButton ) {
                setFragemnt(2);
                remoconIdx = LOCK_REMOCON_IDX_AIR;
                ((LockSpeech)getActivity()).getGlobalApp().prefs().put("necon_lock_remocon", LOCK_REMOCON_IDX_AIR);
            }
        }
    }

    /**
     * Builds the pad for a type code (1, 5 or 2) from its stored data; without stored data the pad
     * gets rdid -1, rid 0 and empty text. TV and set-top share RemoconPad, and air uses
     * RemoconPad2Air. The replace swaps out whichever pad was shown before.
     */
    public void setFragemnt(int resId) {

        int rdid = -1;
        int rid = 0;
        String childText = "";

        ChildListData selectedRemotePadData = GetSelectedRemoteData(resId);

        if( null != selectedRemotePadData) {
            rdid = selectedRemotePadData.rdid;
            rid = selectedRemotePadData.rid;
            childText = selectedRemotePadData.mChildText;
        }

        RemoconPad fr = null;

        switch (resId)
        {
            case 1:
                fr = RemoconPad.newInstance(rid, childText, rdid, mLockSelectedSID);
                break;
            case 5:
                fr = RemoconPad.newInstance(rid, childText, rdid, mLockSelectedSID);
                break;
            case 2:
                fr = RemoconPad2Air.newInstance(rid, childText, rdid, mLockSelectedSID);
                break;
        }

        getChildFragmentManager().beginTransaction().replace(R.id.remocon_fragment, fr).commit();
    }

    /**
     * Reads the pad type's JSON from its per-lock key and converts it to ChildListData with Gson.
     * An unknown code leaves the text empty, which Gson turns into null.
     */
    private ChildListData GetSelectedRemoteData(int resIdx) {

        String padData = "";

        switch (resIdx) {
            case 1:
                padData = ((LockSpeech) getActivity()).getGlobalApp().prefs().get("tv_data" + mLockSelectedSID);
                break;
            case 5:
                padData = ((LockSpeech) getActivity()).getGlobalApp().prefs().get("settop_data" + mLockSelectedSID);
                break;
            case 2:
                padData = ((LockSpeech) getActivity()).getGlobalApp().prefs().get("air_data" + mLockSelectedSID);
                break;
        }

        Gson gson = new Gson();
        ChildListData pad = gson.fromJson(padData, ChildListData.class);

        return pad;
    }
}
