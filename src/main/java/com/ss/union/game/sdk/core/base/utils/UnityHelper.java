package com.ss.union.game.sdk.core.base.utils;

import com.ss.union.game.sdk.core.base.component.ComponentUtils;

public class UnityHelper {

    /**
     * True when the game runs in Unity's player.
     */
    public static boolean isUnity() {
        // Loading the class also initialises it; the answer is false whenever it cannot load.
        return ComponentUtils.hasClass("com.unity3d.player.UnityPlayer");
    }
}
