/*
 * Plain row record for a user's product list: display style, series name, the main title and the
 * second and third lines of text, the product id, an insurance detail url and the isSupperBooking
 * flag. All are strings, with one getter and one setter each. Nothing here interprets style or the
 * flag; they are stored and returned unchanged.
 */
package com.elravo.ifa.app.standard.model;

/**
 *  用户产品列表项
 * 
 */
public class UserProductListModel
{
    /**
     * 样式
     */
    private String style;

    /**
     * 产品系列名
     */
    private String productListName;

    /**
     * 主标题
     */
    private String left;

    /**
     * 第二行
     */
    private String rightTwo;

    /**
     * 第三行
     */
    private String rightThree;

    /**
     * 产品id
     */
    private String productId;

    /**
     * Stored as given with no url check, and null until set.
     */
    private String insuranceProDetUrl;
    
    /**
     * String flag with no default, so an unset value is null rather than "0".
     */
    private String isSupperBooking;
    public String getStyle()
    {
        return style;
    }

    public void setStyle(String style)
    {
        this.style = style;
    }

    public String getProductListName()
    {
        return productListName;
    }

    public void setProductListName(String productListName)
    {
        this.productListName = productListName;
    }

    public String getLeft()
    {
        return left;
    }

    public void setLeft(String left)
    {
        this.left = left;
    }

    public String getRightTwo()
    {
        return rightTwo;
    }

    public void setRightTwo(String rightTwo)
    {
        this.rightTwo = rightTwo;
    }

    public String getRightThree()
    {
        return rightThree;
    }

    public void setRightThree(String rightThree)
    {
        this.rightThree = rightThree;
    }

    public String getProductId()
    {
        return productId;
    }

    public void setProductId(String productId)
    {
        this.productId = productId;
    }

    public String getInsuranceProDetUrl()
    {
        return insuranceProDetUrl;
    }

    public void setInsuranceProDetUrl(String insuranceProDetUrl)
    {
        this.insuranceProDetUrl = insuranceProDetUrl;
    }

    public String getIsSupperBooking() {
        return isSupperBooking;
    }

    public void setIsSupperBooking(String isSupperBooking) {
        this.isSupperBooking = isSupperBooking;
    }
}
