/*
 * Builds the settings screen. onCreateView inflates the layout and hands it to init, which wires
 * the rows to this fragment's onClick and shows, hides or restyles rows based on
 * app().getProduct(), mModel and mSID. onResume refreshes row labels and colours from preferences
 * and the necon count for mUID whenever the screen returns. onClick opens the matching activity,
 * web page or email chooser. The account and password rows start activities for a result, and
 * onActivityResult finishes those two flows by request code.
 */
package com.teltevex.necon.main;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.teltevex.necon.AbstractFragment;
import com.teltevex.necon.R;
import com.teltevex.necon.setting.SettingLockActivity;
import com.teltevex.necon.setting.SettingLockMenuActivity;
import com.teltevex.necon.setting.SettingLockScreenMenuActivity;
import com.teltevex.necon.setting.SettingManualIPCam;
import com.teltevex.necon.setting.SettingNotificationWidget;
import com.teltevex.necon.setting.SettingWebViewActivity;
import com.teltevex.necon.util.MLog;
import com.teltevex.necon.util.Utils;
import com.teltevex.necon.views.ComponentButtonStyle1;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch on view id serves every row registered in init; the lock screen row has its
 * own anonymous listener instead.
 */
public class MainSetting extends AbstractFragment implements OnClickListener {

	protected ComponentButtonStyle1 mCustomerHCN;
	protected ComponentButtonStyle1 mCustomerCSv;
	protected ComponentButtonStyle1 mManualIPCam;
	protected ComponentButtonStyle1 mGroupShow;
	protected ComponentButtonStyle1 mGroupInvite;
	protected ComponentButtonStyle1 mPasswordLockButton;
	protected ComponentButtonStyle1 mlockscreen;
	protected LinearLayout mGroup_management;
	protected LinearLayout mMainLayout;

	/**
	 * REQ_LOCK and RESULT_FAIL share the value 1, but one is compared against requestCode and the
	 * other against resultCode.
	 */
	public static final int REQ_ACCOUNT = 0;
	public static final int REQ_LOCK = 1;
	public static final int RESULT_FAIL = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.setting, container, false);

		// Only the PRODUCT_HAANIOT product string replaces the action bar title; other products
		// keep the activity's title.
		if(app().getProduct().equals("PRODUCT_HAANIOT"))
			getActivity().getActionBar().setTitle("누리 설정");

		// init must run here, before onResume, because onResume dereferences mPasswordLockButton,
		// mGroupShow and mGroupInvite, which init assigns.
		init(view);

		return view;
	}

	protected void init(View v) {
		((ComponentButtonStyle1) v.findViewById(R.id.setting_item_account))
				.setOnClickListener(this);
		mPasswordLockButton = (ComponentButtonStyle1) v
				.findViewById(R.id.setting_item_password);
		mPasswordLockButton.setOnClickListener(this);

		mGroup_management = (LinearLayout) v.findViewById(R.id.group_management);
		mGroupShow = (ComponentButtonStyle1) v
				.findViewById(R.id.setting_item_group_show);
		mGroupShow.setOnClickListener(this);
		mGroupInvite = (ComponentButtonStyle1) v
				.findViewById(R.id.setting_item_group_invite);
		mGroupInvite.setOnClickListener(this);
		mCustomerCSv = (ComponentButtonStyle1) v
				.findViewById(R.id.setting_item_cs_version);

		mMainLayout = (LinearLayout) v.findViewById(R.id.setting_main_layout);

		((ComponentButtonStyle1) v
				.findViewById(R.id.setting_item_notification_widget))
				.setOnClickListener(this);

		mCustomerCSv.setOnClickListener(this);
		((ComponentButtonStyle1) v.findViewById(R.id.setting_item_cs_help))
				.setOnClickListener(this);
		((ComponentButtonStyle1) v.findViewById(R.id.setting_item_cs_faq))
				.setOnClickListener(this);
		((ComponentButtonStyle1) v.findViewById(R.id.setting_item_cs_term))
				.setOnClickListener(this);
		((ComponentButtonStyle1) v.findViewById(R.id.setting_item_cs_policy))
				.setOnClickListener(this);
		mCustomerCSv.setBG(getResources().getDrawable(
				R.drawable.gnb_button_upside));

		// This row is looked up inside mMainLayout rather than the root view, so it must sit
		// within setting_main_layout; otherwise findViewById returns null and the next line
		// throws.
		mManualIPCam = (ComponentButtonStyle1) mMainLayout
				.findViewById(R.id.setting_item_manually_install_ipcam);
		mManualIPCam.setOnClickListener(this);

		mlockscreen = (ComponentButtonStyle1) v.findViewById(R.id.setting_item_lockscreen);
		// For PRODUCT_TELTEVEX, an empty mModel hides group management and manual IP camera setup
		// and leaves the lock screen row unwired.
		if (app().getProduct().equals("PRODUCT_TELTEVEX")) {
			if (!mModel.isEmpty()) {
				mlockscreen.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),
								SettingLockScreenMenuActivity.class));
					}
				});
				mlockscreen.setVisibility(View.VISIBLE);
			} else {
				mGroup_management.setVisibility(View.GONE);
				mManualIPCam.setVisibility(View.GONE);
			}
		} else if(app().getProduct().equals("PRODUCT_HAANIOT")){
			// For PRODUCT_HAANIOT the lock screen row is always wired and shown, whatever mModel
			// holds.
			mlockscreen
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),
									SettingLockScreenMenuActivity.class));
						}
					});
			mlockscreen.setVisibility(View.VISIBLE);
		}	else {
			((ComponentButtonStyle1) v
					.findViewById(R.id.setting_item_cs_policy))
					.setBG(Utils.getDrawable(getActivity(),
							R.drawable.gnb_button_middle));

			// Other products give the lock screen row no listener and leave its visibility as set
			// by the layout; only the policy and manual IP camera rows are restyled here.
			mManualIPCam.setBG(Utils.getDrawable(getActivity(),
					R.drawable.gnb_button_bottomside));
		}

		if(app().getProduct().equals("PRODUCT_HAANIOT")){
			((ComponentButtonStyle1) v.findViewById(R.id.setting_item_cs_notice)).setVisibility(View.GONE);
		}else {
			((ComponentButtonStyle1) v.findViewById(R.id.setting_item_cs_notice)).setOnClickListener(this);
		}
		// The guide row is hidden when mSID is empty but still gets the listener. Any exception in
		// this block is caught, so init still returns normally.
		try{
			if(mSID.isEmpty())
				((ComponentButtonStyle1) v.findViewById(R.id.setting_item_necon_guide)).setVisibility(View.GONE);
			((ComponentButtonStyle1) v.findViewById(R.id.setting_item_necon_guide)).setOnClickListener(this);
		}catch(Exception e){}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The label reads ON whenever any lock password is stored, matching the branch the
		// password row takes in onClick.
		String ck_lock_pw = app().prefs().get("lock_password");
		ck_lock_pw = ck_lock_pw.isEmpty() ? "OFF" : "ON";
		mPasswordLockButton.setText(ck_lock_pw);

		// With no necon registered for mUID, both group rows are drawn gray. onClick repeats this
		// check and shows an alert instead of opening them.
		if (app().neconManager().getNeconLength(mUID) == 0) {
			mGroupShow.setTitleColor(getResources().getColor(
					android.R.color.darker_gray));
			mGroupInvite.setTitleColor(getResources().getColor(
					android.R.color.darker_gray));
		}

		// The state comes from the preference keyed "0" plus mUID, defaulting to "0". For example,
		// mUID "u1" reads key "0u1", and any stored value other than "0" shows ON.
		if (mlockscreen != null) {
			String value = app().prefs().get("0" + mUID, "0");
			if (value.equals("0"))
				mlockscreen.setText("OFF");
			else
				mlockscreen.setText("ON");
		}

	}

	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		Intent i;
		MLog.w("==> Click ID : " + clickId);
		switch (clickId) {
		case R.id.setting_item_account: {
			// The account screen opens only after the country code request answers, so with no
			// usable response the tap opens nothing.
			getCountryCodeAndEnterSettingAccount();
			break;
		}

		case R.id.setting_item_password: {
			String ck_lock_pw = app().prefs().get("lock_password");

			// With no password stored, the lock menu opens at once. Otherwise SettingLockActivity
			// runs first with MODE 0 and CANCEL true, and onActivityResult opens the menu only on
			// success.
			if (ck_lock_pw.isEmpty()) {
				startActivity(new Intent(getActivity(),
						SettingLockMenuActivity.class));
			} else {
				i = new Intent(getActivity(), SettingLockActivity.class);
				i.putExtra("MODE", 0);
				i.putExtra("CANCEL", true);
				startActivityForResult(i, REQ_LOCK);
			}

			break;
		}

		case R.id.setting_item_necon_guide:
			i = new Intent().setComponent(new ComponentName(getActivity(),
					getString(R.string.activity_setting_guide)));
			startActivity(i);
			break;

		case R.id.setting_item_group_show: {
			if (app().neconManager().getNeconLength(mUID) == 0) {
				app().showAlert(getActivity(), R.string.alert,
						R.string.after_registering_the_necon);
				return;
			}
			// These targets are activity class names held in string resources, so a bad resource
			// value surfaces only when startActivity runs.
			i = new Intent().setComponent(new ComponentName(getActivity(),
					getString(R.string.activity_setting_memver_view)));
			startActivity(i);
			break;
		}

		case R.id.setting_item_group_invite: {
			if (app().neconManager().getNeconLength(mUID) == 0) {
				app().showAlert(getActivity(), R.string.alert,
						R.string.after_registering_the_necon);
				return;
			}
			i = new Intent().setComponent(new ComponentName(getActivity(),
					getString(R.string.activity_setting_memver_invite)));
			startActivity(i);
			break;
		}

		case R.id.setting_item_notification_widget:
			startActivity(new Intent(getActivity(),
					SettingNotificationWidget.class));
			break;

		case R.id.setting_item_cs_version:
			i = new Intent().setComponent(new ComponentName(getActivity(),
					getString(R.string.activity_setting_Version_Info)));
			startActivity(i);
			break;

		case R.id.setting_item_cs_notice:
			i = new Intent(getActivity(), SettingWebViewActivity.class);
			i.putExtra("TITLE", getString(R.string.notice));
			// The language follows the device locale; a Korean device requests serverURL() +
			// "notice.php?lang=ko". The help, terms and policy rows build their URLs the same way.
			i.putExtra("URL", app().serverURL() + "notice.php?lang=" + Locale.getDefault().getLanguage());
			i.putExtra("Method", "GET");
			startActivity(i);
			break;

		case R.id.setting_item_cs_help:
			i = new Intent(getActivity(), SettingWebViewActivity.class);
			i.putExtra("TITLE", getString(R.string.help));
			i.putExtra("URL", app().serverURL()
					+ "faq.php?lang=" + Locale.getDefault().getLanguage());
			i.putExtra("Method", "GET");
			startActivity(i);
			break;

		case R.id.setting_item_cs_faq:
			// Builds an email draft to the CS_mail address with a fixed subject and a prompt body.
			// The message/rfc822 type narrows the chooser to apps handling that MIME type.
			i = new Intent(Intent.ACTION_SEND);
			i.setType("message/rfc822");
			getString(R.string.CS_mail);
			String mailList[] = { getString(R.string.CS_mail) };
			i.putExtra(Intent.EXTRA_EMAIL, mailList);
			i.putExtra(Intent.EXTRA_SUBJECT, "["
					+ getString(R.string.necon) + "]" + " 앱 문의");
			i.putExtra(Intent.EXTRA_TEXT, getString(R.string.leave_question)
					+ "\n\n");
			startActivity(Intent.createChooser(i, "Send Email"));
			break;

		case R.id.setting_item_cs_term:
			i = new Intent(getActivity(), SettingWebViewActivity.class);
			i.putExtra("TITLE", getString(R.string.term));
			i.putExtra("URL", app().serverURL() + "policy/service.html?lang=" + Locale.getDefault().getLanguage());
			i.putExtra("Method", "GET");
			startActivity(i);
			break;

		case R.id.setting_item_cs_policy:
			i = new Intent(getActivity(), SettingWebViewActivity.class);
			i.putExtra("TITLE", getString(R.string.privacy_policy));
			i.putExtra("URL", app().serverURL() + "policy/privacy.html?lang=" + Locale.getDefault().getLanguage());
			i.putExtra("Method", "GET");
			startActivity(i);
			break;

		case R.id.setting_item_manually_install_ipcam:
			startActivity(new Intent(getActivity(), SettingManualIPCam.class));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQ_ACCOUNT:
			// Only a result of 1 raises the alert; OK or cancelled results from the account
			// activity close silently.
			if (resultCode == RESULT_FAIL) {
				app().showAlert(getActivity(), R.string.alert,
						R.string.failed_to_receive_data);
				return;
			}

			break;

		case REQ_LOCK: {
			// The lock menu opens only after the password check reports its SUCCESS.
			if (resultCode == SettingLockActivity.SUCCESS) {
				startActivity(new Intent(getActivity(),
						SettingLockMenuActivity.class));
			}

			break;
		}

		default:
			break;
		}
	}

	protected void getCountryCodeAndEnterSettingAccount() {
		// The POST sends no parameters. The reply is parsed as JSON holding an rcode string and,
		// when rcode is "0", a data object with pcode.
		String url = app().serverURL() + "get_country_code.php";

		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						MLog.d(response.toString());
						// The reply can arrive after the fragment is detached. getActivity() is
						// then null and the ComponentName could not be built, so the callback
						// stops.
						if(getActivity() == null) return;
						try {
							JSONObject json = new JSONObject(response.toString());
							
							String rcode = json.getString("rcode");
							MLog.d("result="+rcode);
							// rcode 0일 때만 처리
							if(rcode.equals("0")) {
								JSONObject data = json.getJSONObject("data");
								String mypcode = data.getString("pcode");
								MLog.d("내 지역의 전화번호는 ", mypcode);
								// A pcode of "82" opens the SMS account activity, and any other
								// value opens the plain account activity; both report back under
								// REQ_ACCOUNT.
								if(mypcode.equals("82")) {
									startActivityForResult(
											new Intent()
													.setComponent(new ComponentName(getActivity(),
															getString(R.string.activity_setting_account_sms))), REQ_ACCOUNT);
								} else {
									startActivityForResult(
											new Intent()
													.setComponent(new ComponentName(getActivity(),
															getString(R.string.activity_setting_account))), REQ_ACCOUNT);
								}
							}
							
						} catch (JSONException e) {
							// A malformed body or a missing key only prints a stack trace, so the
							// tap shows nothing.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are only logged; the user gets no message.
						MLog.d("Country Code Error: " + error.getMessage());
					}
				});
		app().addToRequestQueue(request, "get_country_code.php");
	}
}
