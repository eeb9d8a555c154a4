/*
 * Plain holder for a menu entry's title, content and media URL.
 */
package com.brasavik.texasroadhouse;

public class MenuItem {
	String title;
	String content;
	String mediaUrl;
}
