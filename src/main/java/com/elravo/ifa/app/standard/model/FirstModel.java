/*
 * Carries chart data as raw JSON strings, each paired with a list that is derived from it when its
 * setter runs. setHs_point and setIncome_point turn arrays of pairs into lists of floats, setX_ray
 * turns timestamps into yy-MM-dd labels, and setY_ray appends a percent sign to each value. Parse
 * errors are swallowed, so each derived list keeps whatever entries were added before the failure.
 */
package com.elravo.ifa.app.standard.model;

import android.text.TextUtils;

import com.elravo.king.framework.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 功能描述：基金组合首页数据model
 */

public class FirstModel implements Serializable {
    private String hs_point;

    /**
     * Derived from hs_point by setHs_point; null until either setter in that pair runs.
     */
    private List<Float> hs_ponits;

    private String income_point;

    private List<Float> income_points;

    private String top_bar;

    private String mid_bar;

    private String bot_bar;

    /**
     * Raw JSON for the x axis; x_rays holds the formatted date labels built from it.
     */
    private String x_ray;
    private List<String> x_rays;

    private String y_ray;
    private List<String> y_rays;

    public String getBot_bar() {
        return bot_bar;
    }

    public String getHs_point() {
        return hs_point;
    }

    public List<Float> getHs_ponits() {
        return hs_ponits;
    }

    public String getIncome_point() {
        return income_point;
    }

    public List<Float> getIncome_points() {
        return income_points;
    }

    public String getMid_bar() {
        return mid_bar;
    }

    public String getTop_bar() {
        return top_bar;
    }

    public String getX_ray() {
        return x_ray;
    }

    public List<String> getX_rays() {
        return x_rays;
    }

    public String getY_ray() {
        return y_ray;
    }

    public List<String> getY_rays() {
        return y_rays;
    }

    public void setBot_bar(String bot_bar) {
        this.bot_bar = bot_bar;
    }

    public void setHs_point(String hs_point) {
        this.hs_point = hs_point;
        List<Float> floatList = new ArrayList<Float>();
        // TextUtils.isEmpty is true for null as well as "", so either input leaves an empty list.
        if (!TextUtils.isEmpty(hs_point)) {
            try {
                JSONArray jsonArray = new JSONArray(hs_point);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Takes item 1 of each inner array and casts it to String before parsing,
                        // so [["a","1.5"],["b","2"]] gives [1.5, 2.0]; a numeric JSON value in
                        // that position fails the cast, and the catch keeps the floats added so
                        // far.
                        floatList.add(Float.parseFloat((String) jsonArray.getJSONArray(i).get(1)));
                    }
                }
            } catch (Exception e) {

            }
        }
        // Reached on every path, so hs_ponits becomes a new non-null list even when the input is
        // empty or malformed.
        setHs_ponits(floatList);
    }

    public void setHs_ponits(List<Float> hs_ponits) {
        this.hs_ponits = hs_ponits;
    }

    public void setIncome_point(String income_point) {
        this.income_point = income_point;
        List<Float> floatList = new ArrayList<Float>();
        if (!TextUtils.isEmpty(income_point)) {
            try {
                JSONArray jsonArray = new JSONArray(income_point);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        floatList.add(Float.parseFloat((String) jsonArray.getJSONArray(i).get(1)));
                    }
                }
            } catch (Exception e) {

            }
        }
        setIncome_points(floatList);
    }

    public void setIncome_points(List<Float> income_points) {
        this.income_points = income_points;
    }

    public void setMid_bar(String mid_bar) {
        this.mid_bar = mid_bar;
    }

    public void setTop_bar(String top_bar) {
        this.top_bar = top_bar;
    }

    public void setX_ray(String x_ray) {
        this.x_ray = x_ray;
        List<String> floatList = new ArrayList<String>();
        if (!TextUtils.isEmpty(x_ray)) {
            try {
                JSONArray jsonArray = new JSONArray(x_ray);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is read as text, parsed as a long and formatted with
                        // pattern yy-MM-dd; an element that is not a whole number stops the loop
                        // there.
                        floatList.add(DateUtils.formatTimestamp(Long.parseLong(jsonArray.getString(i)), "yy-MM-dd"));
                    }
                }
            } catch (Exception e) {

            }
        }
        setX_rays(floatList);
    }

    public void setX_rays(List<String> x_rays) {
        this.x_rays = x_rays;
    }

    /**
     * Returns the same field as getY_ray.
     */
    public String gety_ray() {
        return y_ray;
    }

    /**
     * Stores only the raw y_ray string and does not rebuild y_rays, unlike setY_ray.
     */
    public void setTop_list(String y_ray) {
        this.y_ray = y_ray;
    }

    public void setY_ray(String y_ray) {
        this.y_ray = y_ray;
        List<String> floatList = new ArrayList<String>();
        if (!TextUtils.isEmpty(y_ray)) {
            try {
                JSONArray jsonArray = new JSONArray(y_ray);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Appends a percent sign to each element's text, so ["5","10"] gives
                        // ["5%","10%"].
                        floatList.add(jsonArray.getString(i) + "%");
                    }
                }
            } catch (Exception e) {

            }
        }
        setY_rays(floatList);
    }

    public void setY_rays(List<String> y_rays) {
        this.y_rays = y_rays;
    }

}
