/*
 * Bare activity with no title bar and no layout of its own, whose back key is ignored.
 */
package org.galdalin.kwjzew.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;

public class QdActivity extends Activity{

    /**
     * The empty body does not call super, so back presses leave this activity open.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
