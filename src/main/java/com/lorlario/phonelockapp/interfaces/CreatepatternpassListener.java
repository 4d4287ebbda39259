package com.lorlario.phonelockapp.interfaces;

import android.content.Context;

/**
 * This class use  to act as a call back listener.
 */
public interface CreatepatternpassListener {
    /**
     * show pattern view
     *
     * @param mContext context of pattern class
     */
    void presentpattern_class(Context mContext);

}
