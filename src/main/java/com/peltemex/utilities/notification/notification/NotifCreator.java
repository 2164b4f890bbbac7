package com.peltemex.utilities.notification.notification;

import android.content.Context;

/**
 * Entry point of the notification builder: NotifCreator.with(context).load()...build().
 */
public class NotifCreator {

    public static NotifCreator mSingleton = null;
    public Context mContext;

    private NotifCreator(Context context) {
        mContext = context;
    }

    /**
     * Returns the one NotifCreator, holding the context of the latest call.
     */
    public static synchronized NotifCreator with(Context context) {
        if (mSingleton == null) {
            mSingleton = new NotifCreator(context);
        }
        mSingleton.mContext = context;
        return mSingleton;
    }

    public Load load() {
        return new Load(mContext);
    }
}
