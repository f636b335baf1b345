/* Stand-in for the Facebook SDK (com.facebook): an SDK error. */
package com.facebook;

public class FacebookException extends RuntimeException {
}
