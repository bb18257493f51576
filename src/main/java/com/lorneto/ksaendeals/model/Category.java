/*
 * Empty model type with no fields or behaviour of its own.
 */
package com.lorneto.ksaendeals.model;

public class Category {
}
