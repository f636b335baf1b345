/* Stand-in for the Facebook SDK (com.facebook): a log-in authorization error (never raised here). */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
}
