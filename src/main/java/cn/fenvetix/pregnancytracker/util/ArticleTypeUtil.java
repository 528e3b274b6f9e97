/*
 * Maps content-type strings to a display label and to an integer type code. The constructor fills
 * two HashMaps keyed by the same sixteen type strings, so every new instance repeats that setup.
 * getType and getTypeIndex then do exact, case-sensitive lookups. MessageReceiver normalises push
 * input to upper case with its own filter before it calls getType.
 */
package cn.fenvetix.pregnancytracker.util;

import java.util.HashMap;
import java.util.Map;

public class ArticleTypeUtil{
	public static final String ADVICE = "ADVICE";
	public static final String ARTICLE = "ARTICLE";
	public static final String EXPERT_ANSWER = "EXPERT_ANSWER";
	public static final String SLIDE_SHOW = "SLIDE_SHOW";
	public static final String VIDEO = "VIDEO";
	
	/**
	 * These are the integer codes returned by getTypeIndex; several type strings share
	 * TYPE_ARTICLE.
	 */
	public static final int TYPE_ARTICLE = 0;
	public static final int TYPE_EXPERT_ANSWER = 1;
	public static final int TYPE_VIDEO = 2;
	public static final int TYPE_SLIDE_SHOW = 3;
	public static final int TYPE_ADVICE = 4;
	
	public static final int TYPE_GROUP_PAGE = 5;
	public static final int TYPE_POLL = 6;
	public static final int TYPE_CATEGORYL = 7;
	
	public static final int TYPE_QUIZ = 8;
	public static final int TYPE_TOOL = 9;
	public static final int TYPE_ONLINE_CLASS = 10;
	
	public static final int TYPE_IMG = 11;
	
	/**
	 * Both maps are filled only in the constructor and are afterwards read only by the two
	 * lookups.
	 */
	private Map<String, String> articleTypeName;
	private Map<String, Integer> articleTypeIndex;
	 
	/**
	 * These are instance fields rather than static constants, so they are read through an object;
	 * the map initialisers use them as keys.
	 */
	public final String GROUP_PAGE = "GROUP_PAGE";
	public final String STAGE_PAGE  = "STAGE_PAGE";
	public final String POLL = "POLL";
	public final String CATEGORY = "CATEGORY";
	public final String GENERIC = "GENERIC";
	public final String REDIRECT = "REDIRECT";
	public final String QUIZ = "QUIZ";
	public final String TOOL = "TOOL";
	public final String ONLINE_CLASS = "ONLINE_CLASS";
	public final String HOROSCOPE = "HOROSCOPE";
	public final String PODCAST = "PODCAST";
	
	public ArticleTypeUtil() {
		initArticleTypeName();
		initArticleTypeIndex();
	}

	/**
	 * STAGE_PAGE, GENERIC, REDIRECT, HOROSCOPE and PODCAST all share the same label string as
	 * ARTICLE.
	 */
	private void initArticleTypeName() {
		articleTypeName = new HashMap<String, String>();
		articleTypeName.put(ARTICLE, "文章");
		articleTypeName.put(GROUP_PAGE, "群组");
		articleTypeName.put(STAGE_PAGE, "文章");
		articleTypeName.put(POLL, "投票");
		articleTypeName.put(CATEGORY, "话题");
		articleTypeName.put(GENERIC, "文章");
		articleTypeName.put(EXPERT_ANSWER,"专家问答");
		articleTypeName.put(REDIRECT,"文章");
		articleTypeName.put(SLIDE_SHOW,"育儿画廊");
		articleTypeName.put(VIDEO,"视频");
		articleTypeName.put(QUIZ, "测试");
		articleTypeName.put(TOOL,"工具");
		articleTypeName.put(ONLINE_CLASS,"网上学校");
		articleTypeName.put(HOROSCOPE,"文章");
		articleTypeName.put(PODCAST,"文章");
		articleTypeName.put(ADVICE,"孕动建议");
	}

	
	/**
	 * The keys mirror initArticleTypeName; STAGE_PAGE, GENERIC, REDIRECT, HOROSCOPE and PODCAST
	 * all collapse to TYPE_ARTICLE (0), so getTypeIndex("PODCAST") returns 0.
	 */
	private void initArticleTypeIndex() {
		articleTypeIndex = new HashMap<String, Integer>();
		articleTypeIndex.put(ARTICLE, TYPE_ARTICLE);
		articleTypeIndex.put(GROUP_PAGE, TYPE_GROUP_PAGE);
		articleTypeIndex.put(STAGE_PAGE, TYPE_ARTICLE);
		articleTypeIndex.put(POLL, TYPE_POLL);
		articleTypeIndex.put(CATEGORY, TYPE_CATEGORYL);
		articleTypeIndex.put(GENERIC, TYPE_ARTICLE);
		articleTypeIndex.put(EXPERT_ANSWER, TYPE_EXPERT_ANSWER);
		articleTypeIndex.put(REDIRECT,TYPE_ARTICLE);
		articleTypeIndex.put(SLIDE_SHOW,TYPE_SLIDE_SHOW);
		articleTypeIndex.put(VIDEO,TYPE_VIDEO);
		articleTypeIndex.put(QUIZ, TYPE_QUIZ);
		articleTypeIndex.put(TOOL,TYPE_TOOL);
		articleTypeIndex.put(ONLINE_CLASS,TYPE_ONLINE_CLASS);
		articleTypeIndex.put(HOROSCOPE,TYPE_ARTICLE);
		articleTypeIndex.put(PODCAST,TYPE_ARTICLE);
		articleTypeIndex.put(ADVICE,TYPE_ADVICE);
		
	}
	
	/***
	 * Get name of ArticleType。
	 * @param src  ArticleType
	 * @return name of ArticleType
	 */
	public String getType(String src){
		String type = null;
		// Unknown, lower-case or null keys return null; a HashMap accepts a null-key lookup, and
		// no null key is stored.
		if(articleTypeName.containsKey(src)){
			type = articleTypeName.get(src);
		}
		return type;
	}
	
	/***
	 * Get  index of ArticleTyp 。
	 * @param src  ArticleType
	 * @return index
	 */
	public int getTypeIndex(String src){
		// The default of -1 marks an unknown type, so callers can tell it apart from TYPE_ARTICLE
		// (0).
		int type = -1;
		if(articleTypeIndex.containsKey(src)){
			type = articleTypeIndex.get(src);
		}
		return type;
	}
}
