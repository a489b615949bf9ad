/*
 * Checks StringLengthFilter, built with the limits 2 and 4, on an EditText. Latin letters and
 * spaces are counted apart from Chinese characters. Input that would go over a limit is refused,
 * and the listener hears about it.
 */
package com.prirotia.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringLengthFilterTest {

    @Test
    public void limitsChineseAndLatinTextSeparatelyAndReportsTheOverflow() {
        // A one-element array lets the anonymous listener record the call.
        final boolean[] error = {false};
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setFilters(new InputFilter[]{new StringLengthFilter(2, 4, new StringLengthFilter.OnFilterStatusListener() {
            @Override
            public void onError() {
                error[0] = true;
            }
        })});
        edit.setText("ab");
        // "cd" brings the Latin text to four characters, which still fits.
        edit.append("cd");
        assertEquals("abcd", edit.getText().toString());
        // A fifth Latin character is refused; the text stays the same and onError is called.
        edit.append("e");
        assertEquals("abcd", edit.getText().toString());
        assertTrue(error[0]);
    }

    @Test
    public void latinLettersAndSpacesDoNotCountAsChinese() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        // A null listener is accepted.
        edit.setFilters(new InputFilter[]{new StringLengthFilter(2, 4, null)});
        edit.setText("ab c");
        // "ab c" has four characters including the space, yet one Chinese character is still
        // accepted.
        edit.append("王");
        assertEquals("ab c王", edit.getText().toString());
    }
}
