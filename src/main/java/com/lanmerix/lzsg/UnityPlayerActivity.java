/*
 * Empty subclass that inherits all behavior from UnityPlayerNativeActivity unchanged.
 */
package com.lanmerix.lzsg;

public class UnityPlayerActivity extends UnityPlayerNativeActivity
{
}
