/*
 * Holds strings for a background image, a detail URL, a product id and several section fields. It
 * implements Serializable so an instance can be passed whole wherever Java serialization is used.
 * Its accessors store and return values unchanged.
 */
package com.elravo.ifa.app.standard.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding or removing
 * fields therefore makes previously serialized instances fail to deserialize.
 */
public class MainSecurityModel implements Serializable{
	private String background_image;//背景图
	private String detail_url;//投顾主页的详情
	private String product_id;//产品id
	private String sec_three;//板块三
	private String sec_two;//板块二
	/**
	 * tree_one and tree_two have no comments of their own and are stored and returned like the
	 * other fields.
	 */
	private String tree_one;
	private String tree_two;
	public String getBackground_image() {
		return background_image;
	}
	public String getDetail_url() {
		return detail_url;
	}
	public String getProduct_id() {
		return product_id;
	}
	public String getSec_three() {
		return sec_three;
	}
	public String getSec_two() {
		return sec_two;
	}
	public String getTree_one() {
		return tree_one;
	}
	public String getTree_two() {
		return tree_two;
	}
	public void setBackground_image(String background_image) {
		this.background_image = background_image;
	}
	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public void setSec_three(String sec_three) {
		this.sec_three = sec_three;
	}
	public void setSec_two(String sec_two) {
		this.sec_two = sec_two;
	}
	public void setTree_one(String tree_one) {
		this.tree_one = tree_one;
	}
	public void setTree_two(String tree_two) {
		this.tree_two = tree_two;
	}
}
