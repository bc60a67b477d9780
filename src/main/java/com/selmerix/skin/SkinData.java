package com.selmerix.skin;

import android.graphics.Bitmap;

/**
 * Skin data.
 */
public final class SkinData implements Comparable {
	/** Resource package name. */
	String packageName;
	/** Skin identity. */
	String id = "";
	/** Skin name. */
	String name;
	/** Snapshot image. */
	Bitmap snapshot;
	/** Resource identity. */
	int resourceId;
	/** Order. */
	int order;

	/**
	 * Construct skin.
	 * @param packageName application package.
	 * @param id skin identity.
	 * @param name skin name.
	 * @param resourceId skin style identity.
	 */
	SkinData(String packageName, String id, String name, int resourceId) {
		// The id may be null here; the skin loader fills it from the "id" tag when one is present.
		this.id = id;
		this.packageName = packageName;
		this.name = name;
		this.resourceId = resourceId;
		this.order = 0;
	}

	/**
	 * @return Skin identity.
	 */
	public final String getId(){
		return id;
	}
	/**
	 * @return Skin name.
	 */
	public final String getName(){
		return name;
	}
	/**
	 * @return Snapshot image.
	 */
	public final Bitmap getSnapshot() {
		return snapshot;
	}
	@Override
	public final int compareTo(Object o) {
		SkinData s = (SkinData) o;
		// Skins sort by order first (0 for this application, 1 for other packages), then by
		// package name, then by style resource ID.
		return order == s.order ?
				(packageName.equals(s.packageName) ?
						(resourceId - s.resourceId) :
						packageName.compareTo(s.packageName)) :
						order - s.order;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		// Produces text like "SkinData{pkg:Name @0x7f0b0001}", with the resource ID in hex.
		sb.append("SkinData{")
		.append(packageName).append(':')
			.append(name)
			.append(' ')
			.append('@')
			.append("0x").append(Integer.toHexString(resourceId))
		.append('}');
		return sb.toString();
	}
}
