// Stand-in for the push SDK's XGPushActivity (no registry serves the SDK): a plain activity.
package com.tencent.android.tpush;

import android.app.Activity;

public class XGPushActivity extends Activity {
}
