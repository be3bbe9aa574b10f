/*
 * Static helpers for the app's requests and accounts: hashing, signing and AES decryption of UTF-8
 * text, a stable device id, cleaning and checking phone numbers, the pinyin index letter of a
 * name, device and app descriptions, sizing views, and starting activities. sha1Hash and
 * hashKeyForDisk both go through digest and bytesToHexString, so their hex is always lower case.
 * The signing and decrypting helpers log a failure and give "" instead of throwing. Every sizing
 * helper ends in setSize.
 */
package com.lannerio.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UIUtils {

	private static final String TAG = UIUtils.class.getSimpleName();

	/**
	 * One shared Charset makes every byte conversion UTF-8, whatever the platform default is.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** 11-digit mainland mobile numbers */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * The request signature: HMAC-SHA1 of data keyed by key (both UTF-8), in Base64.
	 */
	public static String hmac_sha1(String data, String key) {
		try {
			// A new Mac is made on each call, so concurrent signing calls never share an instance.
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(UTF8), "HmacSHA1"));
			// A SHA-1 MAC is 20 bytes, which NO_WRAP turns into exactly 28 Base64 characters with
			// no trailing newline.
			return Base64.encodeToString(mac.doFinal(data.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtils.e(TAG, e.toString());
			return "";
		}
	}

	/** SHA-1 of the UTF-8 text, lower-case hex (the password as the server takes it). */
	public static String sha1Hash(String text) {
		return digest("SHA-1", text);
	}

	/** A key fit for a file name: the MD5 of the text in hex. */
	public static String hashKeyForDisk(String key) {
		// digest gives null only when the platform lacks MD5. The fallback is then the decimal
		// hashCode, which can begin with '-'.
		String hash = digest("MD5", key);
		return hash != null ? hash : String.valueOf(key.hashCode());
	}

	private static String digest(String algorithm, String text) {
		try {
			// Only a missing algorithm is caught, so a null text throws NullPointerException out
			// of here.
			return bytesToHexString(MessageDigest.getInstance(algorithm).digest(text.getBytes(UTF8)));
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (byte b : bytes) {
			// Masking after the shift keeps a negative byte's digits in 0 to 15. For example,
			// (byte) 0xA5 gives "a5" and 0x0A gives "0a". Every byte gives two characters, so MD5
			// gives 32 and SHA-1 gives 40.
			builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return builder.toString();
	}

	/**
	 * Decrypts what the server sends encrypted with the account token: Base64 of
	 * AES/ECB/PKCS5Padding under the MD5 of the key (UTF-8). Gives "" when it cannot be decrypted.
	 */
	public static String AESDecrypt(String cipherText, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The MD5 of the key is 16 bytes, so the cipher runs as AES-128.
			byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8));
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
			// DEFAULT decoding accepts line breaks in the input. A wrong key usually fails the
			// padding check and lands in the catch, giving "".
			return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), UTF8);
		} catch (Exception e) {
			LogUtils.e(TAG, e.toString());
			return "";
		}
	}

	/**
	 * The device id sent with each request: the system's Android id, or an id made once and kept
	 * when the system has none.
	 */
	public static String getPhoneUid(Context context) {
		// ANDROID_ID can be null or empty; both cases fall through to the stored id.
		String uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(uid)) {
			SharedPreferences sp = context.getSharedPreferences("sp_common", Context.MODE_PRIVATE);
			uid = sp.getString("device_uid", null);
			if (uid == null) {
				// The UUID without its dashes is 32 hex characters. It is made only when none has
				// been stored yet.
				uid = UUID.randomUUID().toString().replace("-", "");
				// Stored under "device_uid" in "sp_common", so later calls read the same id back
				// until the app's data is cleared.
				sp.edit().putString("device_uid", uid).commit();
			}
		}
		return uid;
	}

	/** Keeps the digits only and drops a leading country code 86, e.g. "+86 138-0013-8000" gives "13800138000". */
	public static String trimPhonNumber(String number) {
		if (number == null) {
			return null;
		}
		String digits = number.replaceAll("\\D", "");
		// The length test comes first, so an 11-digit number that happens to start with 86 is kept
		// whole. For example, "8613800138000" has 13 digits and loses its first two, giving
		// "13800138000".
		if (digits.length() > 11 && digits.startsWith("86")) {
			digits = digits.substring(2);
		}
		return digits;
	}

	public static boolean validateMobilePhonenumber(String number) {
		// A null number gives false. The pattern wants bare digits, so "138 0013 8000" fails until
		// trimPhonNumber has run. "12800138000" fails because the second digit must be 3 to 9.
		return number != null && MOBILE.matcher(number).matches();
	}

	public static boolean isValidPhoneNumber(String number) {
		return validateMobilePhonenumber(number);
	}

	public static String trimName(String name) {
		// A null name gives "", so callers never get null back.
		return name == null ? "" : name.trim();
	}

	/**
	 * The index letter of a name: its first letter, or the first letter of the first character's
	 * pinyin; "#" for anything else.
	 */
	public static String getInivial(String name, HanyuPinyinOutputFormat format) {
		if (TextUtils.isEmpty(name)) {
			return "#";
		}
		char first = name.charAt(0);
		// Only ASCII letters are taken directly. A digit, a symbol or a full-width letter goes to
		// the pinyin lookup.
		if ((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z')) {
			return String.valueOf(Character.toLowerCase(first));
		}
		try {
			// pinyin4j gives null for a character that is not Chinese, which ends in "#". For a
			// character with several readings, the first reading decides.
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(first, format);
			if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
				// The letter is lowercased whatever case the format asks for, so it matches the
				// Latin branch.
				return pinyins[0].substring(0, 1).toLowerCase();
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// An invalid format combination is logged and falls through to "#".
			LogUtils.e(TAG, e.toString());
		}
		return "#";
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceName() {
		// Manufacturer and model are joined by one space.
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceOs() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public static String getAppVersionName(Context context) {
		try {
			// The app always queries its own package, so the NameNotFoundException branch gives
			// "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Free bytes of the external storage, where captures are kept. */
	public static long getAvailableSpaceInBytes() {
		// Measures the primary external storage. getAvailableBytes needs API level 18 or later.
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the cast rounds positive values to the nearest pixel. For example, 3
		// dip at density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Makes the view a square of the given side. */
	public static void setViewSize(View view, int width) {
		setSize(view, width, width);
	}

	/**
	 * Sizes the view to the given width, with the height keeping the image's height to width
	 * ratio; without the image's size it is a square.
	 */
	public static void setImageViewSize(ImageView view, Integer imageHeight, Integer imageWidth, int width) {
		// Null, zero or negative image sizes fall back to a square, which also avoids dividing by
		// zero.
		if (imageHeight != null && imageWidth != null && imageHeight > 0 && imageWidth > 0) {
			// The long product keeps width times height from overflowing int. For example, width
			// 1080 for an image 4000 high and 3000 wide gives 1080 * 4000 / 3000 = 1440.
			setSize(view, width, (int) ((long) width * imageHeight / imageWidth));
		} else {
			setSize(view, width, width);
		}
	}

	private static void setSize(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// A view not yet added to a parent may have no params. It then gets plain ViewGroup
		// params, which its parent may replace.
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		}
		params.width = width;
		params.height = height;
		// setLayoutParams also requests a new layout, so the size applies on the next pass.
		view.setLayoutParams(params);
	}

	/**
	 * Starts the activity; from a context that is not an activity it starts it in a new task.
	 * A missing activity is logged instead of crashing the caller.
	 */
	public static void startActivityWrapper(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			// Starting from a non-activity context needs NEW_TASK. The flag is added to the
			// caller's own intent object.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtils.e(TAG, e.toString());
		}
	}

	public static void callPhone(String phoneNumber, Context context) {
		// ACTION_CALL places the call directly instead of opening the dialer, and needs the
		// CALL_PHONE permission. The number is put into the tel: URI as given.
		startActivityWrapper(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
	}
}
