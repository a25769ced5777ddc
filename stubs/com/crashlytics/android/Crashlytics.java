// Stand-in for the crash-reporting kit (not served by any registry): a plain object handed to the
// starter in io.fabric.sdk.android.Fabric.
package com.crashlytics.android;

public class Crashlytics {
}
