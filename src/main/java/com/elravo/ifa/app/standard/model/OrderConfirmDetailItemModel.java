package com.elravo.ifa.app.standard.model;

/**
 * 订单确认明细项：调用方未读字段
 */
public class OrderConfirmDetailItemModel {
}
