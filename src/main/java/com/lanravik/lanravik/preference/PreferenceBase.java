/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.lanravik.lanravik.preference;

class PreferenceBase {
}
