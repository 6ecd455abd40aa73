/*
 * Describes one skin package by its name, a thumbnail drawable and a Context, with a plain setter
 * and getter for each. Nothing is set at construction, so each getter returns null until its
 * setter runs.
 */
package cn.mellerex.wepi.mclient.model.vo;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SkinPackageInfo {

	private String mSkinName;
	private Drawable mThumbnail;
	private Context mSkinContext;

	public void setSkinContext(Context mSkinContext) {
		this.mSkinContext = mSkinContext;
	}

	public Context getSkinContext() {
		return mSkinContext;
	}

	public void setThumbnail(Drawable thumbnail) {
		this.mThumbnail = thumbnail;
	}

	public Drawable getThumbnail() {
		return mThumbnail;
	}
	public void setSkinName(String skinName) {
		this.mSkinName = skinName;
	}
	public String getSkinName() {
		return mSkinName;
	}
}
