/*
 * Declares an empty public class with no fields or methods.
 */
package com.garderen.frendy2.authproviderintergration;

public class PlatformAuthCommon {
}
