/*
 * Base for presenters in which Guice injects the view of type T and the host Activity, read
 * through package-private getters.
 */
package com.selledor.bev.access.app.presenters;

import android.app.Activity;

import com.google.inject.Inject;

public abstract class AbstractPresenter<T> {

    @Inject
    private T mView;

    @Inject
    private Activity mActivity;

    T getView() {
        return mView;
    }

    Activity getActivity() {
        return mActivity;
    }
}
