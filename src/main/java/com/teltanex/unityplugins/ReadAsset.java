/*
 * Declares native asset-reading methods; the static block loads their library at class
 * initialization.
 */
package com.teltanex.unityplugins;

import android.content.res.AssetManager;

public class ReadAsset{
	public native void nativeSetAssetManager(AssetManager assetManager);
	public native byte[] fileRead(String filename);
	static{
		System.loadLibrary("nativecrypto");
	}
}
