/*
 * Base fragment whose onBackPressed returns false, meaning back is not handled.
 */
package com.galvafen.sdk.p.view;

import android.support.v4.app.Fragment;

public class GalvaFenBaseFragment extends Fragment {
    
    /**
     * fragment重写此方法消费处理返回按键
     * @return 是否已处理返回按键
     */
    public boolean onBackPressed(){
        return false;
    }
}
