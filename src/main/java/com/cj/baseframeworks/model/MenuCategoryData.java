/*
 * Holds the menu category data: special-shopping items, categories whose CategoryItem entries can
 * nest further items, and TV channels, all sharing the id and name of Item. The Gson annotation
 * maps the JSON key 'TVchannel' onto channels, and the constructors create each list empty.
 */
package com.cj.baseframeworks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuCategoryData implements Serializable {
	/**
	 * Fixed serialVersionUID values keep serialized instances readable after changes that would
	 * alter a computed id.
	 */
	private static final long serialVersionUID = -2877492373030992008L;
	
	public ArrayList<CategoryItem> specialShopping;
	public ArrayList<Categories> categories;
	@SerializedName("TVchannel")
	public ArrayList<TvChannel> channels;

	

	public class Item implements Serializable {
		private static final long serialVersionUID = 7167515001471573294L;
		public String id;
		public String name;
	}
	
	public class CategoryItem extends Item implements Serializable{
		private static final long serialVersionUID = -872246314724939126L;
		public String url;
		public String imgUrl;
		public ArrayList<CategoryItem> items;
		
		public CategoryItem() {
			this.items = new ArrayList<CategoryItem>();
		}
	}
	
	public class Categories extends Item implements Serializable{
		private static final long serialVersionUID = 7167515001471573295L;
		public String url;
		public ArrayList<CategoryItem> items;
		
		public Categories() {
			this.items = new ArrayList<CategoryItem>();
		}
	}
	
	public class TvChannel extends Item implements Serializable{
		private static final long serialVersionUID = 7167515001471573297L;

	}
	
	
	
	public MenuCategoryData() {
		this.specialShopping = new ArrayList<CategoryItem>();
		this.categories = new ArrayList<MenuCategoryData.Categories>();
		this.channels = new ArrayList<TvChannel>();
	}
}
