package com.baijiayun.player.library;

public final class R
{

    private R()
    {
    }

    public static final class string
    {
        public static final int app_name = 0x7F100022;

        private string()
        {
        }
    }

}
