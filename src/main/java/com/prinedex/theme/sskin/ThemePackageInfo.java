/*
 * Parcelable description of a theme package: package and theme names, version, timestamp,
 * description, market type, parent package and package type. fromManifestXml builds one by using
 * regular expressions to pull tagged values out of a manifest string, and it prefers tags suffixed
 * with the device language. writeToParcel and the parcel constructor move the fields in one fixed
 * order.
 */
package com.prinedex.theme.sskin;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThemePackageInfo implements Parcelable {
	/**
	 * Parcelable requires this field; the creator calls the package-private parcel constructor.
	 */
	public static final android.os.Parcelable.Creator CREATOR = new ThemePackageInfoCreator();
	public String packageName;
	public String themeName;
	public int versionCode;
	public String versionName;
	public long timestamp;
	public String description;
	public String marketType;
	public String parentPackageName;
	public String packageType;

	public ThemePackageInfo() {
		this.packageName = "";
		this.themeName = "";
		this.versionName = "1.0";
		this.timestamp = 0L;
		this.description = "";
		this.marketType = "";
		this.parentPackageName = "";
		this.packageType = "";
	}

	/**
	 * Defaults are set first and then overwritten in the exact order that writeToParcel writes
	 * them. packageType is neither written nor read, so a copy keeps it as an empty string.
	 */
	ThemePackageInfo(Parcel parcel) {
		this.packageName = "";
		this.themeName = "";
		this.versionName = "1.0";
		this.timestamp = 0L;
		this.description = "";
		this.marketType = "";
		this.parentPackageName = "";
		this.packageType = "";
		this.packageName = parcel.readString();
		this.themeName = parcel.readString();
		this.versionCode = parcel.readInt();
		this.versionName = parcel.readString();
		this.timestamp = parcel.readLong();
		this.description = parcel.readString();
		this.marketType = parcel.readString();
		this.parentPackageName = parcel.readString();
	}

	/**
	 * Returns null unless a theme name is found. Other missing tags keep the defaults from the
	 * no-argument constructor.
	 */
	public static ThemePackageInfo fromManifestXml(String packageName, String xml, long timestamp) {
		// Each pattern takes the shortest non-empty text between a tag pair, and only the first
		// match counts. Because . does not match line breaks, a value must sit on a single line.
		Pattern versionNamePattern = Pattern.compile("<versionName>(.+?)</versionName>");
		Pattern versionCodePattern = Pattern.compile("<versionCode>(.+?)</versionCode>");
		// The language code is the first two characters of the default locale string, so "fr_FR"
		// looks for tags such as theme-name_fr.
		Pattern localizedNamePattern = Pattern.compile("<theme-name_" + Locale.getDefault().toString().substring(0, 2) + ">(.+?)</theme-name_" + Locale.getDefault().toString().substring(0, 2) + ">");
		Pattern namePattern = Pattern.compile("<theme-name>(.+?)</theme-name>");
		Pattern localizedDescriptionPattern = Pattern
				.compile("<theme-description_" + Locale.getDefault().toString().substring(0, 2) + ">(.+?)</theme-description_" + Locale.getDefault().toString().substring(0, 2) + ">");
		Pattern descriptionPattern = Pattern.compile("<theme-description>(.+?)</theme-description>");
		Pattern englishDescriptionPattern = Pattern.compile("<theme-description_en>(.+?)</theme-description_en>");
		Pattern marketTypePattern = Pattern.compile("<marketType>(.+?)</marketType>");
		Pattern parentPackagePattern = Pattern.compile("<parentPkgName>(.+?)</parentPkgName>");
		Pattern packageTypePattern = Pattern.compile("<packageType>(.+?)</packageType>");
		ThemePackageInfo info = new ThemePackageInfo();
		info.packageName = packageName;
		info.timestamp = timestamp;
		Matcher matcher = versionNamePattern.matcher(xml);
		if (matcher.find()) {
			info.versionName = matcher.group(1);
		}

		matcher = versionCodePattern.matcher(xml);
		if (matcher.find()) {
			try {
				info.versionCode = Integer.parseInt(matcher.group(1));
			} catch (NumberFormatException e) {
				;
			}
		}

		matcher = localizedNamePattern.matcher(xml);
		if (matcher.find()) {
			info.themeName = matcher.group(1);
		} else {
			matcher = namePattern.matcher(xml);
			if (matcher.find()) {
				info.themeName = matcher.group(1);
			}
		}

		// The description falls back from the language tag to the plain tag, and then to the
		// English tag.
		matcher = localizedDescriptionPattern.matcher(xml);
		if (matcher.find()) {
			info.description = matcher.group(1);
		} else {
			matcher = descriptionPattern.matcher(xml);
			if (matcher.find()) {
				info.description = matcher.group(1);
			} else {
				matcher = englishDescriptionPattern.matcher(xml);
				if (matcher.find()) {
					info.description = matcher.group(1);
				}
			}
		}

		matcher = marketTypePattern.matcher(xml);
		if (matcher.find()) {
			info.marketType = matcher.group(1);
		}

		matcher = parentPackagePattern.matcher(xml);
		if (matcher.find()) {
			info.parentPackageName = matcher.group(1);
		}

		matcher = packageTypePattern.matcher(xml);
		if (matcher.find()) {
			info.packageType = matcher.group(1);
		}

		// An empty name here means neither name tag matched.
		if (info.themeName != null && info.themeName.length() > 0) {
			return info;
		} else {
			Log.w("ThemePackageInfo", "xml data extraction failed.");
			info = null;
			return info;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// This order must stay in step with the parcel constructor.
		parcel.writeString(this.packageName);
		parcel.writeString(this.themeName);
		parcel.writeInt(this.versionCode);
		parcel.writeString(this.versionName);
		parcel.writeLong(this.timestamp);
		parcel.writeString(this.description);
		parcel.writeString(this.marketType);
		parcel.writeString(this.parentPackageName);
	}
}
