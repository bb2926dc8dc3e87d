package com.unity3d.player;

/**
 * Makes the tests run as a Unity game, so that rules' Unity guides are used.
 */
public class UnityPlayer {
}
