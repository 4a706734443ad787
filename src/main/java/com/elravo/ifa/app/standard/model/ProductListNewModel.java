/*
 * Carries one product-list entry with public id and category fields, private display fields with
 * accessors, and a style that starts as "1". The static parseData takes a list of entries and
 * skips null ones. It copies each non-empty product_id into the public id and splits the entries
 * into two lists, stored in a new map under ROW_PARSE_DONE_KEY and ROW_PARSE_DONE_FAILED. It
 * changes the entries it is given rather than copying them, so anyone holding the input list sees
 * the new id values.
 */
package com.elravo.ifa.app.standard.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductListNewModel {
	/** parseData 结果中可显示的行 */
	public static final String ROW_PARSE_DONE_KEY = "keys";
	/** parseData 结果中缺少产品 id 的行 */
	public static final String ROW_PARSE_DONE_FAILED = "failed";

	// 进入详情页时传递
	public String id;
	/**
	 * category and displayCategory are never assigned in this class; they stay null until a caller
	 * sets them directly.
	 */
	public String category;
	public String displayCategory;

	private String type; // group
	private String product_id;
	private String company_financial_id;
	private String detail_url;
	private String background_image;
	private String product_list_name;
	private String is_supper_booking;
	private String product_status;

	private String sec_one; // 金额或标题
	private String sec_two; // 金额或标题
	private String sec_three; // 金额或标题
	private String sec_four; // 金额或标题
	private String sec_five; // 金额或标题
	private String sec_six; // 金额或标题

	private String tree_one; // 万元起投(type=1)/最新净值(type=2)
	private String tree_two; // 收益期限(type=1)/七日年化(type=2)

	private String four_one; // 5w-100w/定期
	private String four_two; // 预期年化

	public String getBackground_image() {
		return background_image;
	}

	public String getCompany_financial_id() {
		return company_financial_id;
	}

	public String getDetail_url() {
		return detail_url;
	}

	public String getFour_one() {
		return four_one;
	}

	public String getFour_two() {
		return four_two;
	}

	public String getIs_supper_booking() {
		return is_supper_booking;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getProduct_list_name() {
		return product_list_name;
	}

	public String getProduct_status() {
		return product_status;
	}

	public String getSec_five() {
		return sec_five;
	}

	public String getSec_four() {
		return sec_four;
	}

	public String getSec_one() {
		return sec_one;
	}

	public String getSec_six() {
		return sec_six;
	}

	public String getSec_three() {
		return sec_three;
	}

	public String getSec_two() {
		return sec_two;
	}

	public String getStyle() {
		return style;
	}

	public String getTree_one() {
		return tree_one;
	}

	public String getTree_two() {
		return tree_two;
	}

	public String getType() {
		return type;
	}

	public void setBackground_image(String background_image) {
		this.background_image = background_image;
	}

	public void setCompany_financial_id(String company_financial_id) {
		this.company_financial_id = company_financial_id;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	public void setFour_one(String four_one) {
		this.four_one = four_one;
	}

	public void setFour_two(String four_two) {
		this.four_two = four_two;
	}

	public void setIs_supper_booking(String is_supper_booking) {
		this.is_supper_booking = is_supper_booking;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public void setProduct_list_name(String product_list_name) {
		this.product_list_name = product_list_name;
	}

	public void setProduct_status(String product_status) {
		this.product_status = product_status;
	}

	public void setSec_five(String sec_five) {
		this.sec_five = sec_five;
	}

	public void setSec_four(String sec_four) {
		this.sec_four = sec_four;
	}

	public void setSec_one(String sec_one) {
		this.sec_one = sec_one;
	}

	public void setSec_six(String sec_six) {
		this.sec_six = sec_six;
	}

	public void setSec_three(String sec_three) {
		this.sec_three = sec_three;
	}

	public void setSec_two(String sec_two) {
		this.sec_two = sec_two;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setTree_one(String tree_one) {
		this.tree_one = tree_one;
	}

	public void setTree_two(String tree_two) {
		this.tree_two = tree_two;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Declared after the accessors but still set at construction, so getStyle returns "1" on a new
	 * instance until setStyle replaces it, null included.
	 */
	private String style = "1";

	/**
	 * 整理列表：有 product_id 的行取其为 id，放入 ROW_PARSE_DONE_KEY；其余放入 ROW_PARSE_DONE_FAILED。
	 * 两组总在结果中（可为空）。
	 */
	public static Map<String, List<ProductListNewModel>> parseData(List<ProductListNewModel> list) {
		// A new map and new lists are built on every call. Results of separate calls share no
		// containers, though they do share the entry objects.
		Map<String, List<ProductListNewModel>> result = new HashMap<String, List<ProductListNewModel>>();
		List<ProductListNewModel> done = new ArrayList<ProductListNewModel>();
		List<ProductListNewModel> failed = new ArrayList<ProductListNewModel>();
		// A null input list is treated like an empty one, and both keys still get empty lists.
		if (list != null) {
			for (ProductListNewModel model : list) {
				// Null entries are dropped and land in neither list, so the two result sizes can
				// add up to less than list.size().
				if (model == null) {
					continue;
				}
				// Only null and the empty string fail this test; " " has length 1 and passes.
				// Example: entries with product_id "12", null and "" give keys = [the first entry,
				// now with id "12"] and failed = [the other two], in input order.
				if (model.product_id != null && model.product_id.length() > 0) {
					// Overwrites any id already on the entry, so an id set earlier is replaced by
					// product_id.
					model.id = model.product_id;
					done.add(model);
				} else {
					// Entries put here keep whatever id they already had; it is not cleared.
					failed.add(model);
				}
			}
		}
		result.put(ROW_PARSE_DONE_KEY, done);
		result.put(ROW_PARSE_DONE_FAILED, failed);
		return result;
	}
}
