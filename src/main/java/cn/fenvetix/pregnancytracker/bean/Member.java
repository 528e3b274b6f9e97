/*
 * Holds one member's account details, session credentials and list of children. The copy
 * constructor deep-copies each child through Child's copy constructor, and the lookup methods
 * search that list by due date or uid. getBaby and getFetus sort the children into a TreeSet by
 * Child's ordering, latest birth date first, and pick the first child that passes the matching age
 * test.
 */
package cn.fenvetix.pregnancytracker.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.joda.time.DateTime;

public class Member implements Serializable {

	private static final long serialVersionUID = -2443838792536331601L;

	private String bcMemberId;
	private long uid;
	private DateTime createDate;
	private DateTime updateDate;
	private String emailAddress;
	private String firstName;
	private String screenName;
	private int postalCode;
	private boolean isDad;
	private String authToken;
	private String sessionId;

	/**
	 * Starts empty rather than null so addChild and the lookups work on a new member; setChildren
	 * can still replace it with null, which getBaby and getFetus tolerate but the other lookups do
	 * not.
	 */
	private List<Child> children = new ArrayList<Child>(0);

	public Member() {

	}

	/**
	 * Dates are rewrapped and each child is copied, so the copy shares no Child objects with the
	 * source; a null date becomes the current instant, since Joda treats null as now.
	 */
	public Member(Member other) {
		this.uid = other.uid;
		this.createDate = new DateTime(other.createDate);
		this.updateDate = new DateTime(other.updateDate);
		this.emailAddress = other.emailAddress;
		this.firstName = other.firstName;
		this.screenName = other.screenName;
		this.postalCode = other.postalCode;
		this.isDad = other.isDad;
		this.authToken = other.authToken;
		this.sessionId = other.sessionId;
		for (Child child : other.children) {
			children.add(new Child(child));
		}
	}

	/**
	 * 
	 * @return the sessionId
	 */

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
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

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public int getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(int postalCode) {
		this.postalCode = postalCode;
	}

	public boolean isDad() {
		return isDad;
	}

	public void setDad(boolean isDad) {
		this.isDad = isDad;
	}

	public List<Child> getChildren() {
		return children;
	}

	public void setChildren(List<Child> children) {
		this.children = children;
	}

	public void addChild(Child child) {
		children.add(child);
	}

	public Child getFirstChild() {
		// Throws IndexOutOfBoundsException when the list is empty.
		return getChildren().get(0);
	}

	public Child getChildWithDueDate(DateTime dueDate) {
		for (Child child : getChildren()) {
			// getBirthDate is already truncated, so the extra withMillisOfDay only changes
			// dueDate; a child without a birth date throws NullPointerException here.
			if (child.getBirthDate().withMillisOfDay(0)
					.equals(dueDate.withMillisOfDay(0))) {
				return child;
			}
		}

		return null;
	}

	public Child getChild(long uid) {
		for (Child child : getChildren()) {
			if (child.getUid() == uid) {
				return child;
			}
		}

		return null;
	}

	public Child getBaby() {
		Child baby = null;
		List<Child> childTreeMap = getChildren();
		if (childTreeMap != null && childTreeMap.size() > 0) {
			// Children with equal birth dates compare as 0, so the TreeSet keeps only the first of
			// them in list order. Example: birth dates three months ago, two years ago and next
			// month sort as next month, three months ago, two years ago, and the three-month-old
			// is returned; if none passes isBaby, the child with the latest birth date is
			// returned.
			TreeSet<Child> childTreeSet = new TreeSet<Child>(childTreeMap);
			baby = childTreeSet.first();
			for (Child child : childTreeSet) {
				if (child.isBaby()) {
					baby = child;
					break;
				}
			}
		}
		return baby;
	}

	public Child getFetus() {
		Child fetus = null;
		List<Child> childTreeMap = getChildren();
		if (childTreeMap != null && childTreeMap.size() > 0) {
			// Uses the same ordering as getBaby, so among several expected children the one with
			// the latest due date wins, and if none passes isFetus the latest-dated child is
			// returned anyway.
			TreeSet<Child> childTreeSet = new TreeSet<Child>(childTreeMap);
			fetus = childTreeSet.first();
			for (Child child : childTreeSet) {
				if (child.isFetus()) {
					fetus = child;
					break;
				}
			}
		}
		return fetus;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	/**
	 * 
	 * @return the bcMemberId
	 */

	public String getBcMemberId() {
		return bcMemberId;
	}

	public void setBcMemberId(String bcMemberId) {
		this.bcMemberId = bcMemberId;
	}

}
