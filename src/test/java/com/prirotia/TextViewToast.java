/*
 * Robolectric shadow of Toast whose makeText also gives the toast a TextView with the id
 * android.R.id.message. Code that calls getView on a toast therefore gets a view instead of null.
 * The base shadow still records the text for ShadowToast.getTextOfLatestToast.
 */
package com.prirotia;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Toast as Android makes it for an app that targets SDK 28, as the manifest does: with the text view
 * that getView returns. robolectric.properties names it, for the start and every test.
 */
@Implements(Toast.class)
public class TextViewToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // The base shadow's makeText is called first, so the toast's text is still recorded for
        // the tests that read it.
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setId(android.R.id.message);
        toast.setView(view);
        return toast;
    }
}
