/*
 * Tracks paging state, deriving the offset and the end count from a zero-based currentPage and the
 * page size kept as text in limit.
 */
package com.elravo.ifa.app.standard.model;

public class PageModel {
  public int currentPage = 0;
  public String limit = "0";
  public int count = 0;
  
  public PageModel () {
    this(10);
  }
  public PageModel(int pageSize) {
    this.limit = "" + pageSize;
  }
  
  /**
   * With limit "10" and currentPage 2, getStart gives "20" and this gives 30; a non-numeric limit
   * makes Integer.parseInt throw NumberFormatException.
   */
  public int getCurrentCount (){
    return (1 + currentPage) * Integer.parseInt(limit);
    
  }
  
  public String getStart () {
    return "" + currentPage * Integer.parseInt(limit);
  }
}
