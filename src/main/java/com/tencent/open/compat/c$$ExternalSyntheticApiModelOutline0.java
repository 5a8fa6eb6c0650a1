/*
 * Groups static helpers, each of which passes its arguments unchanged to one Android framework
 * constructor, field or method and returns any result. Overloads are told apart only by parameter
 * types, because most of them share the name m. There is no shared state and no required call
 * order.
 */
package com.tencent.open.compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.LocaleList;
import android.security.keystore.KeyGenParameterSpec;
import android.view.ActionMode;

import androidx.appcompat.app.AppCompatActivity;

import com.hjq.permissions.PermissionFragment;
import com.zalsadex.bimkk.nativehelper.OpenFileProxyActivity;

import io.dcloud.common.core.ui.keyboard.DCEditText;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public final /* synthetic */ class c$$ExternalSyntheticApiModelOutline0 {
    /**
     * The string is passed as the notification channel id that the builder posts to.
     */
    public static /* synthetic */ Notification.Builder m(Context context, String str) {
        return new Notification.Builder(context, str);
    }

    /**
     * The string becomes the channel id, the char sequence its user-visible name, and the int its
     * importance.
     */
    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    public static /* synthetic */ NotificationChannelGroup m(String str, CharSequence charSequence) {
        return new NotificationChannelGroup(str, charSequence);
    }

    /**
     * The int is the registerReceiver flags argument. The returned Intent is the current sticky
     * broadcast matching the filter, or null if there is none.
     */
    public static /* synthetic */ Intent m(AppCompatActivity appCompatActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int i) {
        return appCompatActivity.registerReceiver(broadcastReceiver, intentFilter, i);
    }

    /**
     * Adds a broadcaster permission string and a Handler whose thread runs onReceive, alongside
     * the same flags.
     */
    public static /* synthetic */ Intent m(AppCompatActivity appCompatActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, String str, Handler handler, int i) {
        return appCompatActivity.registerReceiver(broadcastReceiver, intentFilter, str, handler, i);
    }

    /**
     * An IOException raised while reading Exif data propagates to the caller.
     */
    public static /* synthetic */ ExifInterface m(FileDescriptor fileDescriptor) throws IOException {
        return new ExifInterface(fileDescriptor);
    }

    public static /* synthetic */ ExifInterface m(InputStream inputStream) throws IOException {
        return new ExifInterface(inputStream);
    }

    public static /* synthetic */ LocaleList m(Locale[] localeArr) {
        return new LocaleList(localeArr);
    }

    /**
     * The string is the keystore alias and the int is the key purposes bitmask.
     */
    public static /* synthetic */ KeyGenParameterSpec.Builder m(String str, int i) {
        return new KeyGenParameterSpec.Builder(str, i);
    }

    public static /* synthetic */ void m() {
    }

    public static /* synthetic */ void m(BitmapFactory.Options options, ColorSpace colorSpace) {
        // The bitmap decoder reads this color space when decoding with these options.
        options.inPreferredColorSpace = colorSpace;
    }

    public static /* synthetic */ void m(PermissionFragment permissionFragment, String[] strArr, int i) {
        // The int is the request code that comes back with the result.
        permissionFragment.requestPermissions(strArr, i);
    }

    public static /* synthetic */ void m(OpenFileProxyActivity openFileProxyActivity, String[] strArr, int i) {
        openFileProxyActivity.requestPermissions(strArr, i);
    }

    public static /* synthetic */ void m(DCEditText dCEditText, ActionMode.Callback callback) {
        // The callback serves the floating action mode shown for the text insertion handle.
        dCEditText.setCustomInsertionActionModeCallback(callback);
    }

    public static /* synthetic */ void m$1() {
    }

    public static /* synthetic */ void m$2() {
    }

    public static /* synthetic */ void m$3() {
    }

    public static /* synthetic */ void m$4() {
    }
}
