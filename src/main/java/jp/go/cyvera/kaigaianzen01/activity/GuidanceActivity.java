/*
 * Shows the guidance screen. It runs the base setup, inflates the guidance layout, then hands the
 * inflated view tree to GuidanceLayout.
 */
package jp.go.cyvera.kaigaianzen01.activity;

import android.app.Activity;
import android.os.Bundle;

import jp.go.cyvera.kaigaianzen01.R;
import jp.go.cyvera.kaigaianzen01.layout.GuidanceLayout;

/**
 * Guidance screen. GuidanceLayout sizes the window and wires its two buttons.
 */
public class GuidanceActivity extends Activity {

    /*
     * アクティビティの初期化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウトを設定
        setContentView(R.layout.guidance);

        // Must follow setContentView, because the layout object works on views that exist only
        // after the resource is inflated.
        new GuidanceLayout(this).setupLayout();
    }
}
