/*
 * MVP base activity that creates its presenter through createPresenter the first time getPresenter
 * is called. It pauses the presenter after the base onPause has logged its event, and destroys and
 * drops it in onRelease.
 */
package com.bratelio.sticker.mvp.base.impl;

import androidx.fragment.app.FragmentActivity;

import view.BaseView;

import presenter.Presenter;

import com.bratelio.sticker.base.PlatformBaseActivity;

public abstract class PlatformBaseMVPActivity<P extends Presenter> extends PlatformBaseActivity
        implements BaseView {
    private Presenter presenter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        if (presenter != null) {
            presenter.destroy();
        }
        // After this runs, a later getPresenter call builds a new presenter.
        presenter = null;
    }

    public P getPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
        }
        // The cast is unchecked; it holds because the field is only ever set from createPresenter.
        return (P) presenter;
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    public abstract P createPresenter();
}
