/*
 * Empty final holder class in the app package; it declares no members.
 */
package com.elranor.app;

public final class AppConstants {
}
