/*
 * Builds a Member from a server response by parsing the text as markup with Jsoup and reading
 * values by tag name; no JSON parsing is involved. Parsing runs in the constructor, so getMember
 * returns the finished result, or null when the authToken element is empty or blank. Member fields
 * are filled first. A second parse of the same text then turns every child element into a Child,
 * added to the list taken from the new Member.
 */
package cn.fenvetix.pregnancytracker.util;

import cn.fenvetix.pregnancytracker.bean.Child;
import cn.fenvetix.pregnancytracker.bean.Member;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.joda.time.DateTime;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class GenMember {
	private List<Child> children = null;
	private Member member = new Member();

	public GenMember(String jsonDoc) {
		children = member.getChildren();
		paser(jsonDoc);
	}

	public Member getMember() {
		return member;
	}

	private void paser(String jsonDoc) {
		Document doc = Jsoup.parse(jsonDoc);
		String emailAddress = doc.getElementsByTag("emailAddress").text();
		String firstName = doc.getElementsByTag("firstName").text();
		String screenName = doc.getElementsByTag("screenName").text();
		String postalCode = doc.getElementsByTag("postalCode").text();
		String isDad = doc.getElementsByTag("isDad").text();

		String bcMemberId = doc.getElementsByTag("bcMemberId").text();

		String authToken = doc.getElementsByTag("authToken").text();
		String sessionId = doc.getElementsByTag("sessionId").text();

		if ( StringUtil.isEmptyAndBlank(authToken) ) {
			member = null;

		} else {
			String uid = "";
			String createDate = "";
			String updateDate = "";
			try {
				// get(0) takes the first matching element anywhere in the document; a missing tag
				// throws here and leaves this string and the later ones empty.
				uid = doc.getElementsByTag("id").get(0).text();
				createDate = doc.getElementsByTag("createDate").get(0).text();
				updateDate = doc.getElementsByTag("updateDate").get(0).text();

			} catch(IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			member.setAuthToken(authToken);
			member.setBcMemberId(bcMemberId);
			DateFormat fmt = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
			// One failure ends this block, so a bad createDate also leaves updateDate, uid, the
			// dad flag and postal code unset; the fields after the catch are set regardless.
			try {
				member.setCreateDate(new DateTime(fmt.parse(createDate)));
				member.setUpdateDate(new DateTime(fmt.parse(updateDate)));
				member.setUid(Long.valueOf(uid));
				member.setDad(Boolean.parseBoolean(isDad.trim()));
				if (!StringUtil.isEmptyAndBlank(postalCode.trim())) {
					member.setPostalCode(Integer.valueOf(postalCode.trim()));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
			member.setEmailAddress(emailAddress);
			member.setFirstName(firstName);
			member.setScreenName(screenName);
			member.setSessionId(sessionId);
			getChildren(jsonDoc);
		}
	}

	private void getChildren(String jsonChild) {
		Document ele = Jsoup.parse(jsonChild);
		Elements childs = ele.select("child");

		DateFormat fmt = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
		DateFormat birthFmt = new SimpleDateFormat("yyy-MM-dd");
		// A Child is added even when its parsing fails, carrying whatever fields were set before
		// the exception.
		for (int i = 0; i < childs.size(); i++) {
			Child c = new Child();
			String id = childs.get(i).select("id").text();
			String birthDate = childs.get(i).select("birthDate").text();
			String createDate = childs.get(i).select("createDate").text();
			String updateDate = childs.get(i).select("updateDate").text();

			try {
				c.setCreateDate(new DateTime(fmt.parse(createDate)));
				c.setUpdateDate(new DateTime(fmt.parse(updateDate)));
				c.setBirthDate(new DateTime(birthFmt.parse(birthDate)));
				c.setUid(Long.valueOf(id));
			} catch (ParseException e) {
				e.printStackTrace();
			}catch(Exception e) {
				e.printStackTrace();
			}
			children.add(c);
		}
		member.setChildren(children);
	}

}
