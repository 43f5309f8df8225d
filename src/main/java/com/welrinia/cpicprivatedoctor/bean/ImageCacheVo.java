/*
 * xUtils database row that maps an image URL to its stored bytes, keyed by the annotated id
 * column.
 */
package com.welrinia.cpicprivatedoctor.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 图片缓存：url 对应的图片字节
 */
@Table(name = "ImageCacheVo")
public class ImageCacheVo {
	@Id(column = "id")
	private int id;
	public String url;
	public byte[] imgBlog;
	public String introduce;

	public int getId() {
		return id;
	}
}
