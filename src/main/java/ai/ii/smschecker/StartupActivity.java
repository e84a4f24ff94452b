/*
 * Gates app startup behind a one-time user agreement and a set of runtime permissions before
 * handing off to MainActivity. Each time the window gains focus, onWindowFocusChanged reads the
 * stored agreement value: without a stored "yes" it shows a full-screen agreement popup, otherwise
 * it runs checkSmsReceiveAuth. Tapping agree stores "yes", restores the window and runs the same
 * permission check, while refuse closes the activity. Once RECEIVE_SMS is granted,
 * openMainActivity starts MainActivity in a cleared task. A static flag shared by every instance
 * keeps overlapping focus passes from running this sequence twice.
 */
package ai.ii.smschecker;

import ai.ii.smschecker.utils.FakeUrlSpan;
import ai.ii.smschecker.utils.LogUtil;
import ai.ii.smschecker.utils.OSUtils;
import ai.ii.smschecker.utils.SharedPreferencesUtils;
import ai.ii.smschecker.utils.VersionConfigUtil;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class StartupActivity extends BaseActivity {
    public static String TAG = "StartupActivity";
    /**
     * Static, so it is shared by every StartupActivity instance; it is true only while a focus
     * pass is between its compareAndSet and its reset.
     */
    private static AtomicBoolean doAgreeAndPermissionFlag = new AtomicBoolean(false);
    /**
     * Holds the wall-clock millis of the latest onStart or focus pass; public and static, so it
     * outlives any single instance.
     */
    public static AtomicLong lastVisitTime = new AtomicLong(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.applog(TAG, "OnCreate = " + toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        lastVisitTime.set(System.currentTimeMillis());

        final Intent intent = getIntent();
        if (intent != null) {
            String intentFrom = intent.getStringExtra("intent_from");
            LogUtil.applog(TAG,  "" + intentFrom);
        }

        Log.i(TAG, "startupActivityOnStart = " + toString());
    }

    /**
     * Set to true after the agreement popup is shown by this instance; in this class it is only
     * written to the focus log line.
     */
    boolean isOpened = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.applog(TAG,  this + " StartupActivity hasFocus="
                + hasFocus + " , isAgreement=" + SharedPreferencesUtils.getAgreement() + " , isOpened=" + isOpened );
        if (hasFocus) {
            LogUtil.applog(TAG,  "[1] doAgreeAndPermissionFlag.compareAndSet"  + StartupActivity.this );
            // Only the caller that flips false to true proceeds, so a second focus pass that
            // starts before the first reset returns early.
            boolean cando = doAgreeAndPermissionFlag.compareAndSet(false, true);
            LogUtil.applog(TAG,  "[1] cando=" + cando + " " + StartupActivity.this);
            if (!cando) {
                return;
            }

            lastVisitTime.set(System.currentTimeMillis()) ;

            try {
                String isAgreement = SharedPreferencesUtils.getAgreement();
                LogUtil.applog(TAG,  "[3] onWindowFocusChangedTrue isAgreement=" + isAgreement + " " + StartupActivity.this );
                // A missing value also lands here, because equalsIgnoreCase returns false for
                // null, so the popup shows until "yes" is stored.
                if (!"yes".equalsIgnoreCase(isAgreement)) {
                    LogUtil.applog(TAG,  "[4] showAgreement start " + StartupActivity.this );
                    showAgreement();
                    LogUtil.applog(TAG,  "[4] showAgreement end " + StartupActivity.this );
                    isOpened = true;
                } else {
                    LogUtil.applog(TAG,  "[5] checkSmsReceiveAuth start " + StartupActivity.this );
                    checkSmsReceiveAuth(false);
                    LogUtil.applog(TAG,  "[5] checkSmsReceiveAuth end " + StartupActivity.this );
                }
            } catch (Exception e) {
                // Exceptions are swallowed so that the reset below always runs; otherwise the flag
                // would stay true and every later focus pass would return early.
                e.printStackTrace();
            }

            LogUtil.applog(TAG,  "[6] resetFlag start " + StartupActivity.this );
            // Releasing the guard lets the next focus gain, for example after the permission
            // dialogs close, rerun the agreement or permission check.
            doAgreeAndPermissionFlag.set(false);
            LogUtil.applog(TAG,  "[6] resetFlag end " + StartupActivity.this );
        }
    }

    /**
     * Kept as a field because the agree handler in onclick must dismiss the same popup that
     * showAgreement created.
     */
    PopupWindow popWindow ;

    private void showAgreement() {
        LogUtil.applog(TAG,  this + " showAgreement start threadId=" + Thread.currentThread().getId() + " thread=" + Thread.currentThread());
        View contentView = LayoutInflater.from(StartupActivity.this).inflate(R.layout.activity_agreement, null, false);
        // The final true makes the popup focusable, and the two MATCH_PARENT sizes make it cover
        // the whole screen.
        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWindow.setTouchable(true);
        // Returning false lets every touch pass through to the popup's own views, so the buttons
        // and links still receive clicks.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // ColorDrawable takes ARGB, so 0xffffff has zero alpha and gives a fully transparent
        // background.
        popWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // This is window alpha, making the activity behind the popup 40% opaque; the agree branch
        // of onclick sets it back to 1.
        params.alpha = 0.4f;
        getWindow().setAttributes(params);
        //arg1:contentView 布局;arg2:偏移的x轴;arg3:偏移的y轴
        popWindow.showAsDropDown(contentView, 0, 0);
        // Both buttons share the onclick listener, which switches on the view id.
        contentView.findViewById(R.id.bt_refuse).setOnClickListener(onclick);
        contentView.findViewById(R.id.bt_agree).setOnClickListener(onclick);

        TextView tv_agreement = contentView.findViewById(R.id.tv_agreement);
        // Picks one of three ways to show the same agreement text: plain text by build flag, plain
        // text on Harmony or API 29 and 30, or a styled span everywhere else.
        if(VersionConfigUtil.TAG_SPANNABLE == VersionConfigUtil.NOT_USE_SpannableString){
            String message = "        亲，感谢您对我们的信任，我们依据最新的监管要求更新了《短信连接器用户协议》，并向您说明如下：\n" +
                    "1.为您提供短信连接器功能，可结合 RPA 组件一起使用，我们会向您申请一些权限，收集、使用必要的信息，您有权拒绝或取消授权。\n" +
                    "2.基于您的授权，我们可能会获取您的设备号、存储。\n" +
                    "3.我们会采取安全措施保护您的信息安全，未经您同意，不会从第三方除获取、共享或向其提供您的信息。";
            tv_agreement.setText(message);
        }
        else if(OSUtils.isHarmony(StartupActivity.this)
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.Q || Build.VERSION.SDK_INT == Build.VERSION_CODES.R){
            String message = "        亲，感谢您对我们的信任，我们依据最新的监管要求更新了《短信连接器用户协议》，并向您说明如下：\n" +
                    "1.为您提供短信连接器功能，可结合 RPA 组件一起使用，我们会向您申请一些权限，收集、使用必要的信息，您有权拒绝或取消授权。\n" +
                    "2.基于您的授权，我们可能会获取您的设备号、存储。\n" +
                    "3.我们会采取安全措施保护您的信息安全，未经您同意，不会从第三方除获取、共享或向其提供您的信息。";
            tv_agreement.setText(message);
        }
        else{
            String message = "        亲，感谢您对我们的信任，我们依据最新的监管要求更新了《短信连接器用户协议》，并向您说明如下：\n" +
                    "1.为您提供短信连接器功能，可结合 RPA 组件一起使用，我们会向您申请一些权限，收集、使用必要的信息，您有权拒绝或取消授权。\n" +
                    "2.基于您的授权，我们可能会获取您的设备号、存储。\n" +
                    "3.我们会采取安全措施保护您的信息安全，未经您同意，不会从第三方除获取、共享或向其提供您的信息。";
            // The span range 34 to 45 covers the bracketed agreement title including both
            // brackets, after the 8 leading spaces and 26 other characters; any edit to the text
            // before the title shifts these offsets.
            SpannableString ss = new SpannableString(message);
            //《短信连接器用户协议》 显示为超链接
            ss.setSpan(new FakeUrlSpan(this), 34, 45,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_agreement.setText(ss);
        }

        // Needed for a FakeUrlSpan to receive taps; it is set in all three branches even though
        // only the last one adds a span.
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Only RECEIVE_SMS decides whether to request or to proceed; isFirstOpen only chooses between
     * a 1500 ms delayed start and an immediate one, and both calls in this class pass false.
     */
    private void checkSmsReceiveAuth(final boolean isFirstOpen) {
        LogUtil.applog(TAG, "checkSmsReceiveAuth this=" + this);
        LogUtil.applog(TAG, "Startup checkSmsReceiveAuth premissioon=" + ContextCompat.checkSelfPermission(this, permission.RECEIVE_SMS));

        final StartupActivity ctx = this;
        if (ContextCompat.checkSelfPermission(ctx, permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "requestPermissions");
            // From API 30 (R) on, all-files access is requested; on older releases the library's
            // STORAGE group is requested instead.
            String[] storagePermission = new String[]{permission.MANAGE_EXTERNAL_STORAGE};
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                storagePermission = Permission.Group.STORAGE;
            }
            // Every permission goes into one request, so the user sees the whole set at once even
            // though only RECEIVE_SMS is checked above.
            XXPermissions.with(this)
                    .permission(permission.RECEIVE_SMS)
                    .permission(permission.READ_SMS)
                    .permission(permission.READ_PHONE_STATE)
                    .permission(permission.READ_PHONE_NUMBERS)
                    .permission(permission.READ_CALL_LOG)
                    .permission(permission.READ_CONTACTS)
                    .permission(storagePermission)
                    .permission(permission.ACCESS_NOTIFICATION_POLICY)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                            Log.i(TAG, "Startup checkSmsReceiveAuth premissioon=" + ContextCompat.checkSelfPermission(ctx, permission.RECEIVE_SMS));
                            // These callbacks only show toasts and do not open MainActivity; that
                            // happens once a later check finds RECEIVE_SMS granted.
                            if (all) {
                                ToastUtils.show(R.string.toast_granted_all);
                            } else {
                                ToastUtils.show(R.string.toast_granted_part);
                            }
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean never) {
                            // never means the user chose not to be asked again, so the only
                            // remaining path is the system settings page for this app.
                            if (never) {
                                ToastUtils.show(R.string.toast_denied_never);
                                // 如果是被永久拒绝就跳转到应用权限系统设置页面
                                XXPermissions.startPermissionActivity(StartupActivity.this, denied);
                            } else {
                                ToastUtils.show(R.string.toast_denied);
                            }
                        }
                    });
        } else {
            Log.i(TAG, "checkSmsReceiveAuth step2 isFirstOpen=" + isFirstOpen);
            // For example, with isFirstOpen true, MainActivity starts 1.5 seconds after this point
            // through a Handler on the current thread's looper.
            if (isFirstOpen) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "openMainActivity");
                        openMainActivity();
                    }
                }, 1500);
            } else {
                openMainActivity();
            }
        }
    }

    /**
     * Starts MainActivity and tags the launch with this activity's toString under "intent_from",
     * the same extra name that onStart logs.
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task, which removes this activity
        // from the back stack before MainActivity appears.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("intent_from", this + "");
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The length check keeps the log from indexing an empty result array.
        Log.i(TAG, "onRequestPermissionsResult requestCode=" + requestCode + " grantResults=" + (grantResults.length > 0 ? grantResults[0] : "null"));

        boolean needWait = false;
        // Only request code 1 with a denied first result counts as a refusal: it shows the toast
        // and finishes 1.5 seconds later, while any other code, an empty array or a grant sets
        // needWait and opens MainActivity.
        if (requestCode == 1
                && (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)) {
            Toast.makeText(this, "运行APP必须有短信读取权限!!!", Toast.LENGTH_SHORT).show();
        } else {
            needWait = true;
        }

        if (needWait) {
            openMainActivity();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1500);
        }
    }

    /**
     * Shared click handler for the popup's two buttons; other view ids are ignored.
     */
    View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_refuse:
                    finish();
                    break;
                case R.id.bt_agree:
                    // The popup must be dismissed before the alpha reset, or the restored window
                    // would still sit under the full-screen popup.
                    popWindow.dismiss();
                    // Undoes the 40% dimming set when the popup was shown.
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);

                    // Storing "yes" makes later focus passes skip the popup and go straight to the
                    // permission check.
                    SharedPreferencesUtils.setAgreement("yes") ;

                    checkSmsReceiveAuth(false);

                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_startup;
    }
}
