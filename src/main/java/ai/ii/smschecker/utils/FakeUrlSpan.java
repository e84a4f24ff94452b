package ai.ii.smschecker.utils;

import ai.ii.smschecker.UserAgreementActivity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

public class FakeUrlSpan extends ClickableSpan implements ParcelableSpan {
    private Context packageCtx;

    public FakeUrlSpan(Context ctx){
        packageCtx = ctx;
    }

    @Override
    public int getSpanTypeId() {
        return getSpanTypeIdInternal();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Performs the click action associated with this span.
     */
    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        Intent intent = new Intent(packageCtx, UserAgreementActivity.class);
        intent.putExtra("com.android.browser.application_id", context.getPackageName());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.w("URLSpan", "Actvity was not found for intent, " + intent.toString());
        }
    }

    /**
     * Write the span object to a parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeToParcelInternal(dest, flags);
    }

    public String getURL() {
        return "http://agreement.example";
    }

    // Same type id as URLSpan
    public int getSpanTypeIdInternal() {
        return 11;
    }

    public void writeToParcelInternal(Parcel dest, int flags) {
        dest.writeString("http://agreement.example");
    }
}
