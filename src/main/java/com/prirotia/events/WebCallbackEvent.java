/*
 * Marker class with no fields or methods; only its type carries meaning.
 */
package com.prirotia.events;

public class WebCallbackEvent {
}
