/*
 * Declares an empty type with no fields or methods.
 */
package com.elravo.ifa.app.standard.model;

public class NewRegisterInfo {
}
