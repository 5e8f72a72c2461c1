/*
 * Ordinal-to-case table like the normal-first map, but numbered from ROTATION_90: ROTATION_90 1,
 * ROTATION_180 2, ROTATION_270 3, NORMAL 4. The array is sized from Rotation.values(), and any
 * slot whose constant is absent stays 0.
 */
package com.baijiayun.player.glcommon;

class Rotation90FirstSwitchMap
{
    static final int[] $SwitchMap$com$baijiayun$player$glcommon$Rotation = new int[Rotation.values().length];

    static
    {
        try
        {
            $SwitchMap$com$baijiayun$player$glcommon$Rotation[Rotation.ROTATION_90.ordinal()] = 1;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$baijiayun$player$glcommon$Rotation[Rotation.ROTATION_180.ordinal()] = 2;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$baijiayun$player$glcommon$Rotation[Rotation.ROTATION_270.ordinal()] = 3;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$baijiayun$player$glcommon$Rotation[Rotation.NORMAL.ordinal()] = 4;
        } catch (NoSuchFieldError e)
        {
        }
    }
}
