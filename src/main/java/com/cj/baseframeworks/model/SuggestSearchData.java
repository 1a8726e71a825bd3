/*
 * Holds autocomplete search suggestions as four lists sharing the Result shape: products,
 * categories, pages and allResult, all created empty. The comments in Result mark which suggestion
 * kinds use each field.
 */
package com.cj.baseframeworks.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SuggestSearchData implements Serializable {

	public ArrayList<Result> products;
	public ArrayList<Result> categories;
	public ArrayList<Result> pages;
	public ArrayList<Result> allResult;

	public SuggestSearchData() {
		this.products = new ArrayList<SuggestSearchData.Result>();
		this.categories = new ArrayList<SuggestSearchData.Result>();
		this.pages = new ArrayList<SuggestSearchData.Result>();
		this.allResult = new ArrayList<SuggestSearchData.Result>();
	}

	public class Result implements Serializable {
		/**
		 * Product, Category
		 */
		public String id;

		/**
		 * Category, Page
		 */
		public String url;

		/**
		 * Category, Product
		 */
		public int count;

		/**
		 * 공통
		 */
		public String name;

		/**
		 * Product
		 */
		public String price;

		/**
		 * Product
		 */
		public String img;
	}
}
