// Stand-in for the Answers kit of Crashlytics 2.x (not served by any registry): a plain
// stand-in; an empty Fabric kit.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
