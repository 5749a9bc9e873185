package net.tsz.afinal.http;

/**
 * Stand-in for afinal's HTTP result callback.
 */
public abstract class AjaxCallBack<T> {
    public void onSuccess(T result) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
