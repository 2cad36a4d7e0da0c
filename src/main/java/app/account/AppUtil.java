/*
 * Collects unrelated static helpers that other code calls directly. The Parcel writers share one
 * layout: beginHeader writes the field id with a placeholder length and returns where the payload
 * starts, the value is written, and finishHeader must then be called with that start to patch in
 * the byte count. Other helpers check index arguments, build a channel from a capacity and
 * overflow policy, look up stored account credentials, send an account deletion request, multiply
 * or square twelve-word integers, and total ancestor elevation for a shape renderer. The abstract
 * members are left to a subclass, and the class itself holds no fields.
 */
package app.account;

import app.accounts.LoginKeys;
import app.ui.AaMailHelper;
import app.ui.DeletionResult;
import app.ui.FutureUtils;

import arithmetic.Nat192;

import channels.ChipDrawable;
import channels.LogoutResult;
import channels.OverflowChannel;
import channels.OverflowPolicy;

import concurrent.BubbleTouchListener;
import concurrent.GraphNode;
import concurrent.NodeGraph;

import crypto.DigestSpec;

import digests.DigestSpecs;

import elevation.ElevationOverlay;

import errors.ErrorClassifier;

import com.google.android.material.shape.CornerTreatment;

import numeric.LogFormatter;

import platform.PlatformVersion;

import playback.PlaybackBounds;

import reflection.SuppressedAccess;

import accounts.AccountHolder;

import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.RoundedCornerTreatment;
import shape.RendererState;
import shape.ShapeRenderer;

import viewcompat.ViewHelper;
import viewsupport.ViewRegistry;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import chat.delta.rpc.types.EnteredLoginParam;

import com.b44t.messenger.DcContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

public abstract class AppUtil {
  /**
   * A null value writes nothing at all, not even a header, so the field is simply absent from the
   * parcel; otherwise the header's length covers exactly the bytes that writeToParcel emitted.
   */
  public static void writeParcelable(Parcel parcel, int parcelableIndex, Parcelable parcelable, int flags) {
    if (parcelable == null) {
      return;
    }
    int start = beginHeader(parcel, parcelableIndex);
    parcelable.writeToParcel(parcel, flags);
    finishHeader(parcel, start);
  }

  /**
   * Uses the same null-skip and header pattern as writeParcelable.
   */
  public static void writeString(Parcel parcel, String str, int fieldId) {
    if (str == null) {
      return;
    }
    int start = beginHeader(parcel, fieldId);
    parcel.writeString(str);
    finishHeader(parcel, start);
  }

  /**
   * After the header and element count, each element gets one int slot followed by its data. The
   * slot is 0 for a null element; otherwise it first holds 1 and is then overwritten with the
   * element's byte length. For example, an element that writes 12 bytes leaves 12 in its slot.
   */
  public static void writeParcelableArray(Parcel parcel, int parcelableIndex, Parcelable[] parcelableArr, int flags) {
    if (parcelableArr == null) {
      return;
    }
    int start = beginHeader(parcel, parcelableIndex);
    int length = parcelableArr.length;
    parcel.writeInt(length);
    for (int index = 0; index < length; index++) {
      Parcelable parcelable = parcelableArr[index];
      if (parcelable == null) {
        parcel.writeInt(0);
      } else {
        int sizePosition = parcel.dataPosition();
        parcel.writeInt(1);
        int dataStart = parcel.dataPosition();
        parcelable.writeToParcel(parcel, flags);
        int dataEnd = parcel.dataPosition();
        // Steps back to the element's slot to store the measured length, then returns to the end
        // so the next element is appended after this one.
        parcel.setDataPosition(sizePosition);
        parcel.writeInt(dataEnd - dataStart);
        parcel.setDataPosition(dataEnd);
      }
    }
    finishHeader(parcel, start);
  }

  /**
   * Has the same layout as writeParcelableArray, but it always passes flags 0 to the elements.
   * Every list entry must be a Parcelable or null, or the cast throws ClassCastException.
   */
  public static void writeParcelableList(Parcel parcel, int parcelableIndex, List list) {
    if (list == null) {
      return;
    }
    int start = beginHeader(parcel, parcelableIndex);
    int size = list.size();
    parcel.writeInt(size);
    for (int index = 0; index < size; index++) {
      Parcelable parcelable = (Parcelable) list.get(index);
      if (parcelable == null) {
        parcel.writeInt(0);
      } else {
        int sizePosition = parcel.dataPosition();
        parcel.writeInt(1);
        int dataStart = parcel.dataPosition();
        parcelable.writeToParcel(parcel, 0);
        int dataEnd = parcel.dataPosition();
        parcel.setDataPosition(sizePosition);
        parcel.writeInt(dataEnd - dataStart);
        parcel.setDataPosition(dataEnd);
      }
    }
    finishHeader(parcel, start);
  }

  // Writes a field header with a placeholder length and returns where the data starts.
  public static int beginHeader(Parcel parcel, int fieldId) {
    // Setting the upper 16 bits to all ones sets this header apart from writeShortPair, which
    // stores a size there; here the real length goes in the following int. The field id must fit
    // in the low 16 bits.
    parcel.writeInt(fieldId | 0xffff0000);
    parcel.writeInt(0);
    // The returned offset lies just past the placeholder, so finishHeader finds the placeholder at
    // start - 4.
    return parcel.dataPosition();
  }

  // Patches the placeholder length written by beginHeader.
  public static void finishHeader(Parcel parcel, int start) {
    int dataPosition = parcel.dataPosition();
    // Writes the payload length over the placeholder and then restores the write position. For
    // example, if start is 8 and the position is now 28, the value 20 is written at offset 4 and
    // writing resumes at 28.
    parcel.setDataPosition(start - 4);
    parcel.writeInt(dataPosition - start);
    parcel.setDataPosition(dataPosition);
  }

  /**
   * The valid range is 0 to size - 1. For index 3 and size 3 the message is "index (3) must be
   * less than size (3)". A negative size is reported only for an out-of-range index that is not
   * negative: index 0 with size -1 throws IllegalArgumentException "negative size: -1".
   */
  public static void checkElementIndex(int index, int size) {
    String message;
    if (index < 0 || index >= size) {
      if (index < 0) {
        message = FutureUtils.format("%s (%s) must not be negative", "index", index);
      } else {
        if (size < 0) {
          // Adds 15, the length of "negative size: ", to the size's digit count so the builder
          // never needs to grow.
          int capacity = String.valueOf(size).length() + 15;
          String sizeMessage = new StringBuilder(capacity).append("negative size: ").append(size).toString();
          throw new IllegalArgumentException(sizeMessage);
        }
        message = FutureUtils.format("%s (%s) must be less than size (%s)", "index", index, size);
      }
      throw new IndexOutOfBoundsException(message);
    }
  }

  public static void writeShortPair(Parcel parcel, int fieldId, int size) {
    // Packs the size into the upper 16 bits and the field id into the lower 16 bits, with no
    // separate length int. For example, field id 3 with size 8 gives 0x00080003.
    parcel.writeInt((size << 16) | fieldId);
  }

  public static void checkPositionIndexes(int start, int end, int size) {
    String message;
    // Accepts 0 <= start <= end <= size, so end equal to size is allowed. The start index is
    // checked first, then the end index, then their order: start 2, end 1, size 5 gives "end index
    // (1) must not be less than start index (2)".
    if (start < 0 || end < start || end > size) {
      if (start < 0 || start > size) {
        message = positionErrorMessage(start, "start index", size);
      } else if (end < 0 || end > size) {
        message = positionErrorMessage(end, "end index", size);
      } else {
        message = FutureUtils.format("end index (%s) must not be less than start index (%s)", Integer.valueOf(end), Integer.valueOf(start));
      }
      throw new IndexOutOfBoundsException(message);
    }
  }

  /**
   * Returns a message instead of throwing, except when the index is not negative but the size is;
   * that case throws IllegalArgumentException.
   */
  public static String positionErrorMessage(int index, String desc, int size) {
    if (index < 0) {
      return FutureUtils.format("%s (%s) must not be negative", desc, index);
    }
    if (size >= 0) {
      return FutureUtils.format("%s (%s) must not be greater than size (%s)", desc, index, size);
    }
    int capacity = String.valueOf(size).length() + 15;
    String sizeMessage = new StringBuilder(capacity).append("negative size: ").append(size).toString();
    throw new IllegalArgumentException(sizeMessage);
  }

  /**
   * These abstract hooks are implemented by a concrete subclass; none of them is called inside
   * this class.
   */
  public abstract BubbleTouchListener readFirstNode(NodeGraph graph);

  public abstract GraphNode readSecondNode(NodeGraph graph);

  public abstract void transferState(GraphNode from, GraphNode to);

  public abstract void assignThread(GraphNode node, Thread thread);

  public abstract boolean tryMergeNodes(NodeGraph graph, BubbleTouchListener first, BubbleTouchListener second);

  public abstract boolean tryMergeSets(NodeGraph graph, GraphNode first, GraphNode second);

  public abstract boolean tryMergeValues(NodeGraph graph, Object first, Object second);

  public static ChipDrawable createChannel(int capacity, OverflowPolicy onBufferOverflow, int flags) {
    OverflowPolicy policy;
    OverflowPolicy suspend = OverflowPolicy.SUSPEND;
    // Bit 2 of flags forces SUSPEND, whatever onBufferOverflow says.
    if ((flags & 2) != 0) {
      policy = suspend;
    } else {
      policy = onBufferOverflow;
    }
    // The special capacities -2, -1, 0 and Integer.MAX_VALUE are handled first. With a policy
    // other than SUSPEND, -2 and 0 both become a one-slot OverflowChannel using that policy.
    if (capacity == -2) {
      return policy == suspend ? new ChipDrawable(LogoutResult.defaultCapacity) : new OverflowChannel(1, policy);
    }
    if (capacity == -1) {
      if (policy == suspend) {
        return new OverflowChannel(1, OverflowPolicy.DROP_OLDEST);
      }
      throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow");
    }
    if (capacity == 0) {
      return policy == suspend ? new ChipDrawable(0) : new OverflowChannel(1, policy);
    }
    // An unbounded capacity ignores the policy entirely.
    if (capacity == Integer.MAX_VALUE) {
      return new ChipDrawable(Integer.MAX_VALUE);
    }
    if (policy == suspend) {
      return new ChipDrawable(capacity);
    }
    return new OverflowChannel(capacity, policy);
  }

  public static void addSuppressed(Throwable throwable, Throwable exception) {
    try {
      // Skips adding a throwable to itself, which Throwable.addSuppressed rejects with
      // IllegalArgumentException.
      if (throwable == exception) {
        return;
      }
      Integer apiLevel = PlatformVersion.apiLevel;
      // Older platforms lack Throwable.addSuppressed, so it is called reflectively there.
      if (apiLevel != null && apiLevel.intValue() < 19) {
        Method addSuppressedMethod = SuppressedAccess.addSuppressedMethod;
        // On these older levels, if the method could not be found, nothing is recorded.
        if (addSuppressedMethod != null) {
          addSuppressedMethod.invoke(throwable, exception);
          return;
        }
        return;
      }
      throwable.addSuppressed(exception);
    } catch (Throwable thrown) {
      // Any failure from the direct or reflective call is rethrown unchecked.
      throw sneakyThrow(thrown);
    }
  }

  public static PlaybackBounds createUnsetBounds() {
    // The three long fields hold Long.MIN_VALUE + 1 and the two float fields hold
    // -Float.MAX_VALUE.
    return new PlaybackBounds(-9223372036854775807L, -9223372036854775807L, -9223372036854775807L, -3.4028235E38f, -3.4028235E38f);
  }

  public static Object createProxy(Class type, InvocationHandler handler) {
    // A null handler gives null rather than a proxy.
    if (handler == null) {
      return null;
    }
    // The type must be an interface visible from AppUtil's class loader, because
    // Proxy.newProxyInstance accepts only interfaces.
    return type.cast(Proxy.newProxyInstance(AppUtil.class.getClassLoader(), new Class[] {type}, handler));
  }

  public static void checkNonNegative(long value, String name) {
    // Zero passes. A value of -1 named "count" throws "count (-1) must be >= 0".
    if (value < 0) {
      throw new IllegalArgumentException(name + " (" + value + ") must be >= 0");
    }
  }

  /**
   * The bounds are inclusive and min is checked first: clamp(-3, 0, 10) returns 0 and clamp(12, 0,
   * 10) returns 10.
   */
  public static int clamp(int value, int min, int max) {
    if (value < min) {
      return min;
    }
    return value > max ? max : value;
  }

  public static CornerTreatment createHandlerForType(int type) {
    // Only type 1 gets CutCornerTreatment. Type 0 and every other value get
    // RoundedCornerTreatment.
    return type != 0 ? type != 1 ? new RoundedCornerTreatment() : new CutCornerTreatment() : new RoundedCornerTreatment();
  }

  public static String[] getAccountCredentials(Context context, DcContext dcAccounts) {
    // The configured address takes priority over the entered one. If neither is set, the method
    // returns null without looking for a password.
    String address = dcAccounts.getConfig("configured_addr");
    if (TextUtils.isEmpty(address)) {
      address = dcAccounts.getConfig("addr");
    }
    if (TextUtils.isEmpty(address)) {
      return null;
    }
    String password = null;
    // Any exception from the transport lookup is swallowed so that the config and preference
    // fallbacks below still run.
    try {
      Iterator<EnteredLoginParam> iterator = AccountHolder.getRpc(context).listTransports(dcAccounts.getAccountId()).iterator();
      while (true) {
        if (!iterator.hasNext()) {
          break;
        }
        EnteredLoginParam param = iterator.next();
        String addr = param.addr;
        // The address is matched case-insensitively, and only a transport with a non-empty
        // password counts; the first such match wins.
        if (addr != null && addr.equalsIgnoreCase(address) && !TextUtils.isEmpty(param.password)) {
          password = param.password;
          break;
        }
      }
    } catch (Exception ignored) {
    }
    if (TextUtils.isEmpty(password)) {
      password = dcAccounts.getConfig("configured_mail_pw");
    }
    if (TextUtils.isEmpty(password)) {
      password = dcAccounts.getConfig("mail_pw");
    }
    if (TextUtils.isEmpty(password)) {
      // Mode 0 is Context.MODE_PRIVATE. The last fallback reads a value stored under a key derived
      // from the address.
      password = context.getApplicationContext().getSharedPreferences("aamail_login_keys", 0).getString(LoginKeys.prefKey(address), null);
      if (TextUtils.isEmpty(password)) {
        password = null;
      }
    }
    // The method returns either a two-element array of address then password, or null when any
    // required part is missing.
    if (TextUtils.isEmpty(password)) {
      return null;
    }
    return new String[] { address, password };
  }

  public static DigestSpec getDigestAlgorithm(String digestName) {
    // Names must match exactly and are case-sensitive, so "sha-256" throws. A null name throws
    // NullPointerException.
    if (digestName.equals("SHA-256")) {
      return DigestSpecs.sha256;
    }
    if (digestName.equals("SHA-512")) {
      return DigestSpecs.sha512;
    }
    if (digestName.equals("SHAKE128")) {
      return DigestSpecs.shake128;
    }
    if (digestName.equals("SHAKE256")) {
      return DigestSpecs.shake256;
    }
    throw new IllegalArgumentException("unrecognized digest: " + digestName);
  }

  public static SharedPreferences getFirebaseMessagingPrefs(Context context) {
    Context applicationContext = context.getApplicationContext();
    // Prefers the application context; if getApplicationContext returns null, the given context is
    // used instead.
    if (applicationContext != null) {
      context = applicationContext;
    }
    return context.getSharedPreferences("com.google.firebase.messaging", 0);
  }

  public static String interleave(String encrypted, String token) {
    // encrypted must be as long as token or one character longer. Characters alternate starting
    // with encrypted: "ace" and "bd" give "abcde", while a longer token throws.
    int length = encrypted.length() - token.length();
    if (length < 0 || length > 1) {
      throw new IllegalArgumentException("Invalid input received");
    }
    StringBuilder sb = new StringBuilder(encrypted.length() + token.length());
    for (int index = 0; index < encrypted.length(); index++) {
      sb.append(encrypted.charAt(index));
      if (token.length() > index) {
        sb.append(token.charAt(index));
      }
    }
    return sb.toString();
  }

  public static String getAuthErrorMessage(int statusCode, String code) {
    // The status code or the code string alone selects a message, and the checks run in order. For
    // example, status 429 with code "BAD_CREDENTIALS" returns the first message. A null code is
    // fine because equals is called on the literal.
    if (statusCode == 401 || "BAD_CREDENTIALS".equals(code)) {
      return "\u5e10\u53f7\u6216\u5bc6\u7801\u9519\u8bef";
    }
    if (statusCode == 429 || "RATE_LIMITED".equals(code)) {
      return "\u64cd\u4f5c\u592a\u9891\u7e41\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
    }
    if (statusCode == 500 || "SERVER_ERROR".equals(code)) {
      return "\u670d\u52a1\u5668\u9519\u8bef\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
    }
    return "\u6ce8\u9500\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
  }

  // Multiplies the low halves and the high halves separately, then corrects with the product of the half differences.
  public static void multiplyField(int[] x, int[] y, int[] zz) {
    Nat192.multiply(x, y, zz);
    // The upper six words of y (indices 6 to 11) are masked to unsigned 64-bit values so that
    // products and carries do not sign-extend.
    long y0 = y[6] & 4294967295L;
    long y1 = y[7] & 4294967295L;
    long y2 = y[8] & 4294967295L;
    long y3 = y[9] & 4294967295L;
    long y4 = y[10] & 4294967295L;
    long y5 = y[11] & 4294967295L;
    long x0 = x[6] & 4294967295L;
    // The first row, x[6] times y[6..11], writes zz[12..18] directly; the final carry goes into
    // zz[18].
    long sum12 = x0 * y0;
    zz[12] = (int) sum12;
    long sum13 = (x0 * y1) + (sum12 >>> 32);
    zz[13] = (int) sum13;
    long sum14 = (x0 * y2) + (sum13 >>> 32);
    zz[14] = (int) sum14;
    long sum15 = (x0 * y3) + (sum14 >>> 32);
    zz[15] = (int) sum15;
    long sum16 = (x0 * y4) + (sum15 >>> 32);
    zz[16] = (int) sum16;
    long sum17 = (x0 * y5) + (sum16 >>> 32);
    zz[17] = (int) sum17;
    zz[18] = (int) (sum17 >>> 32);
    int offset = 12;
    // Each later row multiplies x[row + 6] by the upper y words and adds the result one word
    // higher than the previous row, so row r fills zz[12 + r] to zz[18 + r]. By the end,
    // zz[12..23] hold the product of the upper halves.
    for (int row = 1; row < 6; row++) {
      long xi = x[row + 6] & 4294967295L;
      int pos1 = offset + 1;
      long acc1 = (xi * y0) + (zz[pos1] & 4294967295L);
      zz[pos1] = (int) acc1;
      int pos2 = offset + 2;
      long acc2 = (xi * y1) + (zz[pos2] & 4294967295L) + (acc1 >>> 32);
      zz[pos2] = (int) acc2;
      int pos3 = offset + 3;
      long acc3 = (xi * y2) + (zz[pos3] & 4294967295L) + (acc2 >>> 32);
      zz[pos3] = (int) acc3;
      int pos4 = offset + 4;
      long acc4 = (xi * y3) + (zz[pos4] & 4294967295L) + (acc3 >>> 32);
      zz[pos4] = (int) acc4;
      int pos5 = offset + 5;
      long acc5 = (xi * y4) + (zz[pos5] & 4294967295L) + (acc4 >>> 32);
      zz[pos5] = (int) acc5;
      int pos6 = offset + 6;
      long acc6 = (xi * y5) + (zz[pos6] & 4294967295L) + (acc5 >>> 32);
      zz[pos6] = (int) acc6;
      zz[offset + 7] = (int) (acc6 >>> 32);
      offset = pos1;
    }
    int halvesCarry = Nat192.addBothHalves(zz, zz);
    int lowCarry = Nat192.addTo(0, 6, 0, zz, zz) + halvesCarry;
    int highCarry = Nat192.addTo(18, 12, lowCarry, zz, zz);
    int carry = halvesCarry + highCarry;
    int[] dx = new int[6];
    int[] dy = new int[6];
    // The two calls report the sign of each half difference. When the signs disagree, the true
    // product of the differences is negative, so its magnitude is added below instead of
    // subtracted.
    boolean negative = Nat192.difference(x, x, dx) != Nat192.difference(y, y, dy);
    int[] product = new int[12];
    Nat192.multiply(dx, dy, product);
    int adjust = negative ? AaMailHelper.addAtOffset(12, 6, product, zz) : AaMailHelper.subtractAtOffset(12, 6, product, zz);
    // zz must hold at least 24 words, and x and y at least 12 words each.
    AaMailHelper.addWordAt(24, carry + adjust, 18, zz);
  }

  public static DeletionResult deleteAccount(String baseUrl, String email, String passwordOrToken, boolean[] tokenUsed) {
    DeletionResult result = new DeletionResult();
    // The secret goes under "token" or "password" in the JSON body depending on its form; the log
    // line records only which kind was used.
    boolean useToken = LoginKeys.isToken(passwordOrToken);
    HttpURLConnection connection = null;
    try {
      JSONObject body = new JSONObject();
      body.put("address", email);
      body.put(useToken ? "token" : "password", passwordOrToken);
      Log.i("AAMailAccountDeletion", "POST /delete-account address=" + email + ", auth=" + (useToken ? "token" : "password"));
      connection = (HttpURLConnection) new URL(app.net.ServerUrls.resolve(baseUrl.concat("/delete-account"))).openConnection();
      connection.setRequestMethod("POST");
      connection.setConnectTimeout(20000);
      connection.setReadTimeout(30000);
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
      connection.setRequestProperty("Accept", "application/json");
      byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
      // A fixed-length body is sent with a Content-Length header instead of chunked encoding.
      connection.setFixedLengthStreamingMode(bytes.length);
      try (OutputStream outputStream = connection.getOutputStream()) {
        outputStream.write(bytes);
      }
      // This flag is set only after the whole body has been written. If the connection or the
      // write fails, it keeps its earlier value. The caller's array needs at least one element.
      tokenUsed[0] = true;
      int responseCode = connection.getResponseCode();
      result.httpStatus = responseCode;
      // A non-2xx response is read from the error stream, which can be null. In that case the
      // empty string fails to parse, and the catch below falls back to an empty JSONObject.
      InputStream inputStream = (responseCode < 200 || responseCode >= 300) ? connection.getErrorStream() : connection.getInputStream();
      JSONObject response;
      try {
        response = new JSONObject(inputStream != null ? readStreamToString(inputStream) : "");
      } catch (Exception e) {
        response = new JSONObject();
      }
      result.code = response.optString("code", null);
      // Success requires status exactly 200 and "success" set to true, so a 201 response counts as
      // a failure.
      if (result.httpStatus == 200 && response.optBoolean("success")) {
        result.status = 0;
      } else {
        result.status = 1;
        result.message = getAuthErrorMessage(result.httpStatus, result.code);
      }
      Log.i("AAMailAccountDeletion", "delete-account result status=" + result.httpStatus + ", code=" + result.code);
    } catch (Exception e) {
      Log.w("AAMailAccountDeletion", "delete-account failed: " + e);
      result.status = 1;
      result.errorDetail = (result.hasErrorDetail = ErrorClassifier.hasDetail(e)) ? ErrorClassifier.detailOf(e) : null;
      result.message = "\u6ce8\u9500\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5";
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
    return result;
  }

  public static void accumulateParentOffset(View view, ShapeRenderer renderer) {
    ElevationOverlay overlay = renderer.state.elevationOverlay;
    // Does nothing unless an overlay is present and enabled.
    if (overlay == null || !overlay.enabled) {
      return;
    }
    float elevation = 0.0f;
    // Sums the elevation of every View ancestor and stops at the first parent that is not a View.
    for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
      View parentView = (View) parent;
      WeakHashMap viewMap = ViewRegistry.viewMap;
      elevation += ViewHelper.getElevation(parentView);
    }
    RendererState state = renderer.state;
    // The renderer is updated only when the total has changed, so repeated calls with the same
    // hierarchy do not trigger it.
    if (state.parentElevation != elevation) {
      state.parentElevation = elevation;
      renderer.updateFromState();
    }
  }

  public static String readStreamToString(InputStream stream) throws IOException {
    String result;
    try {
      // The whole stream is buffered before it is decoded as UTF-8, so a multi-byte character
      // split across 4096-byte reads still decodes correctly.
      try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
        byte[] buffer = new byte[4096];
        while (true) {
          int read = stream.read(buffer);
          if (read == -1) {
            break;
          }
          byteArrayOutputStream.write(buffer, 0, read);
        }
        result = byteArrayOutputStream.toString(StandardCharsets.UTF_8.name());
      }
    } catch (Throwable error) {
      // If reading fails, the stream is still closed, and any failure while closing is attached to
      // the original error as suppressed.
      try {
        stream.close();
      } catch (Throwable closeError) {
        error.addSuppressed(closeError);
      }
      throw error;
    }
    // On the success path, a failure while closing propagates as an IOException.
    stream.close();
    return result;
  }

  public static void squareField(int[] x, int[] zz) {
    Nat192.square(x, zz);
    long x0 = x[6] & 4294967295L;
    // The loop walks index 5 down to 1 with pos dropping by two each time: index 5 writes zz[23]
    // and zz[22], and index 1 writes zz[15] and zz[14]. The loop exits once nextIndex reaches 0.
    int index = 5;
    int pos = 12;
    int prevLow = 0;
    // Squares of the upper words, already shifted right by one bit into place.
    while (true) {
      int nextIndex = index - 1;
      long xi = x[index + 6] & 4294967295L;
      long square = xi * xi;
      // On the first pass prevLow is 0, so zz[23] gets only the shifted high bits of the top
      // square.
      zz[pos + 11] = prevLow << 31 | (int) (square >>> 33);
      zz[pos + 10] = (int) (square >>> 1);
      prevLow = (int) square;
      if (nextIndex <= 0) {
        break;
      }
      pos -= 2;
      index = nextIndex;
    }
    long x0Squared = x0 * x0;
    // The lowest word of x0 squared is stored unshifted, because the doubled cross terms never
    // reach bit 0.
    zz[12] = (int) x0Squared;
    long x1 = x[7] & 4294967295L;
    long zz14 = zz[14] & 4294967295L;
    long sum13 = x1 * x0 + ((prevLow << 31) & 4294967295L | (x0Squared >>> 33));
    int w13 = (int) sum13;
    // Shifting each summed word left by one bit doubles the cross products and restores the halved
    // squares. The low bit dropped from the high word of x0 squared is put back here from bit 32.
    zz[13] = w13 << 1 | (int) (x0Squared >>> 32) & 1;
    long x2 = x[8] & 4294967295L;
    long zz15 = zz[15] & 4294967295L;
    long zz16 = zz[16] & 4294967295L;
    long sum14 = x2 * x0 + (zz14 + (sum13 >>> 32));
    int w14 = (int) sum14;
    zz[14] = w14 << 1 | w13 >>> 31;
    long part15 = LogFormatter.multiplyAdd(x2, x1, sum14 >>> 32, zz15);
    long part16 = zz16 + (part15 >>> 32);
    long x3 = x[9] & 4294967295L;
    long part17 = (zz[17] & 4294967295L) + (part16 >>> 32);
    long part18 = (zz[18] & 4294967295L) + (part17 >>> 32);
    long sum15 = x3 * x0 + (part15 & 4294967295L);
    int w15 = (int) sum15;
    zz[15] = w15 << 1 | w14 >>> 31;
    long part16b = LogFormatter.multiplyAdd(x3, x1, sum15 >>> 32, part16 & 4294967295L);
    long part17b = LogFormatter.multiplyAdd(x3, x2, part16b >>> 32, part17 & 4294967295L);
    long part18b = part18 + (part17b >>> 32);
    long x4 = x[10] & 4294967295L;
    long part19 = (zz[19] & 4294967295L) + (part18b >>> 32);
    long part20 = (zz[20] & 4294967295L) + (part19 >>> 32);
    long sum16 = x4 * x0 + (part16b & 4294967295L);
    int w16 = (int) sum16;
    zz[16] = w16 << 1 | w15 >>> 31;
    long part17c = LogFormatter.multiplyAdd(x4, x1, sum16 >>> 32, part17b & 4294967295L);
    long part18c = LogFormatter.multiplyAdd(x4, x2, part17c >>> 32, part18b & 4294967295L);
    long part19b = LogFormatter.multiplyAdd(x4, x3, part18c >>> 32, part19 & 4294967295L);
    long part20b = part20 + (part19b >>> 32);
    long x5 = x[11] & 4294967295L;
    long part21 = (zz[21] & 4294967295L) + (part20b >>> 32);
    int zz22 = zz[22];
    long sum17 = x5 * x0 + (part17c & 4294967295L);
    int w17 = (int) sum17;
    zz[17] = w17 << 1 | w16 >>> 31;
    long sum18 = LogFormatter.multiplyAdd(x5, x1, sum17 >>> 32, part18c & 4294967295L);
    long sum19 = LogFormatter.multiplyAdd(x5, x2, sum18 >>> 32, part19b & 4294967295L);
    long sum20 = LogFormatter.multiplyAdd(x5, x3, sum19 >>> 32, part20b & 4294967295L);
    long sum21 = LogFormatter.multiplyAdd(x5, x4, sum20 >>> 32, part21 & 4294967295L);
    long sum22 = (zz22 & 4294967295L) + (part21 >>> 32) + (sum21 >>> 32);
    int w18 = (int) sum18;
    zz[18] = w17 >>> 31 | w18 << 1;
    int w19 = (int) sum19;
    zz[19] = w18 >>> 31 | w19 << 1;
    int w20 = (int) sum20;
    zz[20] = w19 >>> 31 | w20 << 1;
    int w21 = (int) sum21;
    zz[21] = w20 >>> 31 | w21 << 1;
    int w22 = (int) sum22;
    zz[22] = w21 >>> 31 | w22 << 1;
    // The top word takes the last carry before it is shifted; its low bit comes from w22.
    zz[23] = (zz[23] + (int) (sum22 >>> 32)) << 1 | w22 >>> 31;
    int halvesCarry = Nat192.addBothHalves(zz, zz);
    int carry = Nat192.addTo(18, 12, Nat192.addTo(0, 6, 0, zz, zz) + halvesCarry, zz, zz) + halvesCarry;
    int[] dx = new int[6];
    // The sign of the difference is ignored because its square is never negative, so the
    // correction below is always a subtraction.
    Nat192.difference(x, x, dx);
    int[] dxSquared = new int[12];
    Nat192.square(dx, dxSquared);
    // zz must hold at least 24 words and x at least 12.
    AaMailHelper.addWordAt(24, AaMailHelper.subtractAtOffset(12, 6, dxSquared, zz) + carry, 18, zz);
  }

  public static void writeBundle(Parcel parcel, int fieldId, Bundle bundle) {
    // Uses the same null-skip and header pattern as the other field writers.
    if (bundle == null) {
      return;
    }
    int start = beginHeader(parcel, fieldId);
    parcel.writeBundle(bundle);
    finishHeader(parcel, start);
  }

  public static void writeBinder(Parcel parcel, int parcelableIndex, IBinder binder) {
    // A null binder writes nothing; otherwise the binder is written inside a length header.
    if (binder == null) {
      return;
    }
    int start = beginHeader(parcel, parcelableIndex);
    parcel.writeStrongBinder(binder);
    finishHeader(parcel, start);
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, so checked exceptions pass without a
    // throws clause. The RuntimeException return type lets callers write "throw sneakyThrow(...)"
    // so the compiler sees that the path ends there.
    throw (T) thrown;
  }
}
