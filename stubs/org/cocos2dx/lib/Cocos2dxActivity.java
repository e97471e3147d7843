/*
 * Plain stand-in for the cocos2d-x game engine's activity (the engine is not rebuilt here): an
 * Activity that registers itself with Cocos2dxHelper when it is created.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }
}
