/*
 * Holds one child record, born or expected, with dates kept as Joda DateTime values. Birth dates
 * are read back truncated to midnight, and that truncated date drives the equality checks, the
 * baby and fetus tests against CalendarHelper's today, and the natural ordering, which puts later
 * birth dates first. Gender and image URL are normalised by their setters, and the nested Gender
 * enum turns stored strings into constants.
 */
package cn.fenvetix.pregnancytracker.bean;

import cn.fenvetix.pregnancytracker.util.CalendarHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.joda.time.DateTime;

public class Child implements Comparable<Child>, Serializable {

	private static final long serialVersionUID = 4813297616907400292L;
	private long uid = 0;
	
	private boolean isRemoved = false;

	private DateTime createDate;
	private DateTime updateDate;
	private DateTime birthDate;
	private String gender;
	private String name;

	private String imageURL;

	private boolean isSubscribedToBulletinEmail;

	private boolean isSubscribedToStageLetterEmail;

	public Child() {
	}

	/**
	 * Copies every field; the three dates are wrapped in new DateTime objects, and Joda treats a
	 * null argument as the current instant, so a null date in the source becomes now in the copy.
	 */
	public Child(Child other) {
		this.uid = other.uid;
		this.isRemoved = other.isRemoved;
		this.birthDate = new DateTime(other.birthDate);
		this.createDate = new DateTime(other.createDate);
		this.updateDate = new DateTime(other.updateDate);
		this.gender = other.gender;
		this.name = other.name;
		this.imageURL = other.imageURL;
		this.isSubscribedToBulletinEmail = other.isSubscribedToBulletinEmail;
		this.isSubscribedToStageLetterEmail = other.isSubscribedToStageLetterEmail;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	/**
	 * Returns null when unset; otherwise a value at 14:30 on some day comes back as 00:00 of that
	 * same day in the value's zone.
	 */
	public DateTime getBirthDate() {
		// We really only care about the date portion.
		return birthDate == null ? null : birthDate.withMillisOfDay(0);
	}

	/**
	 * Both sides are truncated to midnight before comparing, so times of day are ignored; a child
	 * with no birth date throws NullPointerException here because getBirthDate returns null.
	 */
	public boolean hasBirthDate(DateTime otherBirthDate) {
		return getBirthDate().equals(otherBirthDate.withMillisOfDay(0));
	}
    /**
     * @param isRemoved removed status
     */
	public void setRemoved(boolean isRemoved) {
		this.isRemoved = isRemoved;
	}
	/**
	 * @return isRemoved
	 */
	public boolean isRemoved() {
		return isRemoved;
	}
    /**
     * @param otherBirthdate otherBirthdate
     * @return diff
     */
    public int compareToBirthDate(final DateTime otherBirthdate) {
	// Uses the raw, untruncated birth date and compares from the argument's side, so the result is
	// positive when otherBirthdate is later than this child's birth date.
	return otherBirthdate.compareTo(this.birthDate);
    }

    public void setBirthDate(DateTime birthDate) {
		this.birthDate = birthDate;
	}

	public DateTime getCreateDate() {
		return createDate;
	}

	public void setCreateDate(DateTime createDate) {
		this.createDate = createDate;
	}

	public DateTime getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(DateTime updateDate) {
		this.updateDate = updateDate;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		// Stored lowercase so Gender.getValue matches it; a null gender throws
		// NullPointerException.
		this.gender = gender.toLowerCase();
	}

	public Gender getGenderEnum() {
		return Gender.getValue(gender);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = normalizeImageUrl(imageURL);
	}

	/**
	 * Any URL not ending in .jpg, .jpeg or .png gets the suffix _lg.jpg, so "photo" becomes
	 * "photo_lg.jpg"; the check is case-sensitive, so "photo.PNG" becomes "photo.PNG_lg.jpg".
	 */
	private String normalizeImageUrl(String imageURL) {
		if (!isCompleteImageUrl(imageURL)) {
			imageURL = imageURL + "_lg.jpg";
		}

		return imageURL;
	}

	private boolean isCompleteImageUrl(String imageURL) {
		return imageURL.endsWith(".jpg") || imageURL.endsWith(".jpeg")
				|| imageURL.endsWith(".png");
	}

	public boolean isSubscribedToBulletinEmail() {
		return isSubscribedToBulletinEmail;
	}

	public void setSubscribedToBulletinEmail(boolean isSubscribedToBulletinEmail) {
		this.isSubscribedToBulletinEmail = isSubscribedToBulletinEmail;
	}

	public boolean isSubscribedToStageLetterEmail() {
		return isSubscribedToStageLetterEmail;
	}

	public void setSubscribedToStageLetterEmail(
			boolean isSubscribedToStageLetterEmail) {
		this.isSubscribedToStageLetterEmail = isSubscribedToStageLetterEmail;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}
	
	public boolean isBaby() {
		DateTime twelveMonthsFromBirthdate = CalendarHelper.getDateAtYearsFromDate(getBirthDate(), 1);
		DateTime today = CalendarHelper.getTodayNoTime();
		
		// True only strictly between the birth date and one year later: when today equals the
		// truncated birth date isAfter fails, and on the first anniversary isBefore fails.
		return today.isAfter(getBirthDate()) && today.isBefore(twelveMonthsFromBirthdate);
	}
	
	// This isn't the opposite of isBaby().
	public boolean isFetus() {
		DateTime today = CalendarHelper.getTodayNoTime();

		// When today equals the birth date, this and isBaby are both false, so a child can be
		// neither.
		return today.isBefore(getBirthDate());
	}
	
	public enum Gender {
		FEMALE,
		MALE, 
		TRANSGENDER,
		OTHER, 
		UNKNOWN;
		
		/**
		 * Each constant is reachable by its lowercase name and by its first letter, ten keys in
		 * all.
		 */
		private static Map<String, Gender> valueMap = new HashMap<String, Gender>(5);
		
		static {
			valueMap.put(FEMALE.toString().toLowerCase(), FEMALE);
			valueMap.put("f", FEMALE);
			valueMap.put(MALE.toString().toLowerCase(), MALE);
			valueMap.put("m", MALE);
			valueMap.put(TRANSGENDER.toString().toLowerCase(), TRANSGENDER);
			valueMap.put("t", TRANSGENDER);
			valueMap.put(OTHER.toString().toLowerCase(), OTHER);
			valueMap.put("o", OTHER);
			valueMap.put(UNKNOWN.toString().toLowerCase(), UNKNOWN);
			valueMap.put("u", UNKNOWN);
		}
		
		/**
		 * Lowercases before lookup, so "F" and "Female" both give FEMALE; an unmatched string
		 * returns null and a null one throws NullPointerException.
		 */
		public static Gender getValue(String gender) {
			return valueMap.get(gender.toLowerCase());
		}
	}

    @Override
    public int compareTo(Child o) {
	// Negated so later birth dates sort first; equal birth dates compare as 0, and a null birth
	// date on either side throws NullPointerException.
	return this.getBirthDate().compareTo(o.getBirthDate()) * -1;
    }
}
