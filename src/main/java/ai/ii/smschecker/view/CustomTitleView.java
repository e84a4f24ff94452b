package ai.ii.smschecker.view;

import ai.ii.smschecker.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Title bar with a back view on its left. */
public class CustomTitleView extends LinearLayout {
    private final TextView leftBackImageTv;

    public CustomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_custom_title, this, true);
        leftBackImageTv = findViewById(R.id.iv_left_image);
    }

    public TextView getLeftBackImageTv() {
        return leftBackImageTv;
    }
}
