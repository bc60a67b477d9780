package com.selmerix.skin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads skins. Skins are normal Android custom themes organized specially.
 */
public final class SkinLoader {
	/**
	 * Get the resource identity for value like "@string/ok".
	 * @param r Resources.
	 * @param packageName application package.
	 * @param resType resource type like drawable, string.
	 * @param value the value in the skin XML.
	 * @return resource identity.
	 */
	private static int resolveResourceId(Resources r, String packageName, String resType, String value) {
		// For resType "string", a value like "@string/ok" is looked up as "ok"; any other value
		// gives 0.
		String prefix = "@"+resType+"/";
		// The value must not be null, because startsWith is called on it directly.
		return value.startsWith(prefix) ? r.getIdentifier(value.substring(prefix.length()), resType, packageName) : 0;
	}

	/**
	 * Scan for valid skins and fill the given list.
	 * Skins are normal Android custom themes organized specially.
	 * Developer can create customer themes for application as skins.
	 * @param context Context.
	 * @return skins.
	 * @see SkinLoader#parseSkinXml(ArrayList, XmlResourceParser, Resources, String, int)
	 */
	public static ArrayList findSkins(Context context) {
		ArrayList skins = new ArrayList();
		context.getPackageManager();
		PackageManager pm = context.getPackageManager();
		//apps with the same uid
		String[] packages = pm.getPackagesForUid(context.getApplicationInfo().uid);
		// An exception from one package is caught and logged inside the loop, so a faulty package
		// does not stop the scan of the others.
		for (String packageName : packages) {
			//Get level for this package
			int level = context.getPackageName().equals(packageName) ? 0 : 1;
			try {
				//Get more info
				ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				if (info != null && info.metaData != null) {
					//Get resources
					Resources resources = pm.getResourcesForApplication(info);
					if (resources != null) {
						//Get XML resource ID
						int id = info.metaData.getInt("skin");
						//Gets the tag file
						XmlResourceParser XmlResourceParser = resources.getXml(id);
						if (XmlResourceParser != null) {
							//Gets the data from the tag file
							try {
								parseSkinXml(skins, XmlResourceParser, resources, packageName, level);
							} finally {
								XmlResourceParser.close();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return skins;
	}
	/**
	 * Parse the XML resource for skins.
	 * Every "skin" tag describe a skin.
	 * @param skins skins found outside.
	 * @param xpp XML parser.
	 * @param r Resources.
	 * @param packageName application package.
	 * @param level level for package outside. 0 means this application.
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @see SkinLoader#findSkins(Context)
	 * @see SkinData
	 */
	private static void parseSkinXml(ArrayList skins, XmlResourceParser xpp, Resources r, String packageName, int level) throws IOException, XmlPullParserException {
		// The current skin is non-null only between a "skin" start tag and its end tag, so tags
		// outside a skin are ignored.
		SkinData info = null;
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String tag = xpp.getName();
				if ("skin".equals(tag)) {
					info = new SkinData(packageName, null, null, 0);
					info.order = level;
				} else if (info != null) {
					//every tag inside a skin is read as text
					String text = xpp.next() == XmlPullParser.TEXT ? xpp.getText() : null;
					if ("name".equals(tag)) {
						//"name" id must be @string/ or a String
						int rid = text != null ? resolveResourceId(r, packageName, "string", text) : 0;
						// A name that is not an @string/ reference is used as the literal text.
						info.name = rid > 0 ? r.getString(rid) : text;
					} else if ("id".equals(tag)) {
						//"id" must be a customer value
						info.id = text;
					} else if ("version".equals(tag) || "author".equals(tag)) {
						//not used
					} else if ("resource".equals(tag)) {
						//"resource" is customer theme style
						info.resourceId = r.getIdentifier(text, "style", packageName);
					} else if ("snapshot".equals(tag)) {
						int id = resolveResourceId(r, packageName, "drawable", text);
						// The snapshot drawable must be a BitmapDrawable, or the cast throws and
						// the whole package's skins are dropped by the caller's catch.
						info.snapshot = id > 0 ? ((BitmapDrawable) r.getDrawable(id)).getBitmap() : null;
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				String tag = xpp.getName();
				if ("skin".equals(tag) && info != null) {
					// A skin is added only when its end tag is reached, so a truncated document
					// adds no partial skin.
					skins.add(info);
					info = null;
				}
			}
			eventType = xpp.next();
		}// end while
	}

}
