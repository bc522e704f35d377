/*
 * Shared helpers for the screens, plus some shared state: one progress dialog held in a static
 * field, the S3 endpoint cached on first use, and login and AWS details kept in
 * YesUApp.preferenceHelper. The S3 calls run in a set order. saveBucketConfig stores the keys,
 * createS3Client reads them, and getPresignedUrl and deleteS3Image both turn a stored URL into a
 * bucket-relative key with getS3Key before calling the client. Server dates go through parseDate,
 * which returns null instead of throwing, so each date helper falls back to "" or the input text.
 * Document screens open as fragments whose string tags are passed to the host activity.
 */
package com.app.yesu.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.app.yesu.R;
import com.app.yesu.WelcomeActivity;
import com.app.yesu.YesUApp;
import com.app.yesu.callbacks.PositionCallback;
import com.app.yesu.fragmentactivity.MissionsFragmentActivity;
import com.app.yesu.fragmentactivity.OrganizerFragmentActivity;
import com.app.yesu.model.Deadline;
import com.app.yesu.model.Document;
import com.app.yesu.model.StudentSurvey;
import com.app.yesu.model.UserDocument;
import com.app.yesu.organizer.FragmentEnterDataDocNew;
import com.app.yesu.organizer.FragmentUploadMultiDoc;
import com.app.yesu.organizer.FragmentUploadSingleDoc;
import com.app.yesu.setting.FragmentSettingMenu;
import com.app.yesu.ui.LinkEnabledTextView;
import com.bumptech.glide.Glide;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Static helpers shared by the screens: checks, formatting, dialogs, intents, images and the S3
 * object store.
 */
public class CommonUtils {

    /** StatusMessage the server gives for a request whose login token is no longer valid. */
    public static final String SESSION_EXPIRED_MESSAGE = "Unauthorized";
    /** Date format of the server's dates; time parts after the date are ignored when parsing. */
    private static final String SERVER_DATE_FORMAT = "MM/dd/yyyy";
    /**
     * 86,400,000 ms, used as a fixed day length. daysBetween and daysFromNow round their results,
     * so a daylight-saving day of 23 or 25 hours still counts as one day.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final long HOUR_MILLIS = 60L * 60 * 1000;

    /** S3 endpoint; read from the s3_endpoint setting on first use unless set before. */
    public static String s3Endpoint;
    /**
     * Only one dialog is tracked at a time. A second showProgressDialog call dismisses the first,
     * so nested show/dismiss pairs leave no dialog after the first dismiss.
     */
    private static ProgressDialog progressDialog;

    // ---- checks

    /** True for null, blank or "null" text, and empty JSON objects, collections and maps. */
    public static boolean isEmpty(Object value) {
        if (value == null) return true;
        if (value instanceof CharSequence) {
            // Text is trimmed before the checks, so "   " and " NULL " both count as empty,
            // because the "null" comparison ignores case.
            String text = value.toString().trim();
            return text.length() == 0 || text.equalsIgnoreCase("null");
        }
        if (value instanceof JSONObject) return ((JSONObject) value).length() == 0;
        if (value instanceof Collection) return ((Collection<?>) value).isEmpty();
        if (value instanceof Map) return ((Map<?, ?>) value).isEmpty();
        // Every other type is never empty, including the number 0 and an empty array.
        return false;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static boolean isValidEmail(String email) {
        return email != null && email.trim().matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    }

    /** At least 8 characters with at least one letter and one digit (password_validation_message). */
    public static boolean isStrongPassword(String password) {
        // matches() must cover the whole string, so each pattern is wrapped in ".*". For example,
        // "abcdefg1" passes, while "abcdefgh" fails because it has no digit.
        return password != null && password.length() >= 8
                && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    // ---- phone numbers: "(xxx) xxx-xxxx", 14 characters for 10 digits

    public static String stripPhoneFormatting(String phone) {
        // Keeps only ASCII digits, so "(123) 456-7890" becomes "1234567890". Null gives "", so
        // callers can always check the length.
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    /** Formats a stored 10-digit number; anything else is returned as given. */
    public static String formatPhoneNumber(String phone) {
        String digits = stripPhoneFormatting(phone);
        // Other lengths, such as 7 digits or 11 digits with a country code, come back unchanged,
        // punctuation included.
        return digits.length() == 10 ? formatPhoneDigits(digits) : phone;
    }

    /** Formats the field as the user types; safe to call from its own TextWatcher. */
    public static void formatPhoneInput(EditText field) {
        String current = field.getText().toString();
        String digits = stripPhoneFormatting(current);
        // Digits past the tenth are dropped. Pasting "+1 123 456 7890" (11 digits) keeps
        // "1123456789".
        if (digits.length() > 10) digits = digits.substring(0, 10);
        String formatted = formatPhoneDigits(digits);
        // setText fires the field's TextWatcher again. On that second pass the formatted text
        // equals the current text, so the recursion stops here.
        if (!formatted.equals(current)) {
            field.setText(formatted);
            // setText resets the selection, so the caret is moved back to the end.
            field.setSelection(formatted.length());
        }
    }

    /**
     * Formats a partial number by its digit count: "123" gives "(123", "12345" gives "(123) 45",
     * and "1234567890" gives "(123) 456-7890".
     */
    private static String formatPhoneDigits(String digits) {
        int n = digits.length();
        if (n == 0) return "";
        if (n <= 3) return "(" + digits;
        if (n <= 6) return "(" + digits.substring(0, 3) + ") " + digits.substring(3);
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }

    // ---- logging

    public static void logError(String tag, String message) {
        // String.valueOf turns a null tag or message into the text "null" instead of passing null
        // to Log.e.
        Log.e(String.valueOf(tag), String.valueOf(message));
    }

    // ---- progress, toasts and dialogs

    public static void showProgressDialog(Context context) {
        // The earlier dialog is dismissed first so it is not left on screen with no reference to
        // close it.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        // Back cannot close it; only dismissProgressDialog does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when not showing, so the static field drops its reference to the dialog and
        // its context.
        progressDialog = null;
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(String message, Context context) {
        showDialog(new AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(message)
                .setPositiveButton(android.R.string.ok, null));
    }

    /** Shows a server message; the lapsed-session message logs the user out to WelcomeActivity. */
    public static void showErrorOrLogout(String message, Activity activity) {
        // Nothing is shown for a null activity or for a message that isEmpty rejects, which
        // includes the text "null".
        if (activity == null || isEmpty(message)) return;
        // The message is trimmed and compared ignoring case, so " unauthorized " also logs the
        // user out.
        if (SESSION_EXPIRED_MESSAGE.equalsIgnoreCase(message.trim())) {
            // Stored and in-memory user data is cleared before WelcomeActivity starts, so the new
            // screen starts logged out.
            clearUserSession();
            Intent intent = new Intent(activity, WelcomeActivity.class);
            intent.putExtra("isUnothorised", true);
            // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back cannot
            // return to a logged-in screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        } else {
            showMessage(message, activity);
        }
    }

    public static void showDefinitionDialog(String category, String term, String definition, Context context) {
        showDialog(new AlertDialog.Builder(context).setTitle(term).setMessage(definition)
                .setPositiveButton(android.R.string.ok, null));
    }

    /** Asks for a store rating; once rated, "Rate-" + userId keeps it from being asked again. */
    public static void showRateDialog(final Context context) {
        showDialog(new AlertDialog.Builder(context).setTitle(R.string.app_name)
                .setMessage("Enjoying " + context.getString(R.string.app_name) + "? Please take a moment to rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before leaving the app and is keyed by the current
                        // user id, so another user on the same device is still asked.
                        YesUApp.preferenceHelper.putBoolean("Rate-" + YesUApp.preferenceHelper.getString("userId"), true);
                        openPlayStore(context);
                    }
                })
                .setNegativeButton("Later", null));
    }

    /** Confirm dialog answered to the host (or else the context) when it is a PositionCallback. */
    public static void showConfirmDialog(Context context, Fragment host, String message, int code) {
        // The host fragment takes priority over the context. If neither implements
        // PositionCallback, the dialog still shows but its buttons report nothing.
        PositionCallback callback = null;
        if (host instanceof PositionCallback) {
            callback = (PositionCallback) host;
        } else if (context instanceof PositionCallback) {
            callback = (PositionCallback) context;
        }
        showCallbackConfirmDialog(context, callback, message, code);
    }

    /** Yes calls onItemAdded(code), Cancel calls onItemRemoved(code). */
    public static void showCallbackConfirmDialog(Context context, final PositionCallback callback, String message, final int code) {
        // Not cancelable, so the user must press one of the two buttons and a non-null callback
        // always gets an answer.
        showDialog(new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) callback.onItemAdded(code);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) callback.onItemRemoved(code);
                    }
                }));
    }

    private static void showDialog(AlertDialog.Builder builder) {
        builder.show();
    }

    // ---- session and links

    /** Forgets the logged-in user: the login preferences and the data loaded for them. */
    public static void clearUserSession() {
        // Each key is overwritten rather than removed. Any login key not in this list survives
        // logout.
        String[] keys = {"userId", "userToken", "email", "Name", "LastName", "phoneNumber", "password",
                "role_id", "date_of_birth", "isLicensePurchase", "LicenseCodeID", "linkedUserId",
                "linkedRoleId", "linkedName", "linkedLastName", "linkedEmail"};
        for (String key : keys) {
            YesUApp.preferenceHelper.putString(key, "");
        }
        // Resets the home state id and the login flag along with the strings.
        YesUApp.preferenceHelper.putInt("HomeStateID", 0);
        YesUApp.preferenceHelper.putBoolean("isLogin", false);
        // dataService gets a new StudentSurvey and the lists are emptied in place, while
        // dictionaryTerms becomes null.
        YesUApp.dataService = new StudentSurvey();
        YesUApp.userSchools.clear();
        YesUApp.missions.clear();
        YesUApp.notificationSettings.clear();
        YesUApp.dictionaryTerms = null;
    }

    /**
     * The login password as the phone keeps it for the vault and account checks: a PBKDF2 hash,
     * salted with the logged-in user's id, never the password itself.
     */
    public static String hashPassword(String password) {
        try {
            // PBKDF2 with 10,000 iterations and a 256-bit output. The salt is the stored userId,
            // so the result depends on which id is stored when this runs, and the same password
            // hashes differently for different users.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(),
                    YesUApp.preferenceHelper.getString("userId").getBytes("UTF-8"), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            // The 32 hash bytes encode to 44 Base64 characters. NO_WRAP keeps them on one line so
            // the result compares as a plain string.
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as a missing algorithm or a null password, surfaces as an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /** The query parameters of a URL (or of a bare "a=1&b=2" string), decoded. */
    public static HashMap<String, String> parseQueryParams(String url) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (url == null) return params;
        // Takes everything after the first '?', or the whole string when there is none. For
        // example, "x?a=1&b=two%20words#top" gives a=1 and b="two words".
        String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
        if (query.contains("#")) query = query.substring(0, query.indexOf('#'));
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no '=' or an empty name, such as "flag" or "=x", are skipped. A repeated
            // name keeps its last value.
            if (eq <= 0) continue;
            try {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                // A pair that fails to decode, for example one with a broken % escape, is stored
                // raw instead of being dropped.
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id from the system becomes "", so callers never get null.
        return id == null ? "" : id;
    }

    // ---- navigation and intents

    /** Shows the settings menu over the host's current screen (tag 61, undone by back). */
    public static void openSettingMenu(View anchor, Activity activity) {
        // Only FragmentActivity hosts are handled. The menu is added rather than replacing the
        // current fragment, so the screen stays beneath it. The host layout must contain
        // R.id.frame_container for the commit to find a place for the fragment.
        if (!(activity instanceof FragmentActivity)) return;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_container, new FragmentSettingMenu(), String.valueOf(61))
                .addToBackStack(null).commit();
    }

    /** Opens a document's screen: upload (single or multi page) for type "1", else data entry. */
    public static void openUploadFragment(Context context, Document document) {
        Fragment fragment;
        String tag;
        // The type id is compared as the string "1". A null type id therefore goes to data entry.
        if ("1".equals(document.getDocTypeId())) {
            if (document.isSinglePage()) {
                FragmentUploadSingleDoc single = new FragmentUploadSingleDoc();
                single.setDocument(document);
                fragment = single;
                tag = "341";
            } else {
                FragmentUploadMultiDoc multi = new FragmentUploadMultiDoc();
                multi.setDocumentInfo(document);
                fragment = multi;
                tag = "342";
            }
        } else {
            FragmentEnterDataDocNew enterData = new FragmentEnterDataDocNew();
            enterData.setDocument(document);
            fragment = enterData;
            tag = "343";
        }
        // Only these two host activities can show the fragment. For any other context, the
        // fragment is built and then discarded.
        if (context instanceof OrganizerFragmentActivity) {
            ((OrganizerFragmentActivity) context).replaceFragmentAndUpdate(fragment, true, tag);
        } else if (context instanceof MissionsFragmentActivity) {
            ((MissionsFragmentActivity) context).showFragment(fragment, true, tag);
        }
    }

    public static void openPlayStore(Context context) {
        String id = context.getPackageName();
        try {
            // The market: scheme is handled by the installed store app. When nothing handles it,
            // the web page is tried next. If that also fails, the second ActivityNotFoundException
            // is not caught.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    /** Shares the account-link URL; the result comes back to the activity with requestCode. */
    public static void shareAccount(Activity activity, int requestCode, String url) {
        String appName = activity.getString(R.string.app_name);
        Intent intent = shareIntent(appName, "Link your " + appName + " account with mine: " + url);
        // Started for a result so the activity's onActivityResult receives requestCode once the
        // share chooser closes.
        activity.startActivityForResult(Intent.createChooser(intent, "Share via"), requestCode);
    }

    /** Shares a finished task (taskNumber 0 = the whole mission). */
    public static void shareTaskCompletion(Activity activity, int taskNumber, String missionName) {
        String appName = activity.getString(R.string.app_name);
        String text = taskNumber == 0
                ? "I just completed the " + missionName + " mission on " + appName + "!"
                : "I just completed task " + taskNumber + " of the " + missionName + " mission on " + appName + "!";
        activity.startActivity(Intent.createChooser(shareIntent(appName, text), "Share via"));
    }

    private static Intent shareIntent(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /** "Do later": a calendar event for tomorrow with the step's title. */
    public static void addCalendarEvent(Context context, String title) {
        Calendar begin = Calendar.getInstance();
        // Tomorrow at the current time of day, as a timed event one hour long.
        begin.add(Calendar.DAY_OF_YEAR, 1);
        insertCalendarEvent(context, title, null, begin.getTimeInMillis(), false);
    }

    /** An all-day calendar event on the deadline's date. */
    public static void addReminderEvent(Context context, Deadline deadline) {
        // The name is used when present, otherwise the title.
        String title = isEmpty(deadline.getName()) ? deadline.getTitle() : deadline.getName();
        Date date = parseDate(deadline.getDate(), SERVER_DATE_FORMAT);
        // A date that does not parse still creates an event, falling back to tomorrow's one-hour
        // event.
        if (date == null) {
            addCalendarEvent(context, title);
        } else {
            // The event starts at midnight of the parsed date in the device time zone.
            insertCalendarEvent(context, title, deadline.getDescription(), date.getTime(), true);
        }
    }

    private static void insertCalendarEvent(Context context, String title, String description, long begin, boolean allDay) {
        // The end time is begin plus DAY_MILLIS for all-day events, or plus HOUR_MILLIS otherwise.
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, begin + (allDay ? DAY_MILLIS : HOUR_MILLIS))
                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay);
        if (description != null) intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        // Starting an activity from a context that is not an Activity needs NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A device with no app for ACTION_INSERT on calendar events gets a toast instead of a
            // crash.
            showToast("No calendar app found.", context);
        }
    }

    // ---- screen helpers

    /** Lets the window draw a transparent status bar and keeps the keyboard hidden. */
    public static void makeStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        // The keyboard setting applies on every API level. The status-bar part runs only on
        // Lollipop and later, where setStatusBarColor exists.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor has no effect unless the window draws the system bar backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Works through the view's window token, so the view must be attached to a window.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int dpToPx(Context context, float dp) {
        // Scales by screen density and rounds to the nearest pixel. At density 2.0, 16 dp gives 32
        // px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /** Shows a document's description with its links made clickable. */
    public static void setRequiredLabel(LinkEnabledTextView view, String text) {
        view.setText(text);
        view.enableLinks();
    }

    // ---- dates and amounts

    private static Date parseDate(String date, String format) {
        // null, blank and "null" return null without trying to parse.
        if (isEmpty(date)) return null;
        try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            // Locale.US keeps month names independent of the device language. Parsing is lenient
            // by default, so a month of 13 rolls into the next year instead of failing.
            return new SimpleDateFormat(format, Locale.US).parse(date.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** Re-formats a date; "" when it does not parse. */
    public static String convertDateFormat(String date, String fromFormat, String toFormat) {
        Date parsed = parseDate(date, fromFormat);
        // For example, converting from MM/dd/yyyy to yyyy-MM-dd reorders the same date's parts.
        // Any unparseable input gives "".
        return parsed == null ? "" : new SimpleDateFormat(toFormat, Locale.US).format(parsed);
    }

    public static String getYear(String format, String date) {
        // The argument order is the reverse of convertDateFormat: format first, then date.
        return convertDateFormat(date, format, "yyyy");
    }

    /** Whole days from one server date to another, as text; "" when either does not parse. */
    public static String daysBetween(String from, String to) {
        Date start = parseDate(from, SERVER_DATE_FORMAT);
        Date end = parseDate(to, SERVER_DATE_FORMAT);
        if (start == null || end == null) return "";
        // The millisecond difference is divided by the day length and rounded, so a 23-hour
        // daylight-saving day counts as 1. The result is negative when "to" is before "from".
        return String.valueOf(Math.round((end.getTime() - start.getTime()) / (double) DAY_MILLIS));
    }

    /** Days left until a server date ("" once it has passed or when it does not parse). */
    public static String daysFromNow(String date) {
        Date target = parseDate(date, SERVER_DATE_FORMAT);
        if (target == null) return "";
        // Today is cut to local midnight so the result counts whole calendar days, not the hours
        // left in the current day.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // For a target two days after today: 172,800,000 / 86,400,000 = 2, which gives "2 days
        // left".
        long days = Math.round((target.getTime() - today.getTimeInMillis()) / (double) DAY_MILLIS);
        if (days < 0) return "";
        if (days == 0) return "Today";
        return days == 1 ? "1 day left" : days + " days left";
    }

    /** A server date as "March 1, 2018"; the text as given when it does not parse. */
    public static String formatDate(String date) {
        Date parsed = parseDate(date, SERVER_DATE_FORMAT);
        // Unparseable input, including null, is returned as given.
        return parsed == null ? date : new SimpleDateFormat("MMMM d, yyyy", Locale.US).format(parsed);
    }

    /** A whole-dollar amount with thousands separators, e.g. 12345.6 -> "12,346". */
    public static String formatAmount(double amount) {
        // DecimalFormat rounds half-even by default, so 2.5 gives "2" and 3.5 gives "4". Locale.US
        // always groups with commas.
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
    }

    // ---- media

    /** Plays a raw sound unless the user turned task sounds off. */
    public static void playSound(int rawRes, Context context) {
        if (context == null || !YesUApp.preferenceHelper.getBoolean("isTaskSoundOn")) return;
        MediaPlayer player = MediaPlayer.create(context, rawRes);
        // MediaPlayer.create returns null when the sound cannot be prepared, so nothing plays.
        if (player == null) return;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Each player releases itself when it finishes. No reference is kept, so playback
                // cannot be stopped early.
                mp.release();
            }
        });
        player.start();
    }

    /** The quality key to play: a middle one when offered, else any. */
    public static String getVideoQuality(Map<String, ?> streams) {
        if (streams == null || streams.isEmpty()) return null;
        // The first key found in this order wins. For example, keys {720p, 480p} give "480p".
        for (String quality : new String[]{"360p", "540p", "480p", "720p"}) {
            if (streams.containsKey(quality)) return quality;
        }
        // When none of the four is offered, the first key in the map's iteration order is used,
        // which for a HashMap is not insertion order.
        return streams.keySet().iterator().next();
    }

    // ---- images and files

    /** Loads a profile image from a stored URL or a local file path. */
    public static void loadProfileImage(Context context, String path, ImageView imageView) {
        if (isEmpty(path)) {
            // Clearing cancels any pending load for this view, so a reused view does not show an
            // earlier image.
            Glide.clear(imageView);
        } else if (path.startsWith("http")) {
            // The "http" prefix also matches https. Stored URLs go through getPresignedUrl, which
            // returns the original text if signing fails.
            Glide.with(context).load(getPresignedUrl(path)).centerCrop().into(imageView);
        } else {
            Glide.with(context).load(new File(path)).centerCrop().into(imageView);
        }
    }

    /** A page's preview: the document placeholder for PDFs, else the stored or local image. */
    public static void loadAttachmentPreview(UserDocument document, ImageView imageView) {
        String url = document.getUrl();
        // The ".pdf" check ignores case, and an empty URL also shows the placeholder.
        if (isEmpty(url) || url.toLowerCase(Locale.US).endsWith(".pdf")) {
            imageView.setImageResource(R.drawable.document_placeholder);
        } else if (url.startsWith("http")) {
            // When a source name is present, it is loaded as given instead of presigning the
            // stored URL.
            String source = isEmpty(document.getSourceName()) ? getPresignedUrl(url) : document.getSourceName();
            Glide.with(imageView.getContext()).load(source).centerCrop().into(imageView);
        } else {
            Glide.with(imageView.getContext()).load(new File(url)).centerCrop().into(imageView);
        }
    }

    /** A JPEG copy of the image scaled to fit width x height, in the app's private cache Temp folder. */
    public static File compressImageFile(String path, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the dimensions, without allocating pixels, to choose the sample size.
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // The sample doubles while halving again still keeps both sides at or above the target, so
        // it is always a power of two. For example, 4000x3000 to 1000x750 gives 4.
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // null when the file is missing or cannot be decoded.
        if (bitmap == null) return null;
        // The scale is capped at 1, so small images are never enlarged. For example, 1200x900 into
        // 1000x1000 gives 0.833, which yields 1000x750.
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        if (scale < 1f) {
            // Math.max keeps each side at least one pixel for very thin images.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File dir = new File(YesUApp.appContext.getCacheDir(), "Temp");
        dir.mkdirs();
        // Named by the millisecond timestamp, so two calls in the same millisecond write the same
        // file.
        File out = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.close();
            return out;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * non-empty directory. Failed deletes are not reported.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** A unique object key (without extension) for an uploaded file: its name, "_", then the unique part, as the viewer's title reads it. */
    public static String generateFileName(String originalName) {
        String base = originalName == null ? "" : originalName;
        // The extension is cut only when the dot is not the first character, so ".hidden" keeps
        // its full name.
        if (base.lastIndexOf('.') > 0) base = base.substring(0, base.lastIndexOf('.'));
        // Characters other than letters, digits, '_' and '-' become '_'. For example, "My
        // Report.pdf" gives "My_Report_<userId>-<millis>".
        return base.replaceAll("[^A-Za-z0-9_-]", "_") + "_" + YesUApp.preferenceHelper.getString("userId") + "-"
                + System.currentTimeMillis();
    }

    /** A unique object key (without extension) for the user's profile photo. */
    public static String generateUserFileKey() {
        return "profile_" + YesUApp.preferenceHelper.getString("userId") + "_" + System.currentTimeMillis();
    }

    // ---- S3 object store

    /** Keeps the server's AWS details (BucketName, AccessKeyID, SecretAccessKey) for the S3 client. */
    public static void saveBucketConfig(JSONObject getAWSDetailsResult) {
        if (getAWSDetailsResult == null) return;
        // optString gives "" for a missing field, so absent details are stored as empty text
        // rather than failing.
        YesUApp.preferenceHelper.putString("bucketName", getAWSDetailsResult.optString("BucketName"));
        YesUApp.preferenceHelper.putString("awsAccessKey", getAWSDetailsResult.optString("AccessKeyID"));
        YesUApp.preferenceHelper.putString("awsSecretKey", getAWSDetailsResult.optString("SecretAccessKey"));
    }

    public static String getBucketName() {
        return YesUApp.preferenceHelper.getString("bucketName");
    }

    public static AmazonS3Client createS3Client() {
        // Read lazily once. Assigning s3Endpoint before the first call overrides the resource
        // value.
        if (s3Endpoint == null) {
            s3Endpoint = YesUApp.appContext.getString(R.string.s3_endpoint);
        }
        // A new client is built on every call from the stored keys, so keys saved by
        // saveBucketConfig take effect on the next call.
        AmazonS3Client client = new AmazonS3Client(new BasicAWSCredentials(
                YesUApp.preferenceHelper.getString("awsAccessKey"), YesUApp.preferenceHelper.getString("awsSecretKey")));
        client.setEndpoint(s3Endpoint);
        // Path-style access puts the bucket in the path (endpoint/bucket/key), which is one of the
        // two URL shapes getS3Key accepts.
        client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
        return client;
    }

    /** The object key of a stored URL (https://bucket.s3.amazonaws.com/key or endpoint/bucket/key). */
    private static String getS3Key(String url) {
        String path;
        try {
            // URI.getPath returns the decoded path, for example "/<bucket>/docs/a.jpg" or
            // "/docs/a.jpg".
            path = new URI(url).getPath();
        } catch (Exception e) {
            // Used when URI rejects the text, for example because of raw spaces. It takes
            // everything from the first '/' after "//".
            path = url.substring(url.indexOf('/', url.indexOf("//") + 2));
        }
        if (path.startsWith("/")) path = path.substring(1);
        String bucketPrefix = getBucketName() + "/";
        // The bucket name is stripped only when it is the first path segment. For example,
        // "<bucket>/docs/a.jpg" gives "docs/a.jpg".
        return path.startsWith(bucketPrefix) ? path.substring(bucketPrefix.length()) : path;
    }

    /** A one-hour readable URL for a stored object; other text is returned as given. */
    public static String getPresignedUrl(String url) {
        // Local paths and other non-http text come back unchanged, so callers can pass either kind
        // of path.
        if (isEmpty(url) || !url.startsWith("http")) return url;
        try {
            Date expiration = new Date(System.currentTimeMillis() + HOUR_MILLIS);
            return createS3Client().generatePresignedUrl(getBucketName(), getS3Key(url), expiration).toString();
        } catch (Exception e) {
            e.printStackTrace();
            // If signing fails, the stored URL is returned so the caller still has something to
            // load.
            return url;
        }
    }

    /** Deletes a stored object in the background. */
    public static void deleteS3Image(final String url) {
        if (isEmpty(url) || !url.startsWith("http")) return;
        // Runs on its own thread because the S3 call does network I/O, which Android rejects on
        // the main thread. Errors are only logged, and the caller is never told the outcome.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    createS3Client().deleteObject(getBucketName(), getS3Key(url));
                } catch (Exception e) {
                    logError("CommonUtils", "deleteS3Image: " + e.getMessage());
                }
            }
        }).start();
    }
}
