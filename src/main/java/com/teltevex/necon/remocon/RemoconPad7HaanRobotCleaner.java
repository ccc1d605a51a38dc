/*
 * Robot cleaner remote screen: the parent inflates the layout and handles the BUTTONS ids, and
 * four direction buttons repeat while held. A touch listener on those four buttons sets the shared
 * volatile isBtnDown flag and starts a TouchThread. The thread posts a message to touchHandler
 * every 150 ms, and the handler, on the main thread, calls performClick on the matching button.
 * The press ends when the flag clears or a newer thread replaces mTouchThread.
 */
package com.teltevex.necon.remocon;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltevex.necon.R;

public class RemoconPad7HaanRobotCleaner extends RemoconPad implements View.OnTouchListener {

    // ==========================================================================
    // Fields
    // ==========================================================================
    private volatile boolean isBtnDown;
    /**
     * The loop checks this reference against itself, so only the newest press's thread keeps
     * sending.
     */
    private volatile TouchThread mTouchThread;

    /**
     * Returns true, so the repeat alone sends the clicks and a tap sends one. ACTION_UP or
     * ACTION_CANCEL ends the repeat that ACTION_DOWN started.
     */
    private View.OnTouchListener onBtnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isBtnDown = true;
                    onBtnDown(view.getTag().toString());
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isBtnDown = false;
                    break;
            }
            return true;
        }
    };
    /**
     * Message codes. The value 0 matches none of them.
     */
    private int BTN_UP = 1, BTN_LEFT = 2, BTN_RIGHT = 3, BTN_DOWN = 4;
    /**
     * Created with no Looper argument, so it binds to the creating thread's looper, the main
     * thread for a fragment. That lets the worker thread's messages reach the views safely.
     */
    private Handler touchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (BTN_UP == msg.what) {
                mRootView.findViewById(R.id.remocon_robot_cleaner_button_4).performClick();
            } else if (BTN_LEFT == msg.what) {
                mRootView.findViewById(R.id.remocon_robot_cleaner_button_5).performClick();
            } else if (BTN_RIGHT == msg.what) {
                mRootView.findViewById(R.id.remocon_robot_cleaner_button_7).performClick();
            } else if (BTN_DOWN == msg.what) {
                mRootView.findViewById(R.id.remocon_robot_cleaner_button_8).performClick();
            }
        }
    };


    // ==========================================================================
    // Constructor and OnCreate
    // ==========================================================================
    public static RemoconPad7HaanRobotCleaner newInstance(int reId, String rName, int rdId) {
        RemoconPad7HaanRobotCleaner fragment = new RemoconPad7HaanRobotCleaner();
        Bundle args = new Bundle();
        args.putInt("RID", reId);
        args.putString("NAME", rName);
        args.putInt("RDID", rdId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the three-argument factory, plus a "SID" argument.
     */
    public static RemoconPad7HaanRobotCleaner newInstance(int reId, String rName, int rdId, String sId) {
        RemoconPad7HaanRobotCleaner fragment = new RemoconPad7HaanRobotCleaner();
        Bundle args = new Bundle();
        args.putInt("RID", reId);
        args.putString("NAME", rName);
        args.putInt("RDID", rdId);
        args.putString("SID", sId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 상위 클래스에서 리소스파일을 판단해서 해당하는 xml파일을 inflate 해준다
        // 각 리모콘에서 눌리게될 리소스들을 정의
        BUTTONS = new int[]{
                R.id.remocon_robot_cleaner_button_1, R.id.remocon_robot_cleaner_button_2,
                R.id.remocon_robot_cleaner_button_3, R.id.remocon_robot_cleaner_button_4,
                R.id.remocon_robot_cleaner_button_5, R.id.remocon_robot_cleaner_button_6,
                R.id.remocon_robot_cleaner_button_7, R.id.remocon_robot_cleaner_button_8,
                R.id.remocon_robot_cleaner_button_9, R.id.remocon_robot_cleaner_button_10,
                R.id.remocon_robot_cleaner_button_11, R.id.remocon_robot_cleaner_button_12
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 각 리모콘 레이아웃
        onSetButtonsView(inflater, container, savedInstanceState, R.layout.remocon_7_haan_robot_cleaner);
        // Must run after onSetButtonsView, since it looks the buttons up in mRootView.
        addHaanIOTButtonAction();
        return mRootView;
    }


    /**
     * Takes buttons 4, 5, 7 and 8, the same ids touchHandler clicks, and sets the shared touch
     * listener on each.
     */
    protected void addHaanIOTButtonAction() {

        Button btnLeft = ((Button) mRootView.findViewById(R.id.remocon_robot_cleaner_button_4));
        // The long-click listener is cleared so holding the button only drives the repeat loop.
        btnLeft.setOnLongClickListener(null);
        btnLeft.setOnTouchListener(onBtnTouchListener);

        Button btnRight = ((Button) mRootView.findViewById(R.id.remocon_robot_cleaner_button_5));
        btnRight.setOnLongClickListener(null);
        btnRight.setOnTouchListener(onBtnTouchListener);

        Button btnUp = ((Button) mRootView.findViewById(R.id.remocon_robot_cleaner_button_7));
        btnUp.setOnLongClickListener(null);
        btnUp.setOnTouchListener(onBtnTouchListener);

        Button btnDown = ((Button) mRootView.findViewById(R.id.remocon_robot_cleaner_button_8));
        btnDown.setOnLongClickListener(null);
        btnDown.setOnTouchListener(onBtnTouchListener);

    }


    /**
     * This listener is not set on any view here. Returning false would leave the event unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    // Repeats the direction's click while the button stays pressed
    private void onBtnDown(String tag) {
        // An unmatched tag leaves what at 0. The thread still runs, but touchHandler ignores its
        // messages.
        int what = 0;
        if (tag.equals("RBC_UP")) {
            what = BTN_UP;
        } else if (tag.equals("RBC_LEFT")) {
            what = BTN_LEFT;
        } else if (tag.equals("RBC_RIGHT")) {
            what = BTN_RIGHT;
        } else if (tag.equals("RBC_DOWN")) {
            what = BTN_DOWN;
        }
        // One new thread per press. It stops once isBtnDown goes false or a later press starts
        // its own.
        mTouchThread = new TouchThread(what);
        mTouchThread.start();
    }


    /**
     * Each loop step posts one message with the direction code, so a held button clicks about 6 to
     * 7 times per second.
     */
    private class TouchThread extends Thread {
        private int direction;

        public TouchThread(int direction) {
            this.direction = direction;
        }

        @Override
        public void run() {
            super.run();

            // Both conditions are read from volatile fields, so an ACTION_UP or a newer press on
            // the main thread stops this loop within one sleep.
            while (isBtnDown && mTouchThread == this) {
                touchHandler.sendEmptyMessage(direction);
                try {
                    Thread.sleep(150);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
