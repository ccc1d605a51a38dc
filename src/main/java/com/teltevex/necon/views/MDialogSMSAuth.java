/*
 * Runs a two-step phone check in one dialog. The request button sends the typed number, hyphens
 * removed, to the server's SMS endpoint along with the buyer code, and a successful reply stores
 * that number and the verification code the reply carries. OK then compares the typed code with
 * the stored one: a match dismisses and hands the stored number to the listener, while a mismatch,
 * or no successful request yet, shows an authentication-failed toast and keeps the dialog open.
 * Any other button only dismisses.
 */
package com.teltevex.necon.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltevex.necon.ApplicationClass;
import com.teltevex.necon.R;
import com.teltevex.necon.conn.VolleyQue;
import com.teltevex.necon.util.Utils;

import org.json.JSONObject;


/**
 * Checks a new phone number by a code that the server sends to it by SMS; a matching code closes
 * the dialog and hands the number on.
 */
public class MDialogSMSAuth extends Dialog implements View.OnClickListener
{
    public interface IMDialogAuthListener
    {
        void onResult(String phoneNumber);
    }

    private EditText    mPhone;
    private EditText    mCode;
    /**
     * The number that the last successful request was sent to; OK reports this rather than what
     * the phone field holds now, so editing the field after a request does not change the result.
     */
    private String      mVerifyPhone;
    private String      mVerifyNum;

    private IMDialogAuthListener mResultCallback = null;

    public MDialogSMSAuth(Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sms_auth);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mPhone  = (EditText) findViewById(R.id.dialog_sms_phone);
        mCode   = (EditText) findViewById(R.id.dialog_sms_code);
        ((Button) findViewById(R.id.dialog_sms_request)).setOnClickListener(this);
        ((Button) findViewById(R.id.dialog_common_ok)).setOnClickListener(this);
        ((Button) findViewById(R.id.dialog_common_cancel)).setOnClickListener(this);
    }

    public MDialogSMSAuth setOnResult(IMDialogAuthListener listener)
    {
        mResultCallback = listener;
        return this;
    }

    @Override
    public void onClick(View v)
    {
        final ApplicationClass app = ApplicationClass.getInstance();
        final int id = v.getId();
        if(id == R.id.dialog_sms_request)
        {
            // Removing hyphens means a number typed with them reaches the format check and the
            // server as digits only.
            final String phone = mPhone.getText().toString().replace("-", "");
            if(!Utils.checkCellPhone(phone))
            {
                app.showToast(getContext(), R.string.input_phone_complete);
                return;
            }
            app.post(VolleyQue.SEND_SMS, "pnum=" + phone + "&bcid=" + getContext().getString(R.string.buyer_code), new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        JSONObject json = new JSONObject(response);
                        if(json.getString("rcode").equals(VolleyQue.RESULT_CODE_SUCCESS))
                        {
                            mVerifyPhone = phone;
                            mVerifyNum = json.getString("verify_num");
                            // Returns only on success; a reply that is not JSON, lacks a field or
                            // carries another rcode falls through to the error toast below.
                            return;
                        }
                    }
                    catch(Exception e)
                    {
                    }
                    app.showToast(getContext(), R.string.error_has_occurred_desc);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    app.showToast(getContext(), R.string.failed_to_connect_to_server);
                }
            });
        }
        else if(id == R.id.dialog_common_ok)
        {
            // Null until a request succeeds, so OK tapped before any successful request always
            // fails here.
            if(mVerifyNum == null || !mVerifyNum.equals(mCode.getText().toString()))
            {
                app.showToast(getContext(), R.string.authentication_failed);
                return;
            }
            dismiss();
            if(mResultCallback != null)
            {
                mResultCallback.onResult(mVerifyPhone);
            }
        }
        else
        {
            dismiss();
        }
    }
}
