/*
 * Stand-in for the Helpshift SDK's AuthenticationFailureReason: only named as a parameter type.
 */
package com.helpshift.delegate;

public class AuthenticationFailureReason {
}
