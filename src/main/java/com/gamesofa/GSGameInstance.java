package com.gamesofa;

import android.app.Activity;

/**
 * The game's shared instance. It holds the game's current Activity, on which screens such as the
 * purchase flow are launched.
 */
public class GSGameInstance
{
    private static GSGameInstance sharedInstance;
    private Activity mActivity;

    public static synchronized GSGameInstance getSharedInstance()
    {
        if(sharedInstance == null)
            sharedInstance = new GSGameInstance();
        return sharedInstance;
    }

    public Activity getActivity()
    {
        return mActivity;
    }

    public void setActivity(Activity activity)
    {
        mActivity = activity;
    }
}
