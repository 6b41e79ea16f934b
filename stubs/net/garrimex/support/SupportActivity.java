// Stand-in screen of the help-chat SDK net.garrimex: GarriMexSupport starts it for a conversation or the FAQ
// sections; it shows one TextView naming what was asked and the user info.
package net.garrimex.support;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SupportActivity extends Activity {
    public static final String EXTRA_ASKED = "net.garrimex.support.ASKED";
    public static final String EXTRA_USER = "net.garrimex.support.USER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(EXTRA_ASKED) + "\n" + getIntent().getStringExtra(EXTRA_USER));
        setContentView(text);
    }
}
