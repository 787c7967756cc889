/*
 * Deprecated version model whose checkUpdate does nothing, even though isSupportMethod answers
 * true for every name.
 */
package com.galvafen.sdk.p;

import android.app.Activity;

import com.galvafen.sdk.model.IVersion;

@Deprecated
public class DefaultVersionModel implements IVersion {


    public DefaultVersionModel(Activity activity) {

    }

    @Override
    @Deprecated
    public void checkUpdate() {
    }

    @Override
    public boolean isSupportMethod(String method) {

        return true;
    }
}
