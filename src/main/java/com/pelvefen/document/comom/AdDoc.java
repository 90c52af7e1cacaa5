/*
 * A Doc subtype adding no fields or behaviour of its own.
 */
package com.pelvefen.document.comom;

public class AdDoc extends Doc{
}
