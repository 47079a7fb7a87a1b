/*
 * Static helpers that assemble blog service URLs by string concatenation. Each getter places its
 * arguments into the query exactly as passed, with no escaping of its own, and formatURL simply
 * delegates to StaticValues.formatURL.
 */
package com.alriRo.utils.blog;

import com.alriRo.utils.StaticValues;

/**
 * 微访谈的服务地址 (参数要先经过 formatURL)
 */
public class BlogStaticValues {

	public static String getBlogLoginUrl(String name,String password){
		return "http://mobile.newsapp.example/blog/login.php?name="+name+"&password="+password;
	}

	/**
	 * The start and count ints are appended in decimal; for example, userId u7, start 0 and count
	 * 20 give the query userId=u7&start=0&count=20.
	 */
	public static String getBlogIndexUrl(String userId,int start,int count){
		return "http://mobile.newsapp.example/blog/index.php?userId="+userId+"&start="+start+"&count="+count;
	}

	/**
	 * The post and live getters take no arguments and always return the same fixed address.
	 */
	public static String getBlogPostUrl(){
		return "http://mobile.newsapp.example/blog/post.php";
	}

	public static String getBlogRegisterUrl(String name,String password,String nickName){
		return "http://mobile.newsapp.example/blog/register.php?name="+name+"&password="+password+"&nickName="+nickName;
	}

	public static String getBlogLiveUrl(){
		return "http://mobile.newsapp.example/blog/live.php";
	}

	public static String getBlogSearchUrl(String keyword){
		return "http://mobile.newsapp.example/blog/search.php?keyword="+keyword;
	}

	public static String getBlogDetailUrl(String contentId){
		return "http://mobile.newsapp.example/blog/detail.php?contentId="+contentId;
	}

	public static String formatURL(String url) {
		return StaticValues.formatURL(url);
	}
}
