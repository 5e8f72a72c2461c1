/*
 * Static table mapping each Rotation ordinal to a switch case number: NORMAL 1, ROTATION_90 2,
 * ROTATION_180 3, ROTATION_270 4. Each entry is set in its own try, so a constant missing at run
 * time leaves only its own slot at 0.
 */
package com.baijiayun.player.glcommon;

class NormalFirstRotationSwitchMap
{
    static final int[] $SwitchMap$com$baijiayun$player$glcommon$Rotation = new int[Rotation.values().length];

    static
    {
        try
        {
            $SwitchMap$com$baijiayun$player$glcommon$Rotation[Rotation.NORMAL.ordinal()] = 1;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$baijiayun$player$glcommon$Rotation[Rotation.ROTATION_90.ordinal()] = 2;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$baijiayun$player$glcommon$Rotation[Rotation.ROTATION_180.ordinal()] = 3;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$baijiayun$player$glcommon$Rotation[Rotation.ROTATION_270.ordinal()] = 4;
        } catch (NoSuchFieldError e)
        {
        }
    }
}
