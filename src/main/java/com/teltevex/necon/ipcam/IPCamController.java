/*
 * Sends camera control commands as HTTP GET requests built from an IPCam's URLs and credentials
 * and queued through ApplicationClass. Continuous pan/tilt is a self-rescheduling handler loop:
 * each move method clears any pending loop message and posts one direction, and the handler sends
 * that command and posts the next tick until moveStop or clear removes the messages. The Once
 * methods and the other commands send a single request without touching the loop. Responses and
 * errors are only logged. The Handler is created with its no-argument constructor, so the
 * controller must be built on a thread that has a Looper.
 */
package com.teltevex.necon.ipcam;

import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.util.MLog;

import java.lang.ref.WeakReference;

public class IPCamController {

    private PanTiltTimerHandler mPanTiltTimerHandler;

    /**
     * The handler loop reads the camera through getCam on each tick, so setCam takes effect on the
     * next repeated command.
     */
    private IPCam mIPCam;

    public IPCamController(IPCam cam) {
        mIPCam = cam;

        mPanTiltTimerHandler = new PanTiltTimerHandler(this);
    }

    public void setCam(IPCam cam) {
        mIPCam = cam;
    }

    public IPCam getCam() {
        return mIPCam;
    }

    public void moveUp() {
        // Removing pending messages first keeps at most one loop running; calling moveLeft during
        // an upward move drops the pending UP tick and starts LEFT.
        mPanTiltTimerHandler.removeMessages(PanTiltTimerHandler.WHAT);
        Message msg = new Message();
        msg.what = PanTiltTimerHandler.WHAT;
        msg.arg1 = PanTiltTimerHandler.UP;
        mPanTiltTimerHandler.sendMessage(msg);
    }

    public void moveDown() {
        mPanTiltTimerHandler.removeMessages(PanTiltTimerHandler.WHAT);
        Message msg = new Message();
        msg.what = PanTiltTimerHandler.WHAT;
        msg.arg1 = PanTiltTimerHandler.DOWN;
        mPanTiltTimerHandler.sendMessage(msg);
    }

    public void moveLeft() {
        mPanTiltTimerHandler.removeMessages(PanTiltTimerHandler.WHAT);
        Message msg = new Message();
        msg.what = PanTiltTimerHandler.WHAT;
        msg.arg1 = PanTiltTimerHandler.LEFT;
        mPanTiltTimerHandler.sendMessage(msg);
    }

    public void moveRight() {
        mPanTiltTimerHandler.removeMessages(PanTiltTimerHandler.WHAT);
        Message msg = new Message();
        msg.what = PanTiltTimerHandler.WHAT;
        msg.arg1 = PanTiltTimerHandler.RIGHT;
        mPanTiltTimerHandler.sendMessage(msg);
    }

    /**
     * Only future ticks are cancelled; a request already handed to the queue still goes out.
     */
    public void moveStop() {
        mPanTiltTimerHandler.removeMessages(PanTiltTimerHandler.WHAT);
    }

    /**
     * These single-shot commands run alongside any active loop and do not stop it.
     */
    public void moveUpOnce() {
        execute(getCam().getPTZUp());
    }

    public void moveDownOnce() {
        execute(getCam().getPTZDown());
    }

    public void moveLeftOnce() {
        execute(getCam().getPTZLeft());
    }

    public void moveRightOnce() {
        execute(getCam().getPTZRight());
    }

    public void startRecord() {
        execute(mIPCam.getFullRecordURL());
    }

    public void loadPreset(int no) {
        execute(mIPCam.getPresetLoadFullURL(no));
    }

    public void savePreset(int no) {
        execute(mIPCam.getPresetSaveFullURL(no));
    }

    public void setVars() {
        execute(mIPCam.getVars());
    }

    public void setMirror() {
        execute(mIPCam.getMirror());
    }

    public void setUnMirror() {
        execute(mIPCam.getUnMirror());
    }

    public void setReverse() {
        execute(mIPCam.getReverse());
    }

    public void setUnReverse() {
        execute(mIPCam.getUnReverse());
    }

    public void reBoot() {
        execute(mIPCam.getReboot());
    }

    public void reSet() {
        execute(mIPCam.getReSet());
    }

    /**
     * 명령어를 실행한다.
     */
    private void execute(final String url) {
        // The URL is used as given; the outcome reaches only the log, with no retry and no result
        // returned to the caller.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MLog.i("NeconCam Control:" + url + " - RESPONSE:" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MLog.w(error.toString());
            }
        });

        // The camera's login ID and password travel with the request through
        // addToRequestQueueDigest.
        ApplicationClass.getInstance().addToRequestQueueDigest(stringRequest, url, mIPCam.getLoginID(), mIPCam.getPassword());
    }

    public void clear() {
        // A null token removes every pending callback and message on this handler, ending any
        // loop.
        mPanTiltTimerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Repeats the pan/tilt command every 500 ms until the messages are removed.
     */
    private static class PanTiltTimerHandler extends Handler {

        /**
         * WHAT and UP share the value 0 but are compared against different fields, what and arg1,
         * so they do not conflict.
         */
        private final static int WHAT = 0;
        private final static int UP = 0;
        private final static int DOWN = 1;
        private final static int LEFT = 2;
        private final static int RIGHT = 3;

        /**
         * A weak reference stops pending delayed messages from keeping the controller alive.
         */
        private final WeakReference<IPCamController> mController;

        public PanTiltTimerHandler(IPCamController controller) {
            mController = new WeakReference<IPCamController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            IPCamController controller = mController.get();

            // Once the controller has been collected, the message is dropped and nothing is
            // rescheduled, so the loop ends.
            if (controller != null) {
                if (msg.what == WHAT) {
                    if (msg.arg1 == UP) {
                        controller.execute(controller.getCam().getPTZUp());
                    } else if (msg.arg1 == DOWN) {
                        controller.execute(controller.getCam().getPTZDown());
                    } else if (msg.arg1 == LEFT) {
                        controller.execute(controller.getCam().getPTZLeft());
                    } else if (msg.arg1 == RIGHT) {
                        controller.execute(controller.getCam().getPTZRight());
                    }

                    // A new Message is built because the Looper recycles the handled one after
                    // handleMessage returns. An arg1 that matches no direction still reschedules
                    // without sending anything. Holding a direction for two seconds sends commands
                    // at about 0, 500, 1000, 1500 and 2000 ms.
                    Message nm = new Message();
                    nm.what = msg.what;
                    nm.arg1 = msg.arg1;
                    controller.mPanTiltTimerHandler.sendMessageDelayed(nm, 500);
                }
            }
        }
    }
}
