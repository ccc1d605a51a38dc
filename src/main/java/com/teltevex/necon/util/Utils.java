package com.teltevex.necon.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers: the text cipher of the settings and the server requests, input checks and view
 * helpers.
 */
public class Utils {

	/**
	 * AES256Cipher text of plain; null for null input or a failure.
	 */
	public static String encrypt(String plain, String key) {
		try {
			return plain == null ? null : AES256Cipher.AES_Encode(plain, key);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The plain text of encrypt's output; "" when it does not decrypt.
	 */
	public static String decrypt(String cipher, String key) {
		try {
			return AES256Cipher.AES_Decode(cipher, key);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * AES/ECB/PKCS5 with Base64 text, the form of the smart plug's messages.
	 */
	public static String encrypt2(String plain, String key) {
		try {
			return Base64.encodeToString(ecb(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	public static String decrypt2(String cipher, String key) {
		try {
			return new String(ecb(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipher, Base64.DEFAULT)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	private static Cipher ecb(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
		return cipher;
	}

	public static boolean checkEmail(String email) {
		return email != null && email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	}

	/**
	 * Letters and digits together, 6 to 20 characters.
	 */
	public static boolean checkID(String id) {
		return id != null && id.matches("^(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{6,20}$");
	}

	/**
	 * Letters with optional digits, starting with a letter, 5 to 20 characters.
	 */
	public static boolean checkID1(String id) {
		return id != null && id.matches("^[A-Za-z][A-Za-z0-9]{4,19}$");
	}

	/**
	 * Lower-case letters and digits together, 6 to 20 characters.
	 */
	public static boolean checkPW(String pw) {
		return pw != null && pw.matches("^(?=.*[a-z])(?=.*[0-9])[a-z0-9]{6,20}$");
	}

	public static boolean checkCellPhone(String phone) {
		return phone != null && phone.replace("-", "").matches("^01[016789][0-9]{7,8}$");
	}

	/**
	 * "01012345678" becomes "010-1234-5678"; other text comes back unchanged.
	 */
	public static String makePhoneNumber(String digits) {
		if (digits == null || !digits.matches("^[0-9]{10,11}$"))
			return digits;
		int mid = digits.length() - 4;
		return digits.substring(0, 3) + "-" + digits.substring(3, mid) + "-" + digits.substring(mid);
	}

	public static String getDeviceName() {
		String model = Build.MODEL;
		return model.startsWith(Build.MANUFACTURER) ? model : Build.MANUFACTURER + " " + model;
	}

	public static Drawable getDrawable(Context context, int id) {
		return ContextCompat.getDrawable(context, id);
	}

	/**
	 * Drops the drawables and children of a view tree before it is thrown away.
	 */
	public static void recursiveRecycle(View root) {
		if (root == null)
			return;
		root.setBackground(null);
		if (root instanceof ImageView)
			((ImageView) root).setImageDrawable(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++)
				recursiveRecycle(group.getChildAt(i));
			if (!(root instanceof AdapterView))
				group.removeAllViews();
		}
	}

	public static String setURLEncod(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	/**
	 * The display's width and height in pixels.
	 */
	public static int[] DisplayDifaultSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static String decToHex(String dec) {
		return Integer.toHexString(Integer.parseInt(dec.trim()));
	}
}
