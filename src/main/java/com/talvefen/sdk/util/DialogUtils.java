package com.talvefen.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builders for the library's plain dialogs. Each returns the AlertDialog.Builder, so the caller decides when to
 * create and show it. Only the positive button calls the listener it is given (with BUTTON_POSITIVE); the negative
 * button just closes the dialog, except in the confirm dialog that takes its own cancel listener.
 */
public class DialogUtils {

    /** A message with one OK button that only closes the dialog. */
    public static AlertDialog.Builder getMessageDialog(Context context, String msg) {
        return getMessageDialog(context, msg, null);
    }

    /** A message with one OK button that calls okListener. */
    public static AlertDialog.Builder getMessageDialog(Context context, String msg,
            DialogInterface.OnClickListener okListener) {
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, okListener);
    }

    /** A question with OK (calls okListener) and Cancel (only closes). */
    public static AlertDialog.Builder getConfirmDialog(Context context, String msg,
            DialogInterface.OnClickListener okListener) {
        return getConfirmDialog(context, msg, okListener, null);
    }

    /** A question with OK (calls okListener) and Cancel (calls cancelListener). */
    public static AlertDialog.Builder getConfirmDialog(Context context, String msg,
            DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, cancelListener);
    }

    /** A titled dialog around the given view, with OK (calls okListener) and Cancel (only closes). */
    public static AlertDialog.Builder getCustomDialog(Context context, String title, View content,
            DialogInterface.OnClickListener okListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null);
    }

    /** A message that cannot be cancelled, with a single OK button that calls okListener. title may be null. */
    public static AlertDialog.Builder getCustomForceDialog(Context context, String title, String msg,
            DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, okListener);
        if (title != null) {
            builder.setTitle(title);
        }
        return builder;
    }

    /** A view that cannot be cancelled, with a single OK button that calls okListener. title may be null. */
    public static AlertDialog.Builder getCustomForceDialog(Context context, String title, View content,
            DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(content)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, okListener);
        if (title != null) {
            builder.setTitle(title);
        }
        return builder;
    }

    /**
     * A single-choice list. Choosing an item calls listener with the item's index (the dialog stays open); OK
     * calls it again with BUTTON_POSITIVE; Cancel only closes.
     */
    public static AlertDialog.Builder getSelectDialog(Context context, String title, String[] items, int checkedItem,
            DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, checkedItem, listener)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null);
    }

    /**
     * A multi-choice list. Ticking an item calls multiListener; OK calls buttonListener with BUTTON_POSITIVE;
     * Cancel only closes.
     */
    public static AlertDialog.Builder getMultiSelectDialog(Context context, String title, String[] items,
            boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener multiListener,
            DialogInterface.OnClickListener buttonListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMultiChoiceItems(items, checkedItems, multiListener)
                .setPositiveButton(android.R.string.ok, buttonListener)
                .setNegativeButton(android.R.string.cancel, null);
    }
}
