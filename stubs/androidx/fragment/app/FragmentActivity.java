// Stand-in for androidx.fragment.app.FragmentActivity (androidx is not served here).
// The tree uses no fragment support, so it is the plain platform Activity.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
