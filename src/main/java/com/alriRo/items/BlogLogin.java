/*
 * Plain holder for the stored blog account. DBManager.saveBlogDefaultUser replaces the whole
 * blog_user table with a single row built from one of these.
 */
package com.alriRo.items;

/**
 * 微访谈用户
 */
public class BlogLogin {
	private String id="";
	private String name="";
	private String password="";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
