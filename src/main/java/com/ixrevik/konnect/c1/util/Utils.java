/*
 * Static helpers for an Android app backed by Parse: they read the current Parse user and
 * installation, build push channel names, normalise and check phone numbers, emails and dates,
 * convert and format timestamps, and map entity and connection type strings to titles and drawable
 * ids. The server helpers either call a Parse Cloud function and block, returning null on a
 * ParseException and parsing any JSON string reply with the shared Gson through fromJson, or queue
 * the call in the background and hand the result to the caller's FunctionCallback. Drawable ids
 * travel as decimal strings, which loadImage parses back and resolves through Konstants. Image
 * helpers load URLs, resource ids or local URIs into ImageViews, upload bitmaps as ParseFiles, and
 * render the first page of a PDF to a PNG thumbnail cached on external storage.
 */
package com.ixrevik.konnect.c1.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.ixrevik.konnect.c1.R;
import com.ixrevik.konnect.c1.common.AppApplication;
import com.ixrevik.konnect.c1.schemas.parse.UserObject;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedItemSchema;
import com.ixrevik.konnect.c1.schemas.response.Communication.FeedResponse;
import com.ixrevik.konnect.c1.viewholders.ViewHolderBase;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static, so nothing needs an instance; the only shared state is the Gson field,
 * which both fromJson overloads read.
 */
public class Utils {

    /**
     * Slash-separated, day first, with a four-digit year; isValidDate parses with it and
     * getDateFromTimeStamp formats with it.
     */
    static final String DATE_FORMAT = "dd/MM/yyyy";

    /**
     * Shared by both fromJson overloads; toJson builds its own instance on each call instead.
     */
    private static Gson gson = new Gson();

    /**
     * Lower-case plural keys; getConnectionTypeFromEntity1ToEntity2 produces them and
     * getEntityTypeFromConnectionType maps them back to entity type names.
     */
    public interface ConnectionTypes {
        String KIDS = "kids";
        String CLASSES = "classes";
        String SCHOOLS = "schools";
        String GROUPS = "groups";
        String MEMBERS = "members";
        String CONNECTIONS = "connections";
        String STUDENTS = "students";
        String FRANCHISEES = "franchisees";
    }

    /**
     * Draws a w×h mask, an opaque rounded rectangle with optional square quadrants, and then draws
     * input over it in SRC_IN mode, so input pixels survive only where the mask has alpha and
     * everything else stays transparent. The radius is pixels times the display density, so
     * pixels=8 on a density-2 screen gives a 16px radius. input is drawn at the origin without
     * scaling: any part beyond w×h is cut off, and a smaller input leaves a transparent margin.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap input, int pixels, int w, int h, boolean squareTL, boolean squareTR, boolean squareBL, boolean squareBR) {
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final float densityMultiplier = context.getResources().getDisplayMetrics().density;

        // Only the alpha of this colour matters. SRC_IN keeps the source colour and takes coverage
        // from the destination, so an opaque mask leaves input's own alpha unchanged.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, w, h);
        final RectF rectF = new RectF(rect);

        //make sure that our rounded corner is scaled appropriately
        final float roundPx = pixels * densityMultiplier;

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so the area outside the rounded rectangle
        // has zero alpha and removes input there.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        //draw the rounded rect corners
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        //draw rectangles over the corners we want to be square
        if (squareTL) {
            // Each set flag paints a solid w/2 × h/2 quadrant into the mask, which covers the
            // rounded corner in that quadrant with a square one. With w=100 and h=60 a quadrant is
            // 50×30. Canvas y grows downward, so y from h/2 to h is the lower half of the bitmap.
            canvas.drawRect(0, h / 2, w / 2, h, paint);
        }
        if (squareTR) {
            canvas.drawRect(w / 2, h / 2, w, h, paint);
        }
        if (squareBL) {
            canvas.drawRect(0, 0, w / 2, h / 2, paint);
        }
        if (squareBR) {
            canvas.drawRect(w / 2, 0, w, h / 2, paint);
        }

        // The transfer mode is set only after the mask is drawn. Set earlier, it would also apply
        // to the mask shapes drawn onto the empty canvas, and no mask would form.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, 0, 0, paint);

        return output;
    }

    /**
     * Returns null when no one is logged in. The cast assumes the current Parse user is a
     * UserObject and throws ClassCastException otherwise.
     */
    public static String getCurrentUserName() {
        UserObject me = (UserObject) ParseUser.getCurrentUser();
        if (me == null) {
            return null;
        }

        return me.getEntityName();
    }

    /**
     * Returns null when logged out; otherwise the Parse objectId, under the same cast as
     * getCurrentUserName.
     */
    public static String getCurrentUserId() {
        UserObject me = (UserObject) ParseUser.getCurrentUser();
        if (me == null) {
            return null;
        }

        return me.getObjectId();
    }

    /**
     * Per-user push channel name, "user_" followed by the objectId, for example "user_abc123";
     * null when logged out.
     */
    public static String getUserChannel() {
        ParseObject me = ParseUser.getCurrentUser();
        if (me == null) {
            return null;
        }

        return "user_" + me.getObjectId();
    }

    /**
     * Per-phone channel name taken from the user's "phone" field. Null when logged out or when the
     * field is missing or empty.
     */
    public static String getPhoneChannel() {
        ParseObject me = ParseUser.getCurrentUser();
        if (me == null) {
            return null;
        }

        String phone = me.getString("phone");
        if (phone == null || phone.isEmpty()) {
            return null;
        }

        // Keeps only digits and dots, so "+91 98765-43210" becomes "919876543210" and the channel
        // is "phone_919876543210".
        String digitString = phone.replaceAll("[^\\d.]", "");

        return "phone_" + digitString;
    }

    /**
     * Epoch milliseconds for the current moment. The UTC zone on the Calendar changes its fields,
     * not the instant, so the result equals the system clock reading.
     */
    public static Long getCurrentTimestamp() {
        Calendar calendarNow = Calendar.getInstance(TimeZone
                .getTimeZone("UTC"));

        Date dateNow = calendarNow.getTime();

        return dateNow.getTime();
    }

    /**
     * Subtracts one month using UTC calendar fields. Calendar clamps the day to the end of a
     * shorter month, so the 31st can become the 30th or earlier.
     */
    public static Long getOneMonthAgoTimestamp() {
        Calendar calendarNow = Calendar.getInstance(TimeZone
                .getTimeZone("UTC"));
        calendarNow.add(Calendar.MONTH, -1);
        Date dateNow = calendarNow.getTime();

        return dateNow.getTime();
    }

    /**
     * Reads the fields as UTC wall-clock time, with a zero-based month (0 is January). set leaves
     * seconds and milliseconds as they were when the Calendar was created, so the result carries
     * the current second and millisecond.
     */
    public static long getTimestamp(int year, int mnth, int day, int hrs, int min) {
        Calendar calendarNow = Calendar.getInstance(TimeZone
                .getTimeZone("UTC"));

        calendarNow.set(year, mnth, day, hrs, min);

        return calendarNow.getTime().getTime();
    }

    /**
     * Same as getTimestamp, but the fields are read in the device's default time zone.
     */
    public static long getTimestampInCurrentTimeZone(int year, int mnth, int day, int hrs, int min) {
        Calendar calendarNow = Calendar.getInstance();

        calendarNow.set(year, mnth, day, hrs, min);

        return calendarNow.getTime().getTime();
    }

    /**
     * Rewrites an Indian mobile number into "+91" plus ten digits and returns any other input
     * unchanged. A bare 10-digit number such as "9198765432" is accepted by the first check before
     * any prefix stripping, giving "+919198765432". Otherwise each prefix is tried in order and
     * the remainder must pass isValidIndianMobile: "09876543210" fails "091", "+91" and "91", then
     * matches "0" and gives "+919876543210". "+919876543210" matches "+91" and comes back in the
     * same form.
     */
    public static String getNormalizedPhone(String to_save) {
        // Null and empty strings are returned as given rather than rejected.
        if (to_save == null || to_save.length() < 1) return to_save;

        final String[] prefixStr = {"091", "+91", "91", "0"};

        // Handling if number is already in normal 10 digit format
        if (to_save.length() == 10 && isValidIndianMobile(to_save)) {
            return "+91" + to_save;
        }

        int length = to_save.length();
        for (String prefix : prefixStr) {
            // Skips a prefix longer than the input, so the substring below cannot go out of range.
            if (length < prefix.length())
                continue;

            if (to_save.substring(0, prefix.length()).equals(prefix)) {
                String tmp = to_save.substring(prefix.length());

                if (isValidIndianMobile(tmp)) {
                    return "+91" + tmp;
                }
            }
        }

        return to_save;
    }

    /**
     * Sends a Google Analytics exception hit described by e.toString() on the application's
     * default tracker. It returns true on every path that completes.
     */
    public static boolean logFatalExceptionsToGoogleAnalytics(Exception e, boolean isFatal) {
        Tracker t = AppApplication.getDefaultTracker();

        t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(e.toString())
                        .setFatal(isFatal)
                        .build()
        );

        return true;
    }

    /**
     * True only for exactly ten characters whose first character is '7', '8' or '9'. The other
     * nine characters are not examined, and null returns false.
     */
    public static Boolean isValidIndianMobile(String to_save) {
        if (to_save == null || to_save.length() < 10 || to_save.length() > 10) {
            return false;
        }

        Character first = (Character) to_save.charAt(0);
        if (first.equals('9') || first.equals('8') || first.equals('7')) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Chooses how to fill imageView from the string's form. Text starting with "http" (which also
     * covers "https") goes to imageLoader. A string that parses as an int, such as the drawable
     * ids returned by getClassThumbnail, is resolved through Konstants. Anything else, such as a
     * content URI, is set as a URI. Returns false only when an argument is null.
     */
    public static boolean loadImage(String url, ImageView imageView, ImageLoader imageLoader) {
        if (url == null || imageLoader == null || imageView == null) {
            return false;
        }

        if (url.startsWith("http") || url.startsWith("https")) {
            imageLoader.loadImage(url, imageView);
        } else {
            try {
                int resourceId = Integer.parseInt(url);
                Konstants konstants = Konstants.getInstance();

                imageView.setImageResource(konstants.getResourceIdentifier(resourceId));
            } catch (NumberFormatException e) {
                imageView.setImageURI(Uri.parse(url));
            }
        }

        return true;
    }

    /**
     * Sizes the view to fill the screen width before loading, with the same three-way choice as
     * the shorter overload. On a 1080px-wide screen, an image of 540×300 gives scale 2.0 and a
     * 1080×600 view. The view must already have layout params, or getLayoutParams() returns null
     * and the assignment throws.
     */
    public static boolean loadImage(Context context, String url, ImageView imageView,
                                    ImageLoader imageLoader, int imgPixelWidth, int imgPixelHeight) {
        if (url == null || imageLoader == null || imageView == null) {
            return false;
        }

        float scale = Utils.getScaleForFullWidth(context, imgPixelWidth);
        imageView.getLayoutParams().height = (int)(scale * imgPixelHeight);
        imageView.getLayoutParams().width = (int)(imgPixelWidth * scale);
        if (url.startsWith("http") || url.startsWith("https")) {
            imageLoader.loadImage(url, imageView);
        } else {
            try {
                int resourceId = Integer.parseInt(url);
                Konstants konstants = Konstants.getInstance();

                imageView.setImageResource(konstants.getResourceIdentifier(resourceId));
            } catch (NumberFormatException e) {
                imageView.setImageURI(Uri.parse(url));
            }
        }

        return true;
    }

    /**
     * Stores the count in the default shared preferences. commit writes synchronously, so the
     * value is on disk when this returns.
     */
    public static void updateNotificationsInSharedSettings(Context context, int count) {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("com.ixrevik.konnect.c1.NotificationsCount", count);
        editor.commit();
    }

    /**
     * Blocks until the cloud function replies, so it runs off the main thread. Returns the channel
     * list, or null when Parse reports an error.
     */
    public static ArrayList<String> getChannelsForParseObjectSync(String objectType, String objectId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("profileType", objectType);
        params.put("profileId", objectId);

        ArrayList<String> channels;
        try {
            channels = ParseCloud.callFunction("getChannelsForParseObject", params);
            return channels;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The cloud function replies with a JSON string that fromJson turns into a FeedItemSchema. The
     * result is null on a ParseException, on malformed JSON (logged by fromJson), or when the
     * reply itself is null.
     */
    public static FeedItemSchema getFeedFromFeedId(String feedId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("feedId", feedId);

        String feed;
        try {
            feed = ParseCloud.callFunction("getFeedFromFeedId", params);
            FeedItemSchema item = Utils.fromJson(feed, FeedItemSchema.class);

            return item;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Blocking call that returns the cloud function's string reply as is, or null on a
     * ParseException. isoTimestamp is sent under "requestTime".
     */
    public static String getEnquiryExportUrl(String contextId, String contextType, String isoTimestamp) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ctxId", contextId);
        params.put("ctxType", contextType);
        params.put("requestTime", isoTimestamp);

        String request;
        try {
            request = ParseCloud.callFunction("getEnquiryExportUrl", params);

            return request;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Same blocking call-and-parse pattern as getFeedFromFeedId, keyed by "announcementId".
     */
    public static FeedItemSchema getAnnouncementFromAnnouncementId(String announcementId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("announcementId", announcementId);

        String announcement;
        try {
            announcement = ParseCloud.callFunction("getAnnouncementFromAnnouncementId", params);
            FeedItemSchema item = Utils.fromJson(announcement, FeedItemSchema.class);

            return item;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Same pattern, keyed by "studentId"; null on a server error or an unparseable reply.
     */
    public static FeedItemSchema getAnnouncementFromStudentId(String studentId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("studentId", studentId);

        String announcement;
        try {
            announcement = ParseCloud.callFunction("getAnnouncementFromStudentId", params);
            FeedItemSchema item = Utils.fromJson(announcement, FeedItemSchema.class);

            return item;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * studentId is sent as "ownerType" and entityId as "ownerId"; the reply is parsed as one
     * FeedItemSchema, or null on error.
     */
    public static FeedItemSchema getAnnouncementForSelfChat(String studentId, String entityId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ownerType", studentId);
        params.put("ownerId", entityId);

        String announcement;
        try {
            announcement = ParseCloud.callFunction("getAnnouncementForSelfChat", params);
            FeedItemSchema item = Utils.fromJson(announcement, FeedItemSchema.class);

            return item;
        } catch (ParseException e) {
            return null;
        }

    }

    /**
     * parentId is sent as "ownerType" and studentId as "ownerId"; the reply is parsed as a whole
     * FeedResponse rather than a single item.
     */
    public static FeedResponse getAnnouncementsFromServerSync(String parentId, String studentId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ownerType", parentId);
        params.put("ownerId", studentId);

        String announcements;
        try {
            announcements = ParseCloud.callFunction("getAnnouncementsFromServer", params);
            FeedResponse item = Utils.fromJson(announcements, FeedResponse.class);

            return item;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The scale is densityDpi / 160. Float.valueOf forces float division: integer division would
     * turn 240/160 into 1 instead of 1.5. At 480dpi, 96dp becomes 96 × 3.0 = 288px.
     */
    public static int dpToPx(Context context, int dp) {
        float screenDensity = (Float.valueOf(context.getResources().getDisplayMetrics().densityDpi) / DisplayMetrics.DENSITY_DEFAULT);

        return (Math.round((float) dp * screenDensity));
    }

    /**
     * Inverse of dpToPx, rounded, so a round trip can drift: at 1.5 density, 3px gives 2dp and 2dp
     * gives 3px.
     */
    public static int pxToDp(Context context, int px) {
        float screenDensity = (Float.valueOf(context.getResources().getDisplayMetrics().densityDpi) / DisplayMetrics.DENSITY_DEFAULT);

        return (Math.round((float) px / screenDensity));
    }

    /**
     * Divides the screen width in pixels by the given width, without any dp conversion; loadImage
     * passes an image's pixel width. Example: 1080 / 360 = 3.0. A width of 0 gives Infinity.
     */
    public static float getScaleForFullWidth(Context context, int dipWidth) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        return ((float) metrics.widthPixels / (float) dipWidth);
    }

    /**
     * context must be an Activity, or the cast throws ClassCastException. Returns the default
     * display's height in pixels.
     */
    public static int getDisplayHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        return  displayMetrics.heightPixels;
    }

    /**
     * Same as getDisplayHeight, but returns the width in pixels.
     */
    public static int getDisplayWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);

        return  displayMetrics.widthPixels;
    }

    /** Whether the DownloadManager download with this id has ended successfully. */
    public static boolean isDownloadSuccessful(Context context, long downloadId) {
        // Stays false when the query returns no cursor, when no row matches downloadId, or when
        // the status is anything other than successful, such as pending, running or failed.
        boolean success = false;
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(downloadId));
        if (c != null) {
            if (c.moveToFirst()) {
                success = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
            }
            c.close();
        }
        return success;
    }

    /**
     * Null and empty are rejected first, and the whole sequence must then match the platform email
     * pattern, not just a part of it.
     */
    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Anything shorter than 8 characters is rejected before the platform's global phone number
     * check.
     */
    public static boolean isValidMobile(String phone) {
        if (phone == null || phone.length() < 8) {
            return false;
        }

        return PhoneNumberUtils.isGlobalPhoneNumber(phone);
    }

    /**
     * Parses strictly as day/month/year, so day 31 in month 02 fails. The year must lie between
     * 1980 and the current year, or up to four years past the current year when endDate is
     * "dueDate". Neither argument may be null, because equals is called on both. DateFormat.parse
     * reads from the start of the text and ignores anything after a valid date.
     */
    public static boolean isValidDate(String to_save, String endDate) {
        if (to_save.equals("") || to_save.length() < 8) return false;

        try {
            DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
            dateFormat.setLenient(false);
            // getYear counts from 1900 in the default time zone, hence the added 1900.
            int givenYear = dateFormat.parse(to_save).getYear() + 1900;
            int thisYear = new Date().getYear() + 1900;
            // due dates may lie up to four years ahead
            if (endDate.equals("dueDate")) {
                thisYear += 4;
            }

            if (givenYear >= 1980 && givenYear <= thisYear) {
                return true;
            }
        } catch (java.text.ParseException e) {
            return false;
        }

        return false;
    }

    /**
     * Strict parse in the device's default time zone. It returns -1 only on a ParseException; a
     * null date or an invalid pattern throws instead.
     */
    public static Long getTimestampFromDateInFormat(String date, String format) {
        try {
            DateFormat dateFormat = new SimpleDateFormat(format);
            dateFormat.setLenient(false);
            return dateFormat.parse(date).getTime();
        } catch (java.text.ParseException e) {
            return -1L;
        }
    }

    /**
     * Formats in the device's default time zone. Any exception, such as an illegal pattern, yields
     * an empty string instead of propagating.
     */
    public static String getDateInFormat(long timestamp, String format) {
        try {
            Date date = new Date(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            String dateString = sdf.format(date);

            return dateString;
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Formats the current moment. The UTC zone used inside getCurrentTimestamp does not affect the
     * result, because SimpleDateFormat applies the default zone.
     */
    public static String getDateInFormat(String format) {
        long currentTimeStamp = Utils.getCurrentTimestamp();

        try {
            Date date = new Date(currentTimeStamp);
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            String dateString = sdf.format(date);

            return dateString;
        } catch (Exception e) {
        }

        return "";

    }

    /**
     * Both values are truncated to UTC midnight before comparing, so the result is true only when
     * date falls on a UTC day two or more days before today. With today as day N, a date on day
     * N-1 is false and one on day N-2 is true.
     */
    public static boolean isDelayedDate(long date) {
        long yesterday = Utils.getCurrentTimestamp() - 1 * 24 * 60 * 60 * 1000L;

        yesterday = Utils.getDayNormalizedTime(yesterday);
        date = Utils.getDayNormalizedTime(date);

        if (date < yesterday) return true;
        return false;
    }

    /**
     * Formats as DATE_FORMAT in the default time zone; a null timestamp throws when it is unboxed.
     */
    public static String getDateFromTimeStamp(Long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        String dateString = sdf.format(date);

        return dateString;
    }

    /**
     * Currency formatting for the en-IN locale with no fraction digits. The grouping and currency
     * symbol come from the locale data on the device.
     */
    public static String getStringFromAmount(Long amount) {
        Locale india = new Locale("en", "IN");
        NumberFormat formatter = NumberFormat.getCurrencyInstance(india);
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(0);

        return formatter.format((Number) amount);
    }

    /**
     * Uses the given view's window token, so the view has to be attached to the window that
     * currently shows the keyboard.
     */
    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // Check if no view has focus:
        if (view == null) {
            // A placeholder view when nothing has focus, so getWindowToken can be called without a
            // null check.
            view = new View(activity);
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Loads logoUri through Glide into a square of 96dp per side, centre-cropped (192×192 px at
     * density 2). It encodes the result as PNG, saves it as a ParseFile in the background, and
     * then calls saveCallback with the file and any save error. Only a successful Glide load leads
     * on to the upload. A null or empty URI calls saveCallback at once with a ParseException of
     * code 100.
     */
    public static void uploadImgAndCallback(final Context context, final String logoUri, final FunctionCallback<Object> saveCallback) {
        int w = dpToPx(context, 96);
        int h = dpToPx(context, 96);

        if (logoUri != null && !logoUri.isEmpty()) {
            SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // Runs when Glide delivers the decoded bitmap; the PNG quality argument has no
                    // effect, since PNG is lossless.
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    resource.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    final ParseFile file = new ParseFile("entity_logo.png", byteArray);
                    file.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            // The file is passed even when e is non-null, so callers decide
                            // success by checking e.
                            saveCallback.done((Object)file, e);
                        }
                    });
                }
            };

            Glide.with(context)
                    .load(logoUri)
                    .asBitmap()
                    .override(w, h)
                    .centerCrop()
                    .into(target);
        } else {
            saveCallback.done(null, new ParseException(100, "Image Uri is not valid"));
        }
    }

    /**
     * A null bitmap calls saveCallback with a code-100 ParseException and returns. Otherwise the
     * bitmap is JPEG-encoded at quality 100 and uploaded as in uploadImgAndCallback.
     */
    public static void uploadBitmapAndCallback(final Context context, Bitmap bmp, final FunctionCallback<Object> saveCallback) {
        if (bmp == null) {
            saveCallback.done(null, new ParseException(100, "Image Uri is not valid"));

            return;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        final ParseFile file = new ParseFile("entity_logo.png", byteArray);
        file.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                saveCallback.done((Object) file, e);
            }
        });
    }

    /**
     * Reads column 0 of the first row for contentUri and keeps the text after its last ':' as a
     * document id, so "video:1234" gives "1234". For mp4, it looks that id up among external
     * MediaStore videos and returns the DATA path. For pdf, it queries contentUri again, filtered
     * by the PDF MIME type and newest first. Any other extension returns null. Each query must
     * return a non-null cursor with at least one row, or the cursor calls throw.
     */
    public static String getAbsoluteFilePath(Uri contentUri, Context context){
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":")+1);
        cursor.close();
        String extension = getFileExtension(context, contentUri);

        String path = null;
        Cursor cursor1 = null;
        if("mp4".equals(extension)){
            cursor1 = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,null, MediaStore.Video.Media._ID+ " = ? ", new String[]{document_id}, null);
            cursor1.moveToFirst();
            path = cursor1.getString(cursor1.getColumnIndex(MediaStore.Video.Media.DATA));
            cursor1.close();
        }
        else if("pdf".equals(extension)){
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            cursor1 = context.getContentResolver().query(contentUri,null, "mime_type=?", new String[]{mimeType}, "date_added DESC");
            cursor1.moveToFirst();
            path = cursor1.getString(cursor1.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor1.close();
        }
        return path;
    }

    /**
     * For content URIs the extension comes from the resolver's MIME type; for other schemes it
     * comes from the path. uri must have a scheme, because equals is called on getScheme().
     */
    public static String getFileExtension(Context context, Uri uri){
        String extension;

        //Check uri format to avoid null
        if(uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)){
            //If scheme is a content
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        }else {
            //If scheme is a File
            //This will replace white spaces with %20 and also other special characters. This will avoid returning null values on file name with spaces and special characters.
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        }

        return extension;
    }

    /**
     * Queues the "createObject" cloud function and returns at once; createCallback receives the
     * created ParseObject or the error. maxRetries is sent as the string "0". The markS/markE pair
     * only spans queuing the request, not the network round trip.
     */
    public static void createParseObjectASync(String entityType, String jsonData, final FunctionCallback<ParseObject> createCallback) {
        AppProfiler.getInstance().markS("createParseObjectASync:" + entityType);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("entityType", entityType);
        params.put("jsonData", jsonData);
        params.put("maxRetries", "0");

        ParseCloud.callFunctionInBackground("createObject", params, createCallback);

        AppProfiler.getInstance().markE("createParseObjectASync:" + entityType);
    }

    /**
     * Same queue-and-return pattern as createParseObjectASync, using the
     * "createCommunicationObject" function with an untyped result.
     */
    public static void createParseCommunicationObjectASync(String entityType, String jsonData, FunctionCallback<Object> onSubmitCallback) {
        AppProfiler.getInstance().markS("createParseCommunicationObjectASync:" + entityType);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("entityType", entityType);
        params.put("jsonData", jsonData);
        params.put("maxRetries", "0");

        ParseCloud.callFunctionInBackground("createCommunicationObject", params, onSubmitCallback);

        AppProfiler.getInstance().markE("createParseCommunicationObjectASync:" + entityType);
    }

    /**
     * Calls the same "createCommunicationObject" function as createParseCommunicationObjectASync;
     * only the callback's result type differs, here String.
     */
    public static void createParseAnnouncementObjectASync(String entityType, String jsonData, FunctionCallback<String> onSubmitCallback) {
        AppProfiler.getInstance().markS("createParseAnnouncementObjectASync:" + entityType);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("entityType", entityType);
        params.put("jsonData", jsonData);
        params.put("maxRetries", "0");

        ParseCloud.callFunctionInBackground("createCommunicationObject", params, onSubmitCallback);

        AppProfiler.getInstance().markE("createParseAnnouncementObjectASync:" + entityType);
    }

    /**
     * Both lists are sent as comma-joined strings, so ["a","b"] becomes "a,b" and an empty list
     * becomes "". resourceId is sent as "entityId". The call is queued and the result arrives in
     * addMembersCb.
     */
    public static void addMembersToResource(List<String> userList,  List<String> roleList, String entityType,
                                            String resourceId, boolean isAdmin, final FunctionCallback<Boolean> addMembersCb) {
        AppProfiler.getInstance().markS("addMembersToResource:" + entityType);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userList", TextUtils.join(",", userList));
        params.put("roleList", TextUtils.join(",", roleList));
        params.put("entityType", entityType);
        params.put("entityId", resourceId);
        params.put("maxRetries", "0");

        ParseCloud.callFunctionInBackground("addMembersToResource", params, addMembersCb);

        AppProfiler.getInstance().markE("addMembersToResource:" + entityType);
    }


    /**
     * action is sent as its toString() text next to the user and entity ids; the call is queued
     * and addressed to "manageUserAndEntityMembership".
     */
    public static void manageUserAndEntityMembership(String userId,  String entityType, String entityId,
                                                     ViewHolderBase.UserActions action, final FunctionCallback<Boolean> onMembersManagedCb) {
        AppProfiler.getInstance().markS("manageUserAndEntityMembership:" + entityType);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("entityType", entityType);
        params.put("entityId", entityId);
        params.put("action", action.toString());
        params.put("maxRetries", "0");

        ParseCloud.callFunctionInBackground("manageUserAndEntityMembership", params, onMembersManagedCb);

        AppProfiler.getInstance().markE("manageUserAndEntityMembership:" + entityType);
    }

    /**
     * Same as manageUserAndEntityMembership, but keyed by roleId and sent to
     * "manageRoleAndEntityMembership".
     */
    public static void manageRoleAndEntityMembership(String roleId,  String entityType, String entityId,
                                                     ViewHolderBase.UserActions action, final FunctionCallback<Boolean> onMembersManagedCb) {
        AppProfiler.getInstance().markS("manageRoleAndEntityMembership:" + entityType);

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("roleId", roleId);
        params.put("entityType", entityType);
        params.put("entityId", entityId);
        params.put("action", action.toString());
        params.put("maxRetries", "0");

        ParseCloud.callFunctionInBackground("manageRoleAndEntityMembership", params, onMembersManagedCb);

        AppProfiler.getInstance().markE("manageRoleAndEntityMembership:" + entityType);

    }

    /**
     * Queues "changeRequestStatus" with the notification id and the action's toString() text; the
     * outcome arrives in onMembersManagedCb.
     */
    public static void changeRequestStatus(String notificationId, ViewHolderBase.UserActions action,
                                           final FunctionCallback<Boolean> onMembersManagedCb) {
        AppProfiler.getInstance().markS("changeRequestStatus:" + action.toString());


        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("maxRetries", "0");
        params.put("notificationId", notificationId);
        params.put("action", action.toString());

        ParseCloud.callFunctionInBackground("changeRequestStatus", params, onMembersManagedCb);

        AppProfiler.getInstance().markS("changeRequestStatus:" + action.toString());
    }

    /**
     * startTime is sent under "utcTime" and timeZoneOffset as given. attendanceMetaJson passes
     * through as an opaque string, and the call is queued to "updateOrInsertAttendance".
     */
    public static void updateOrInsertAttendance(String classId, long startTime, long timeZoneOffset, String attendanceId,
                                                String attendanceMetaJson, final FunctionCallback<Boolean> onAttendanceChanged) {
        AppProfiler.getInstance().markS("updateOrInsertAttendance");


        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("maxRetries", "0");
        params.put("classId", classId);
        params.put("attendanceId", attendanceId);
        params.put("utcTime", startTime);
        params.put("timeZoneOffset", timeZoneOffset);
        params.put("attendanceMetaJson", attendanceMetaJson);

        ParseCloud.callFunctionInBackground("updateOrInsertAttendance", params, onAttendanceChanged);

        AppProfiler.getInstance().markS("updateOrInsertAttendance");

    }

    /**
     * Maps a class type to a drawable id written as a decimal string, ready for loadImage.
     * Matching is case-sensitive, so "LKG" and any unknown or null type fall back to the toddler
     * icon.
     */
    public static String getClassThumbnail(String type) {
        if (type == null) {
            return String.valueOf(R.drawable.ic_class_toddler_64dp);
        }

        switch (type) {
            case "toddler":
                return String.valueOf(R.drawable.ic_class_toddler_64dp);
            case "daycare":
                return String.valueOf(R.drawable.ic_class_daycare_64dp);
            case "nursery":
                return String.valueOf(R.drawable.ic_class_nursery_64dp);
            case "preschool":
                return String.valueOf(R.drawable.ic_class_preschool_64dp);
            case "kindergarten":
                return String.valueOf(R.drawable.ic_class_kindergarten_64dp);
            case "pp1":
                return String.valueOf(R.drawable.ic_class_pp1_64dp);
            case "pp2":
                return String.valueOf(R.drawable.ic_class_pp2_64dp);
            case "lkg":
                return String.valueOf(R.drawable.ic_class_lkg_64dp);
            case "ukg":
                return String.valueOf(R.drawable.ic_class_ukg_64dp);
            default:
                return String.valueOf(R.drawable.ic_class_toddler_64dp);
        }
    }

    /**
     * A non-empty icon is returned untouched, and so is icon when type is null (even if icon is
     * then null or empty). Otherwise the type picks a placeholder drawable id string, for example
     * ("school", "") gives the school placeholder, and an unknown type gives the profile
     * placeholder.
     */
    public static String getEntityIcon(String type, String icon) {
        if (type == null || (icon != null && !icon.isEmpty())) {
            return icon;
        }

        String finalStr = String.valueOf(R.drawable.dummy_profile_icon_solid_circle);
        if (type.equals("franchise")) {
            finalStr = String.valueOf(R.drawable.dummy_franchise_icon_solid_circle);
        } else if (type.equals("school")) {
            finalStr = String.valueOf(R.drawable.dummy_school_icon_solid_circle);
        } else if (type.equals("class")) {
            finalStr = String.valueOf(R.drawable.dummy_class_icon_solid_circle);
        } else if (type.equals("group")) {
            finalStr = String.valueOf(R.drawable.dummy_group_icon_solid_circle);
        } else if (type.equals("user")) {
            finalStr = String.valueOf(R.drawable.dummy_profile_icon_solid_circle);
        } else if (type.equals("student")) {
            finalStr = String.valueOf(R.drawable.dummy_student_icon_solid_circle);
        }

        return finalStr;
    }

    /**
     * Falls back to getClassThumbnail only when icon is null or empty.
     */
    public static String getClassIcon(String type, String icon) {
        if (icon == null || icon.isEmpty()) {
            return getClassThumbnail(type);
        }

        return icon;
    }

    /**
     * String.split drops trailing empty strings, so "a\n" alone would count as 1. Appending a
     * space keeps the last line, giving ["a", " "] and a count of 2. Null and "" both count as 1.
     */
    public static int countLines(String str){
        if (str == null) return 1;

        String[] lines = (str + " ").split("\r?\n");

        return  lines.length;
    }

    /**
     * Serialises using the given Type, which keeps generic type details; it creates a new Gson
     * rather than using the shared field.
     */
    public static String toJson(Object object, Type type) {
        Gson gson = new Gson();
        String json = gson.toJson(object, type);

        return json;
    }

    /**
     * Returns null for a null input, which Gson maps to null, and for any exception during
     * parsing, which is logged under the tag "Utils".
     */
    public static <T> T fromJson(String jsonString, Class<T> type) {
        T result = null;
        try {
            result = gson.fromJson(jsonString, type);
        } catch (Exception e) {
            Log.w("Utils", "fromJson: " + e.getMessage());
        }

        return result;
    }

    /**
     * For parameterised target types such as a list of schema objects. The cast is unchecked, so a
     * mismatched T fails only where the caller uses the result.
     */
    public static <T> T fromJson(String jsonString, Type type) {
        T result = null;
        try {
            result = (T)gson.fromJson(jsonString, type);
        } catch (Exception e) {
            Log.w("Utils", "fromJson: " + e.getMessage());
        }

        return result;
    }

    /**
     * Returns the current installation's "channels" list, or null when that key does not hold a
     * list.
     */
    public static List<String> getInstallationChannels() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();

        return installation.getList("channels");
    }

    /**
     * Reads the "installationId" field of the current installation.
     */
    public static String getInstallationId() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();

        return installation.getString("installationId");
    }

    /**
     * Builds a new list on each call, so a caller may change it without affecting other callers.
     */
    public static List<String> getSupportedFeatures() {
        List<String> list = new ArrayList<String>();

        list.add("parents_teachers_chat");
        list.add("bill_notifications");

        return list;
    }

    /**
     * Case-sensitive mapping; "kids" and "students" both give "Student", and "members" or any
     * unknown key gives "User". A null type throws.
     */
    public static String getEntityTypeFromConnectionType(String type) {
        if (type.equals(ConnectionTypes.SCHOOLS)) {
            return "School";
        } else if (type.equals(ConnectionTypes.GROUPS)) {
            return "Group";
        } else if (type.equals(ConnectionTypes.CONNECTIONS)) {
            return "User";
        } else if (type.equals(ConnectionTypes.KIDS) || type.equals(ConnectionTypes.STUDENTS)) {
            return "Student";
        } else if (type.equals(ConnectionTypes.CLASSES)) {
            return "Class";
        } else if (type.equals(ConnectionTypes.FRANCHISEES)) {
            return "Franchise";
        }

        return "User";
    }

    /**
     * Case-insensitive; "student" gives "Kid", "user" gives "Member", "franchise" gives
     * "Franchiser", and unknown types give "Connections".
     */
    public static String getEntityTitleFromEntityType(String type) {
        if (type.equalsIgnoreCase("school")) {
            return "School";
        } else if (type.equalsIgnoreCase("group")) {
            return "Group";
        } else if (type.equalsIgnoreCase("user")) {
            return "Member";
        } else if (type.equalsIgnoreCase("student")) {
            return "Kid";
        } else if (type.equalsIgnoreCase("class")) {
            return "Class";
        } else if (type.equalsIgnoreCase("franchise")) {
            return "Franchiser";
        }

        return "Connections";
    }

    /**
     * The order of checks decides the result. User→student is KIDS; group, class or franchise→user
     * is MEMBERS; any other pair ending in user is CONNECTIONS; after that only type2 counts. So
     * ("school","user") gives connections and ("school","student") gives students. Matching is
     * case-sensitive.
     */
    public static String getConnectionTypeFromEntity1ToEntity2(String type1, String type2) {
        if (type1.equals("user") && type2.equals("student")) {
            return ConnectionTypes.KIDS;
        } else if (type1.equals("group") && type2.equals("user") ||
                type1.equals("class") && type2.equals("user") ||
                type1.equals("franchise") && type2.equals("user")) {
            return ConnectionTypes.MEMBERS;
        } else if (type2.equals("user")) {
            return ConnectionTypes.CONNECTIONS;
        } else if (type2.equals("group")) {
            return ConnectionTypes.GROUPS;
        } else if (type2.equals("class")) {
            return ConnectionTypes.CLASSES;
        } else if (type2.equals("school")) {
            return ConnectionTypes.SCHOOLS;
        } else if (type2.equals("student")) {
            return ConnectionTypes.STUDENTS;
        } else if (type2.equals("franchise")) {
            return ConnectionTypes.FRANCHISEES;
        }

        return ConnectionTypes.CONNECTIONS;
    }

    /**
     * Plural titles with case-insensitive matching; unknown types give "Connections".
     */
    public static String getConnectionTitleFromEntityType(String type) {
        if (type.equalsIgnoreCase("school")) {
            return "Schools";
        } else if (type.equalsIgnoreCase("group")) {
            return "Groups";
        } else if (type.equalsIgnoreCase("user")) {
            return "Connections";
        } else if (type.equalsIgnoreCase("student")) {
            return "Kids";
        } else if (type.equalsIgnoreCase("class")) {
            return "Classes";
        } else if (type.equalsIgnoreCase("franchise")) {
            return "Franchisees";
        }

        return "Connections";
    }

    /**
     * Offset of the default zone from UTC in milliseconds at the current instant, daylight saving
     * included; a zone at +5:30 gives 19800000.
     */
    public static long getTimezoneOffset() {
        TimeZone tz = TimeZone.getDefault();

        return tz.getOffset(new Date().getTime());
    }

    /**
     * Divides a-b by 1000, 60, 60 and 24 in turn, with integer truncation toward zero at each
     * step, so 36 hours gives 1 and minus 36 hours gives -1. A null argument throws on unboxing.
     */
    public static int getDayDiff(Long a, Long b) {
        Long delta = a-b;

        delta /= 1000;

        delta /= 60;

        delta /= 60;

        delta /= 24;

        return delta.intValue();
    }

    /**
     * Truncates to a whole multiple of 86400000 ms, which is UTC midnight for times at or after
     * the epoch; 90000000 becomes 86400000. The int constant fits in an int, and multiplying it by
     * the long quotient keeps the result in long.
     */
    public static long getDayNormalizedTime(Long time) {
        return 24 * 60 * 60 * 1000 *(time / (24 * 60 * 60 * 1000));
    }

    /**
     * Truncates to a multiple of 1800000 ms, so 5000000 becomes 3600000. Boundaries fall on UTC
     * half hours.
     */
    public static long getHalfHourNormalizedTime(long time) {
        return (time/(30*60*1000)) * (30*60*1000);
    }

    /**
     * Calendar.getInstance() uses the device's default zone, so the year is local to the device;
     * the UTC TimeZone object is not applied to the calendar.
     */
    public static int getYearFromDate(Long date) {
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZoneUTC = TimeZone.getTimeZone("UTC");
        calendar.setTimeInMillis(date);

        return calendar.get(Calendar.YEAR);
    }

    /**
     * Zero-based month (0 is January), read in the device's default zone.
     */
    public static int getMonthFromDate(Long date) {
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZoneUTC = TimeZone.getTimeZone("UTC");
        calendar.setTimeInMillis(date);

        return calendar.get(Calendar.MONTH);
    }

    /**
     * Day of the month, read in the device's default zone.
     */
    public static int getDayOfMonthFromDate(Long date) {
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZoneUTC = TimeZone.getTimeZone("UTC");
        calendar.setTimeInMillis(date);

        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Hour in 24-hour form, read in the device's default zone.
     */
    public static int getHourOfDayFromDate(Long date) {
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZoneUTC = TimeZone.getTimeZone("UTC");
        calendar.setTimeInMillis(date);

        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Minute of the hour, read in the device's default zone.
     */
    public static int getMinuteFromDate(Long date) {
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZoneUTC = TimeZone.getTimeZone("UTC");
        calendar.setTimeInMillis(date);

        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Also true while the active network is still connecting, not only once it is connected; false
     * when there is no active network.
     */
    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm =
                (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    /**
     * The current user's session token, or null when logged out.
     */
    public static String getSessionToken() {
        ParseUser me = ParseUser.getCurrentUser();

        if (me == null) return null;

        return me.getSessionToken();
    }

    /**
     * Synchronously removes every key in the private "NOTIFICATION_PREFERENCES" file; it reports
     * true on every path that completes.
     */
    public static boolean cleanNotificationSavedMetaData(Context ctx) {
        SharedPreferences sharedPref = ctx.getSharedPreferences("NOTIFICATION_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.clear();
        editor.commit();
        return true;
    }

    /**
     * Whitespace-only strings count as non-empty.
     */
    public static Boolean isNullOrEmpty(String string) {

        if (string == null || string.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Also treats the literal text "null", as produced by String.valueOf on a null object, as
     * empty.
     */
    public static Boolean isNullOrEmptyForUri(String uri) {

        if (uri == null || uri.isEmpty() || uri.equals("null")) {
            return true;
        }

        return false;
    }

    /**
     * Drawable id strings for the three contact kinds; null for a null or unknown type.
     */
    public static String getImageUriForTextType(String type) {
        if (type == null) return null;

        if (type.equals("email")) {
            return String.valueOf(R.drawable.mail_icon_solid_circle);
        } else if (type.equals("phone")) {
            return String.valueOf(R.drawable.phone_icon_solid_circle);
        } else if (type.equals("weblink")) {
            return String.valueOf(R.drawable.ic_world_18dp);
        }

        return null;
    }

    /**
     * "multiline" adds the multi-line flag to plain text, and "flexiline" also capitalises
     * sentences. Null and unknown strings give plain text.
     */
    public static int parseInputTypeString(String str) {
        if (str == null) return InputType.TYPE_CLASS_TEXT;

        if (str.equals("email")) {
            return InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if (str.equals("phone")) {
            return InputType.TYPE_CLASS_PHONE;
        } else if (str.equals("multiline")) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        } else if (str.equals("flexiline")) {
            return InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        } else if (str.equals("date")) {
            return InputType.TYPE_DATETIME_VARIATION_DATE;
        }

        return InputType.TYPE_CLASS_TEXT;
    }

    /**
     * Joins the extracted id into a thumbnail URL on the video service's image host.
     */
    public static String getYouTubeVideoThumbUrl(String url) {
        return "https://img.youtube.com/vi/" + getYouTubeVideoId(url) + "/1" + ".jpg";
    }

    public static String getYouTubeVideoId(String url){
        String video_id="";
        String regex = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200C\u200B2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";
        Pattern compiledPattern = Pattern.compile(regex);
        Matcher matcher = compiledPattern.matcher(url);
        if(matcher.find()){
            video_id = matcher.group();
        } else {
            return null;
        }

        return video_id;
    }

    /**
     * Renders the thumbnail on an AsyncTask background thread, then decodes the saved file and
     * sets it on imageView on the main thread. The task holds imageView until it finishes.
     */
    public static void generateImageFromPdfAsync(final String pdfPath, final ImageView imageView) {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... args) {
                // args[0] is the pdfPath passed to execute below.
                return  Utils.generateImageFromPdf(args[0]);
            }

            @Override
            protected void onPostExecute(String imagePath) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imagePath);
                imageView.setImageBitmap(myBitmap);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
            }
        }.execute(pdfPath);
    }

    /**
     * The cache key is only the last path segment of pdfPath, so two PDFs with the same name in
     * different folders share one thumbnail. pdfPath is opened as a URI string through the content
     * resolver. Only page 0 is rendered, one bitmap pixel per PDF point: a 612×792 page needs 612
     * × 792 × 4 = 1938816 bytes. Any exception is printed and leads to a null return.
     */
    private static String generateImageFromPdf(String pdfPath) {
        File file = new File(pdfPath);
        String fileName = file.getName();

        File pdf_thumb_dir = new File(Environment.getExternalStorageDirectory(), "/umbli/pdf_thumbs/");
        file = new File(pdf_thumb_dir, fileName);

        // An existing thumbnail is returned as is, with no check against the PDF's current
        // contents.
        if (file.exists()) {
            return file.getPath();
        }

        // Needs AppApplication.appContext to be set before the first call.
        Context ctx = AppApplication.appContext;
        int pageNumber = 0;
        PdfiumCore pdfiumCore = new PdfiumCore(ctx);
        String imagePath = null;
        ParcelFileDescriptor fd = null;
        PdfDocument pdfDocument = null;
        try {
            fd = ctx.getContentResolver().openFileDescriptor(Uri.parse(pdfPath), "r");
            pdfDocument = pdfiumCore.newDocument(fd);

            // The page must be opened before its size is read or it is rendered.
            pdfiumCore.openPage(pdfDocument, pageNumber);

            int width = pdfiumCore.getPageWidthPoint(pdfDocument, pageNumber);
            int height = pdfiumCore.getPageHeightPoint(pdfDocument, pageNumber);

            // ARGB_8888 - best quality, high memory usage, higher possibility of OutOfMemoryError
            // RGB_565 - little worse quality, twice less memory usage
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, pageNumber, 0, 0,
                    width, height);

            imagePath = savePDFTumbnail(bitmap, fileName);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Runs on success and on failure, so the descriptor and document are closed on both
            // paths.
            closePdf(pdfiumCore, pdfDocument, fd);
        }

        return imagePath;
    }

    /**
     * Closes a PDF opened with pdfium: the document, which also closes its descriptor, or the
     * descriptor alone when no document could be made from it.
     */
    public static void closePdf(PdfiumCore pdfiumCore, PdfDocument pdfDocument, ParcelFileDescriptor fd) {
        if (pdfDocument != null) {
            pdfiumCore.closeDocument(pdfDocument);
        } else if (fd != null) {
            try {
                fd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the thumbnail folder when needed, then writes the bitmap as PNG unless a file of
     * that name already exists, in which case the existing path is returned. Returns null when
     * writing throws or when the stream fails to close.
     */
    private static String savePDFTumbnail(Bitmap bmp, String fileName){
        String imagePath = null;
        FileOutputStream out = null;

        File pdf_thumb_dir = new File(Environment.getExternalStorageDirectory(), "/umbli/pdf_thumbs/");
        try {
            // The result of mkdirs is not checked; if the folder cannot be made, opening the
            // stream below throws and the catch returns null.
            if (!pdf_thumb_dir.exists()) {
                pdf_thumb_dir.mkdirs();
            }

            File file = new File(pdf_thumb_dir, fileName);
            if (file.exists()) {
                return file.getPath();
            }

            out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            imagePath = file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception e) {
                // a thumbnail that could not be closed is not reported
                imagePath = null;
            }
        }
        return imagePath;
    }

    /**
     * Fixed channel name, the same on every call.
     */
    public static String getInitChannel() {
        return "channel_init";
    }

    /**
     * A Glide transformation that rotates every loaded bitmap by a fixed angle in degrees.
     * createBitmap with the rotation matrix sizes the output to the rotated bounds, so 90 degrees
     * turns w×h into h×w; filtering is on for smoother edges. The output size follows the rotated
     * source, not outWidth and outHeight.
     */
    public static class GlideRotateTransformation extends BitmapTransformation {
        private float rotate = 0;

        public GlideRotateTransformation(Context context, float rotate) {
            super(context);
            this.rotate = rotate;
        }

        @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return rotateBitmap(toTransform, rotate);
        }

        public Bitmap rotateBitmap(Bitmap source, float angle) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        /**
         * Glide uses this id as part of the cache key for transformed results.
         */
        @Override public String getId() {
            return "com.example.helpers.MyTransformation";
        }
    }
}
