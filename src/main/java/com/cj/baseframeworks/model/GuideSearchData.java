/*
 * Holds the search page's recommended keywords and top searches, each keyword with a name and an
 * image; the constructor creates both lists empty.
 */
package com.cj.baseframeworks.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 검색 페이지 추천 검색어 데이터
 *
 */
public class GuideSearchData implements Serializable {

	public ArrayList<Keyword> recommendedKeyword;
	public ArrayList<Keyword> topSearches;

	public class Keyword implements Serializable {

		public String name;

		/* 이미지 */
		public String image;
	}

	public GuideSearchData() {
		this.recommendedKeyword = new ArrayList<Keyword>();
		this.topSearches = new ArrayList<Keyword>();
	}
}
