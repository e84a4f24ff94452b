package ai.ii.smschecker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Main screen: the way to the USB and portal connection screens, the version screen and the
 * agreement notice.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.bt_usb).setOnClickListener(onclick);
        findViewById(R.id.bt_portal).setOnClickListener(onclick);
        findViewById(R.id.bt_version).setOnClickListener(onclick);
        findViewById(R.id.bt_secret).setOnClickListener(onclick);
    }

    View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_usb:
                    openConnecting(ConnectingusbActivity.class, "USB", "USB");
                    break;
                case R.id.bt_portal:
                    openConnecting(ConnectingportaluserActivity.class, "Portal", "PORTALUSER");
                    break;
                case R.id.bt_version:
                    startActivity(new Intent(MainActivity.this, VersionActivity.class));
                    break;
                case R.id.bt_secret:
                    startActivity(new Intent(MainActivity.this, SecretActivity.class));
                    break;
                default:
                    break;
            }
        }
    };

    private void openConnecting(Class<?> screen, String connectObject, String connectType) {
        Intent intent = new Intent(this, screen);
        intent.putExtra(ConnectingActivity.EXTRA_CONNECT_OBJECT, connectObject);
        intent.putExtra(ConnectingActivity.EXTRA_CONNECT_TYPE, connectType);
        startActivity(intent);
    }
}
