// Stand-in for the Hyphenate 3 IM SDK (com.hyphenate.exceptions): the SDK's checked error.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
