/*
 * Stand-in for the Helpshift SDK's HelpshiftUser: only named as a parameter type.
 */
package com.helpshift;

public class HelpshiftUser {
}
