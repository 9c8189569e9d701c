// Stand-in for the Millennial Media 6.x ad SDK (com.millennialmedia:android-ads, not served by
// any registry): a plain ad stand-in.
package com.millennialmedia;

public class MMException extends Exception {
}
