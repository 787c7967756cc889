/*
 * Provides a base fragment that caches its content view across view recreation and offers a shared
 * nav bar with title, back and close controls. onCreateView calls the subclass hooks initView,
 * setListeners and processLogic only while contentView is still null. A subclass's initView must
 * call setContentView to build contentView, and then registerNavBar, which needs the nav views
 * found there. The hidden flag is saved and restored so that a recreated fragment keeps its show
 * or hide state.
 */
package com.galvafen.sdk.p.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.view.GalvaFenBaseFragment;

public abstract class BaseCompatFragment extends GalvaFenBaseFragment {
    /**
     * This is the Bundle key under which onSaveInstanceState stores isHidden() for onCreate to
     * read back.
     */
    private static final String STATE_SAVE_IS_HIDDEN = "GalvaFenFragment:STATE:SAVE_IS_HIDDEN";
    protected View contentView;
    private ViewGroup mContainer;
    private LayoutInflater mInflater;
    private XYNavigationBar xyNavBar;
    private TextView tvNavBarTitle;
    private ImageButton btnNavBarBack;
    private ImageButton btnNavBarClose;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is null on first creation, so this runs only after recreation. It
        // reapplies the saved hidden flag in a fresh transaction.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container and inflater are kept so that setContentView, called from initView, can
        // inflate with the right parent layout params.
        mContainer = container;
        mInflater = inflater;
        // On the first pass the hooks build contentView. Later passes reuse the cached view and
        // detach it from its old parent, because adding a view that already has a parent throws
        // IllegalStateException.
        if (contentView == null) {
            initView(savedInstanceState);
            setListeners();
            processLogic(savedInstanceState);
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

    /**
     * Must run inside initView, after onCreateView has set mInflater. The layout must contain the
     * three nav ids. Back and close clicks are forwarded to whatever XYNavigationBar
     * registerNavBar later stores.
     */
    protected void setContentView(Context context, @LayoutRes int resContentViewId) {
        contentView = mInflater.inflate(resContentViewId, mContainer, false);
        tvNavBarTitle = (TextView) contentView.findViewById(GalvaFenResourceUtils.getId(context, "xyw_nav_label"));
        btnNavBarBack = (ImageButton) contentView.findViewById(GalvaFenResourceUtils.getId(context, "xyw_nav_back"));
        btnNavBarClose = (ImageButton) contentView.findViewById(GalvaFenResourceUtils.getId(context, "xyw_nav_close"));
        btnNavBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xyNavBar.onBack(btnNavBarBack);
            }
        });
        btnNavBarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xyNavBar.onClose(btnNavBarClose);
            }
        });
    }

    /**
     * Stores the callbacks and immediately hands the three nav views to getNavBarElements so the
     * subclass can set the title. Call it after setContentView, which is where these views are
     * found.
     */
    protected void registerNavBar(XYNavigationBar xyNavBar) {
        this.xyNavBar = xyNavBar;
        this.xyNavBar.getNavBarElements(tvNavBarTitle, btnNavBarBack, btnNavBarClose);
    }

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void setListeners();

    protected abstract void processLogic(Bundle savedInstanceState);

    /**
     * This is an inner, non-static class, so each instance is created from within a subclass of
     * this fragment and is tied to that fragment instance.
     */
    public abstract class XYNavigationBar {
        public abstract void getNavBarElements(TextView navLabel, ImageButton navBack, ImageButton navClose);

        public abstract void onBack(View navBack);

        public abstract void onClose(View navClose);
    }
}
