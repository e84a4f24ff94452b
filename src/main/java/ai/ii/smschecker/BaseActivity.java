package ai.ii.smschecker;

import android.app.Activity;
import android.os.Bundle;

/** Sets the content view from the layout each screen names. */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    protected abstract int getLayoutId();
}
