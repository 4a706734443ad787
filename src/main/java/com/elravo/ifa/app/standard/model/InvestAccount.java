package com.elravo.ifa.app.standard.model;

/**
 * 投资账户：调用方只保存列表首项，未读字段
 */
public class InvestAccount {
}
