/*
 * Sizes the guidance window to 80% of the display and wires its two buttons. setupLayout looks the
 * buttons up by ID, so it must run after the activity's content view is set. The close button only
 * finishes the activity, while the next button first saves guidance version "1.5" through
 * PreferenceStore and then finishes.
 */
package jp.go.cyvera.kaigaianzen01.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import jp.go.cyvera.kaigaianzen01.R;
import jp.go.cyvera.kaigaianzen01.activity.GuidanceActivity;
import jp.go.cyvera.kaigaianzen01.common.PreferenceStore;

public class GuidanceLayout {
    Activity activity;
    public GuidanceLayout (GuidanceActivity activity) {
        this.activity = activity;
    }
    protected Button closeButton;
    protected Button nextButton;

    public void setupLayout(){

        int[] displaySize = getDisplaySize();

        int[] scaledSize = scaleSize(displaySize);

        //レイアウト設定
        activity.getWindow().setLayout(scaledSize[0], scaledSize[1]);

        closeButton = activity.findViewById(R.id.close_btn);
        nextButton = activity.findViewById(R.id.next_display_confirmation_btn);
        closeButton.setOnClickListener(closeListener);
        nextButton.setOnClickListener(nextListener);


    }
    /**
     * Casting truncates toward zero: a 1080 x 1920 display becomes 864 x 1536.
     */
    public int[] scaleSize(int[] displaySize) {
        int[] ret = new int[2];
        ret[0] = (int)(displaySize[0] * 0.8);
        ret[1] = (int)(displaySize[1] * 0.8);

        return ret;
    }

    /**
     * Reads the default display's size through WindowManager; the Point is filled in place by
     * getSize.
     */
    public int[] getDisplaySize() {
        int[] ret = new int[2];
        WindowManager wm = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ret[0] = size.x;
        ret[1] = size.y;

        return ret;
    }



    private View.OnClickListener closeListener = new View.OnClickListener() {
        public void onClick(View v) {
            activity.finish();
        }
    };

    private View.OnClickListener nextListener = new View.OnClickListener(){

        public void onClick(View v){
            // Only this button saves the version; leaving through the close button keeps the
            // stored version unchanged.
            PreferenceStore store = new PreferenceStore();
            store.saveGuidanceVersion(activity, "1.5");
            activity.finish();
        }
    };
}
