// Stand-in for the Hyphenate 3 IM SDK (com.hyphenate.chat): the base of message bodies.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
